/*
 * Groups the contents of the device page: two single TopadBean entries and two TopadBean lists.
 */
package com.vellavio.music.chs.bean;

import java.util.ArrayList;
import java.util.List;

public class DevicepageBean {
    public TopadBean common_macs;
    public TopadBean top_ad;
    public List<TopadBean> bottom_ad;
    public List<TopadBean> usemac_list;


    /**
     * Only the lists are created here, so common_macs and top_ad stay null until they are set.
     */
    public DevicepageBean(){
        bottom_ad=new ArrayList<>();
        usemac_list=new ArrayList<>();
    }
}
