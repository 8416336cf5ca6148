/*
 * Pairs a list of TopadBean with one DSPTypeBean, and both start non-null.
 */
package com.vellavio.music.chs.bean;

import java.util.ArrayList;
import java.util.List;

public class ADDDSPDeviceBean {

    public List<TopadBean> list;
    public DSPTypeBean ad;

    public ADDDSPDeviceBean() {
        list = new ArrayList<>();
        ad = new DSPTypeBean();
    }
}
