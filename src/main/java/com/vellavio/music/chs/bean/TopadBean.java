package com.vellavio.music.chs.bean;

import java.util.ArrayList;
import java.util.List;

public class TopadBean {

    public String heading;/////显示标题 中文
    public String type;//TYPE_AD（有fuid） //设备型号 #common_macs？TYPE_MAC  TYPE_AD
    public String en_title;//英文版显示标题
    public String heading_url;//TYPE_AD bb 链接
    public String app_id;//达到  跳转的  uuiid
    public String en_remark;//TYPE_AD 英文介绍
    public String remark;//TYPE_AD 中文介绍
    public String cover;//封面@  preview_img
    public String cover_url;//TYPE_AD 预览图
    public String uuid;// //common_macs 没有 fuid
    public String fuid;
    public int sortOrder;

    public String union;
    /**
     * Nested entries; TypeAdpter shows these in each row's inner grid.
     */
    public List<TopadBean> mac_list;//urlLoad
    public boolean isDownLoad;
    public boolean isDelete;
    public List<DSPTypeBean> add_list;

    /**
     * CommonMacs
     **/
    public String en_name;
    public String modeltype;
    public String version;
    public String mac_name;
    public boolean select_flag;
    public String app_url;
    public boolean connect_state;

    /**
     * Lists start empty and flags false, so adapters can read mac_list and add_list without null
     * checks.
     */
    public TopadBean() {
        mac_list = new ArrayList<>();
        add_list = new ArrayList<>();
        select_flag = false;
        connect_state = false;
    }

}
