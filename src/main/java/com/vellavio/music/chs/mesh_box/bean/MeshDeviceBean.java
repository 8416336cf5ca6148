/*
 * Holds the state of one mesh device as public fields paired with getters and setters, so callers
 * may read or write either way and both reach the same storage. No method checks or converts
 * anything; each setter stores exactly what it is given.
 */
package com.vellavio.music.chs.mesh_box.bean;

public class MeshDeviceBean {
    /**
     * Starts as 16 zeros; setMeshUUID stores the caller's array itself, so its length is not held
     * at 16 and later changes to that array show here.
     */
    public int[] meshUUID = new int[16];
    public int meshDeviceType;
    public int meshWaveId;
    public boolean onLine;
    public int signal;
    public String deviceName;
    public String deviceImage;
    /**
     * Read through isTempConnected() and written through setTempConnected(); the getter has the
     * same name as the field.
     */
    public boolean isTempConnected;

    public int[] getMeshUUID() {
        return meshUUID;
    }

    public void setMeshUUID(int[] meshUUID) {
        this.meshUUID = meshUUID;
    }

    public int getMeshDeviceType() {
        return meshDeviceType;
    }

    public void setMeshDeviceType(int meshDeviceType) {
        this.meshDeviceType = meshDeviceType;
    }

    public int getMeshWaveId() {
        return meshWaveId;
    }

    public void setMeshWaveId(int meshWaveId) {
        this.meshWaveId = meshWaveId;
    }

    public boolean isOnLine() {
        return onLine;
    }

    public void setOnLine(boolean onLine) {
        this.onLine = onLine;
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceImage() {
        return deviceImage;
    }

    public void setDeviceImage(String deviceImage) {
        this.deviceImage = deviceImage;
    }

    public boolean isTempConnected() {
        return isTempConnected;
    }

    public void setTempConnected(boolean tempConnected) {
        isTempConnected = tempConnected;
    }
}
