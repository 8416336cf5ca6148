package com.vellavio.music.chs.bean;

/**
 * 序列号校验结果：code 200 为通过，data 为 IP
 */
public class CheckserialBean {
    public Integer code;
    public String data;
    public String qr_url;
    public String address;

    public Integer getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public String getQr_url() {
        return qr_url;
    }

    public String getAddress() {
        return address;
    }
}
