/*
 * Public-field holder for one banner entry: image, category, link and jump type.
 */
package com.vellavio.music.ui.bean;

public class BannerBean {
    public String coverUrl;
    public int cateId;
    public String url;
    public int jumpType;
    public String cateTitle;
}
