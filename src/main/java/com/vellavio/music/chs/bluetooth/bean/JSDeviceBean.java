/*
 * Holds a list of scanned devices, each entry pairing a signal-strength string, a name, an
 * identifier string and the BtParseInfo decoded from that device's advertising bytes.
 */
package com.vellavio.music.chs.bluetooth.bean;

import java.util.List;

public class JSDeviceBean {
    private List<DeviceData> Data;

    public List<DeviceData> getData() {
        return Data;
    }

    public void setData(List<DeviceData> data) {
        Data = data;
    }

    public static class DeviceData {
        private String RSSI;
        private String DeviceName;
        private String DeviceUUID;
        private BtParseInfo advertisData;

        public DeviceData(String RRIS, String deviceName, String deviceUUID, BtParseInfo advertisData) {
            this.RSSI = RRIS;
            this.DeviceName = deviceName;
            this.DeviceUUID = deviceUUID;
            this.advertisData = advertisData;
        }

        /**
         * getRRIS and setRRIS read and write the RSSI field, which the constructor's first
         * argument also fills.
         */
        public String getRRIS() {
            return RSSI;
        }

        public void setRRIS(String RRIS) {
            this.RSSI = RRIS;
        }

        public String getDeviceName() {
            return DeviceName;
        }

        public void setDeviceName(String deviceName) {
            this.DeviceName = deviceName;
        }

        public String getDeviceUUID() {
            return DeviceUUID;
        }

        public void setDeviceUUID(String deviceUUID) {
            this.DeviceUUID = deviceUUID;
        }

        /**
         * The parsed advertising data has no setter, so the constructor fixes it.
         */
        public BtParseInfo getAdvertisData() {
            return advertisData;
        }

    }


}
