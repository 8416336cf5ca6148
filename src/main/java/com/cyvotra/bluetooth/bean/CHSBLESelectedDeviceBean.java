package com.cyvotra.bluetooth.bean;

/**
 * 选中的 BLE 设备 (转成 JSON 发给网页)
 */
public class CHSBLESelectedDeviceBean {
    public String code;
    public String msg;
    public String deviceName;
    public String peripheralUUID;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setPeripheralUUID(String peripheralUUID) {
        this.peripheralUUID = peripheralUUID;
    }
}
