package com.vellavio.music.bean;

import java.io.Serializable;

/**
 * Serializable, so ProductBean must stay Serializable too or Java serialization of a device fails.
 */
public class DevicesBean implements Serializable {


    /**
     * sn : xxx
     * uuid : xxx
     * name : xxx
     * product : {"model":"XXXX","version":"XXXX","uuid":"xxxx","api_list":[{"k":"xxx","v":"xxx"}],"apis":"ADP@1.0.0&ADT@1.0.0","formats":"FLAC&wav&wma&ape&aac&mp3&aiff","release_at":"2018-02-01","remark":null}
     * channel : xxx
     * product_id : xxxx
     * car_model : 奥迪A8
     * purchase_at : 2018-05-03
     * remark : null
     * isLink : 是否连接
     */

    public String sn;
    public String uuid;
    public String name;
    public ProductBean product;
    public String channel;
    public String product_id;
    public String car_model;
    /**
     * Typed Object because the samples show both a date string and null.
     */
    public Object purchase_at;
    public String remark;
    public boolean isLink;
}
