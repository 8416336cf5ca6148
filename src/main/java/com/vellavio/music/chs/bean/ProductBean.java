package com.vellavio.music.chs.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable because DevicesBean holds it; ApiListBean must stay Serializable for the same
 * reason.
 */
public class ProductBean implements Serializable{

    /**
     * api_list : [{"k":"string","v":"string"}]
     * apis : string
     * formats : string
     * model : string
     * release_at : string
     * remark : string
     * uuid : 00000000-0000-0000-0000-000000000000
     * version : string
     */

    public String apis;
    public String formats;
    public String model;
    public String release_at;
    /**
     * Unlike the other fields, typed Object, so any JSON type fits.
     */
    public Object remark;
    public String uuid;
    public String version;
    public List<ApiListBean> api_list;

    public static class ApiListBean implements Serializable {
        /**
         * k : string
         * v : string
         */

        public String k;
        public String v;
    }
}
