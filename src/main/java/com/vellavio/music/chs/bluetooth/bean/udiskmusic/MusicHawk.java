package com.vellavio.music.chs.bluetooth.bean.udiskmusic;

import java.util.ArrayList;
import java.util.List;

/**
 * U 盘音乐信息 (发给网页)：状态码、消息、U 盘数量和每个 U 盘的内容
 */
public class MusicHawk {
    public String code;
    public String msg;
    public String data;
    public int totalUSB;
    public List<UsbListData> usbListData = new ArrayList<>();

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getTotalUSB() {
        return totalUSB;
    }

    public void setTotalUSB(int totalUSB) {
        this.totalUSB = totalUSB;
    }

    public List<UsbListData> getUsbListData() {
        return usbListData;
    }

    public void setUsbListData(List<UsbListData> usbListData) {
        this.usbListData = usbListData;
    }
}
