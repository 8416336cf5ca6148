package com.cyvotra.bluetooth.bean;

/**
 * 选中的 BLE 设备 (转成 JSON 发给网页). The field names are the JSON keys the page reads
 * (Code, Msg, DeviceName, PeripheralUUID).
 */
public class CHSBLESelectedDeviceBean {
    public String Code;
    public String Msg;
    public String DeviceName;
    public String PeripheralUUID;

    public void setCode(String code) {
        this.Code = code;
    }

    public void setMsg(String msg) {
        this.Msg = msg;
    }

    public void setDeviceName(String deviceName) {
        this.DeviceName = deviceName;
    }

    public void setPeripheralUUID(String peripheralUUID) {
        this.PeripheralUUID = peripheralUUID;
    }
}
