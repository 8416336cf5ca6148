/*
 * Holds one condition or action of a smart scene: the target mesh device's type, wave id, names
 * and image, plus an eight-int command.
 */
package com.vellavio.music.chs.mesh_box.bean;

/**
 * 智能场景里的一条指令 (条件或动作)：目标设备和指令数据
 */
public class SmartOrderBean {
    /**
     * Starts as eight zeros; setOrderArray replaces the array reference, so its length then
     * depends on the caller.
     */
    public int[] orderArray = new int[8];
    public int meshDeviceType;
    public int meshWaveId;
    public String orderName;
    public String deviceName;
    public String deviceImage;

    public void setOrderArray(int[] orderArray) {
        this.orderArray = orderArray;
    }

    public void setMeshDeviceType(int meshDeviceType) {
        this.meshDeviceType = meshDeviceType;
    }

    public void setMeshWaveId(int meshWaveId) {
        this.meshWaveId = meshWaveId;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceImage(String deviceImage) {
        this.deviceImage = deviceImage;
    }
}
