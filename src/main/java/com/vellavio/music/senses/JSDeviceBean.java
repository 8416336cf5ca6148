/*
 * Wraps a list of DeviceData records, each holding name, UUID and RSSI strings plus a BtParseInfo
 * value given at construction.
 */
package com.vellavio.music.senses;

import com.cyvotra.bluetooth.BtParseInfo;

import java.util.List;

public class JSDeviceBean {

    /**
     * setData keeps the list reference it is given; Data stays null until then.
     */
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

        /**
         * The RRIS argument is stored in the RSSI field.
         */
        public DeviceData(String RRIS, String deviceName, String deviceUUID, BtParseInfo advertisData) {
            RSSI = RRIS;
            DeviceName = deviceName;
            DeviceUUID = deviceUUID;
            this.advertisData = advertisData;
        }

        /**
         * getRRIS and setRRIS read and write the RSSI field.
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
            DeviceName = deviceName;
        }

        public String getDeviceUUID() {
            return DeviceUUID;
        }

        public void setDeviceUUID(String deviceUUID) {
            DeviceUUID = deviceUUID;
        }

        /**
         * advertisData has no setter, so only the constructor sets it.
         */
        public BtParseInfo getAdvertisData() {
            return advertisData;
        }
    }
}
