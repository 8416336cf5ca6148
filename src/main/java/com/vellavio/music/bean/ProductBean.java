package com.vellavio.music.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable because DevicesBean holds it; the nested ApiListBean must be Serializable too.
 */
public class ProductBean implements Serializable {


    /**
     * model : XXXX
     * version : XXXX
     * uuid : xxxx
     * api_list : [{"k":"xxx","v":"xxx"}]
     * apis : ADP@1.0.0&ADT@1.0.0
     * formats : FLAC&wav&wma&ape&aac&mp3&aiff
     * release_at : 2018-02-01
     * remark : null
     */

    public String model;
    public String version;
    public String uuid;
    /**
     * apis and formats are single strings joined with '&', as in the samples; split them to get
     * entries.
     */
    public String apis;
    public String formats;
    public String release_at;
    public Object remark;
    public List<ApiListBean> api_list;


    public static class ApiListBean implements Serializable {


        /**
         * k : xxx
         * v : xxx
         */

        public String k;
        public String v;

    }
}
