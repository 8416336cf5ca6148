/*
 * Bundles one frame's header ints, its data buffer and a MeshStructSystem in one mutable object.
 */
package com.vellavio.music.chs.mesh_box.data;

public class MeshData {
    public int DeviceID;
    public int DataID;
    public int CheckSum;
    public int FrameEnd;
    public int FrameType;
    public int DataLen;
    public int DataType;
    public int UserID;

    public int PCFadeInFadeOutFlg;
    public int PcCustom;
    public int ChannelID;
    /**
     * 800 + 16 slots, the sum of U0DataLen and CMD_LENGHT in MeshDataStruct.
     */
    public int[] DataBuf = new int[800 + 16];

    public MeshStructSystem SYS = new MeshStructSystem();
}
