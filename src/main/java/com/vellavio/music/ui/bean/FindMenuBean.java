/*
 * Holds a menu entry's fields, the same as BannerBean's plus a Drawable icon.
 */
package com.vellavio.music.ui.bean;

import android.graphics.drawable.Drawable;

public class FindMenuBean {
    public Drawable icDrawable;
    public String coverUrl;
    public int cateId;
    public String url;
    public int jumpType;
    public String cateTitle;
}
