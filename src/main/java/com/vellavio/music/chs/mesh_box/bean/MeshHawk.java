/*
 * Groups a device list, one gateway detail, a six-slot int array and two timer strings into one
 * holder with public fields and plain accessors. Every field starts non-null, so a fresh instance
 * can be read without null checks, though setters may later store null or arrays of other sizes.
 */
package com.vellavio.music.chs.mesh_box.bean;

import java.util.ArrayList;
import java.util.List;

public class MeshHawk {
    public List<SystemDeviceBean> hawkSystemDeviceList = new ArrayList<>();
    public SystemGatewayBean hawkSystemGatewayDetail = new SystemGatewayBean();
    /**
     * Six zeros until setHawkGatewayPassword replaces the array with the caller's own, whose
     * length is not checked.
     */
    public int[] hawkGatewayPassword = new int[6];
    /**
     * Both timer strings start empty rather than null.
     */
    public String hawkTimerDaytime = "";
    public String hawkTimerNight = "";

    public List<SystemDeviceBean> getHawkSystemDeviceList() {
        return hawkSystemDeviceList;
    }

    public void setHawkSystemDeviceList(List<SystemDeviceBean> hawkSystemDeviceList) {
        this.hawkSystemDeviceList = hawkSystemDeviceList;
    }

    public SystemGatewayBean getHawkSystemGatewayDetail() {
        return hawkSystemGatewayDetail;
    }

    public void setHawkSystemGatewayDetail(SystemGatewayBean hawkSystemGatewayDetail) {
        this.hawkSystemGatewayDetail = hawkSystemGatewayDetail;
    }

    public int[] getHawkGatewayPassword() {
        return hawkGatewayPassword;
    }

    public void setHawkGatewayPassword(int[] hawkGatewayPassword) {
        this.hawkGatewayPassword = hawkGatewayPassword;
    }

    public String getHawkTimerDaytime() {
        return hawkTimerDaytime;
    }

    public void setHawkTimerDaytime(String hawkTimerDaytime) {
        this.hawkTimerDaytime = hawkTimerDaytime;
    }

    public String getHawkTimerNight() {
        return hawkTimerNight;
    }

    public void setHawkTimerNight(String hawkTimerNight) {
        this.hawkTimerNight = hawkTimerNight;
    }
}
