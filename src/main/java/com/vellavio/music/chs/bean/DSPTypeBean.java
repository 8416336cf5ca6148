/*
 * Describes a DSP model by its model type, images, app link, version and ids, and can nest further
 * entries of the same type.
 */
package com.vellavio.music.chs.bean;

import java.util.ArrayList;
import java.util.List;

public class DSPTypeBean {

    public String modeltype;
    public String cover;//preview_img DSP页面listModelID
    public String cover_url;
    public String remark;
    public String uuid;
    public String fuid;
    public String app_url;
    public String app_id;
    public String version;
    public String heading_url;
    public String mac_name;

    /**
     * Child entries of the same type, which makes a tree of entries; the constructor starts it
     * empty, so it is never null after construction.
     */
    public List<DSPTypeBean> mac_list;//list：具体某设备 DSP列表

    public DSPTypeBean() {
        mac_list = new ArrayList<>();
    }
}
