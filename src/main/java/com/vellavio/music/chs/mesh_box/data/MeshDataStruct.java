/*
 * Collects frame constants and shared static state: one MeshData for sending, one for receiving,
 * and counters and flags any code in the process can read and write.
 */
package com.vellavio.music.chs.mesh_box.data;

public class MeshDataStruct {
    /**
     * Not final, unlike FRAME_STA and FRAME_END, so it can be reassigned at run time.
     */
    public static int HEAD_DATA = 0x7C;
    public static final int FRAME_STA = 0xEE;
    public static final int U0DataLen = 800;
    public static final int CMD_LENGHT = 16;
    public static MeshData SendDeviceData = new MeshData();
    public static MeshData RcvDeviceData = new MeshData();
    public static final int FRAME_END = 0xAA;
    public static final int WRITE_CMD = 0xA1;
    public static final int READ_CMD = 0xA2;
    public static final int ERROR_ACK = 0x52;
    public static final int RIGHT_ACK = 0x51;
    public static final int DATA_ACK = 0x53;
    public static boolean BTS_Again = false;
    public static int U0RcvFrameFlg = 0;
    public static int U0HeadCnt = 0;
    public static int U0SendFrameFlg = 0;
    public static int U0DataCnt = 0;
    public static int U0HeadFlg = 0;
}
