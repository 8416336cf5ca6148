// Stand-in for the m08 DSP library: the shared receive buffer of device frames.
package com.ap.mt.m08.datastruct;

public class DataStruct {

    /** The frame last received from the device. */
    public static DeviceData RcvDeviceData = new DeviceData();

    public static class DeviceData {
        /** Frame bytes, one per int: 16 bytes of header and trailer plus up to 800 of data. */
        public int[] DataBuf = new int[800 + 16];
    }
}
