package com.vellavio.music.chs.bean;

import java.io.Serializable;

/**
 * Serializable, so product must stay Serializable as well; ProductBean is.
 */
public class DevicesBean implements  Serializable{

    /**
     * channel : string
     * name : string
     * product_id : string
     * purchase_at : string
     * remark : string
     * sn : string
     * uuid : 00000000-0000-0000-0000-000000000000
     * product : {"api_list":[{"k":"string","v":"string"}],"apis":"string","formats":"string","model":"string","release_at":"string","remark":"string","uuid":"00000000-0000-0000-0000-000000000000","version":"string"}
     */

    public String channel;
    public String name;
    public String product_id;
    /**
     * Typed Object, so any JSON shape fits; check its type before use.
     */
    public Object purchase_at;
    public String remark;
    public String sn;
    public String uuid;
    public ProductBean product;
    public boolean isLink; // 当前设备是否有连接
    public String car_model;

}
