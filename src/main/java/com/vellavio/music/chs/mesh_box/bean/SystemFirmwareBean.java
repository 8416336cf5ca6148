/*
 * Holds the latest gateway firmware on the server: a version number and a download url.
 */
package com.vellavio.music.chs.mesh_box.bean;

/**
 * 服务器上最新的网关固件
 */
public class SystemFirmwareBean {
    public int version;
    public String url;

    public String getUrl() {
        return url;
    }
}
