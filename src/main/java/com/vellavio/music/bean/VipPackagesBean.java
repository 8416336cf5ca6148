package com.vellavio.music.bean;

public class VipPackagesBean {


    /**
     * uuid : xxx
     * name : xxx
     * market_price : xxx
     * price : xxx
     * discount : xxx
     * month : xxx
     * downloads : xxx
     * select 是否选中
     */

    public String uuid;
    public String name;
    /**
     * Prices and discount are text; month and downloads are ints.
     */
    public String market_price;
    public String price;
    public String discount;
    public int month;
    public int downloads;
    public String source;
    public String source_id;
    /**
     * Defaults to false when not set.
     */
    public boolean select;
}
