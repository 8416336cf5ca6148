/*
 * Gathers int command codes, broadcast action names and a few mutable static values, all static.
 * The codes are plain ints rather than an enum, so nothing stops two from sharing a value, and
 * each broadcast string equals its own field name, which keeps the actions distinct.
 */
package com.vellavio.music.chs.mesh_box.data;

import java.util.ArrayList;

public class MeshDefine {
    /**
     * Static and non-final, so any code can change this label; it starts as "MESH".
     */
    public static String connectStateMesh = "MESH";
    /**
     * One list of byte arrays shared across the process; ArrayList does no locking of its own, so
     * code using it from more than one thread has to coordinate.
     */
    public static ArrayList<byte[]> SendbufferList = new ArrayList<>();
    public static boolean MeshBoxConnected = false;
    public static final String BoardCast_MeshBox_Connection_State = "BoardCast_MeshBox_Connection_State";
    /**
     * Shares the value 0x0b with MESH_SMART_SCENE_GO_LIVE, so one switch cannot use both as case
     * labels, and a received 0x0b alone does not tell them apart.
     */
    public static final int MESH = 0x0b;
    public static final int MESH_GATEWAY_MESSAGE = 0x02;
    public static final int MESH_LED_DATA = 0x03;
    public static final int MESH_NODE_MESSAGE = 0x04;
    public static final int MESH_NODE_NETWORK = 0x05;
    public static final int MESH_NODE_DELETE = 0x06;
    public static final int MESH_NODE_SEARCH = 0x07;
    public static final int MESH_NODAL_OPERATE = 0x08;
    public static final int MESH_SMART_SCENE_READ_ADD = 0x09;
    public static final int MESH_SMART_SCENE_DELETE = 0x0a;
    public static final int MESH_SMART_SCENE_GO_LIVE = 0x0b;
    public static final int MESH_USER_SCENE = 0x0c;
    public static final int MESH_FIRMWARE_UPGRADE = 0x0d;
    public static final int MESH_GATEWAY_PASSWORD = 0x0e;
    public static final int MESH_SMART_SCENE_SERIAL = 0x0f;
    /**
     * Codes run 0x02 to 0x0f, then resume at 0x12; 0x10 and 0x11 are not assigned here.
     */
    public static final int MESH_SMART_SCENE_SAVE = 0x12;
    public static final int MESH_SMART_SCENE_PHONE = 0x13;
    public static final int MESH_GATEWAY_RESET = 0x14;
    public static final int MESH_WAVE_GET_UUID = 0x15;
    public static final int MESH_REPLY_CURRENT_TIME = 0x16;
    /**
     * 0xff stands apart from the 0x02 to 0x16 run.
     */
    public static final int MESH_Test = 0xff;

    /**
     * Each action string is its own field name, so matching on the constant or on the literal
     * gives the same result.
     */
    public static final String BoardCast_Mesh_Go_Network = "BoardCast_Mesh_Go_Network";
    public static final String BoardCast_Mesh_Get_Firmware = "BoardCast_Mesh_Get_Firmware";
    public static final String BoardCast_Mesh_Gateway_Save_Name = "BoardCast_Mesh_Gateway_Save_Name";
    public static final String BoardCast_Mesh_Smart_Scene_Save_Name = "BoardCast_Mesh_Smart_Scene_Save_Name";
    public static final String BoardCast_Mesh_Smart_Scene_Add = "BoardCast_Mesh_Smart_Scene_Add";    //添加
    public static final String BoardCast_Mesh_Smart_Scene_Save = "BoardCast_Mesh_Smart_Scene_Save";//编辑
    public static final String BoardCast_Mesh_Smart_Scene_Live = "BoardCast_Mesh_Smart_Scene_Live";//场景打开
    public static final String BoardCast_Mesh_Smart_Scene_Delete = "BoardCast_Mesh_Smart_Scene_Delete";//场景删除
    public static final String BoardCast_Mesh_Firmware_Update = "BoardCast_Mesh_Firmware_Update";
    public static final String BoardCast_Mesh_Connected_NodeList = "BoardCast_Mesh_Connected_NodeList";
    public static final String BoardCast_Mesh_Gateway_Family_Delete = "BoardCast_Mesh_Gateway_Family_Delete";
    public static final String BoardCast_Mesh_Gateway_Family_Nickname = "BoardCast_Mesh_Gateway_Family_Nickname";
    public static final String BoardCast_Mesh_Nodal_Offline = "BoardCast_Mesh_Nodal_Offline";
    public static final String BoardCast_Mesh_Nodal_Message = "BoardCast_Mesh_Nodal_Message";
    public static final String BoardCast_Mesh_Delete = "BoardCast_Mesh_Delete";
    public static final String BoardCast_Mesh_Search = "BoardCast_Mesh_Search";
    public static final String BoardCast_Mesh_OTA_Update = "BoardCast_Mesh_OTA_Update";
    public static final String BoardCast_OTA_Update_Progress = "BoardCast_OTA_Update_Progress";
    /**
     * Non-final, unlike the action names around it, so this name can be changed at run time.
     */
    public static String BT_Paired_Name_DSP_MBOX = "DSP MBOX";
    public static final String BoardCast_Mesh_Order_Select_Confirm = "BoardCast_Mesh_Order_Select_Confirm";
    public static final String BoardCast_Mesh_User_Remove = "BoardCast_Mesh_User_Remove";
    public static final String BoardCast_Mesh_User_Go_Live = "BoardCast_Mesh_User_Go_Live";
    public static final String BoardCast_Mesh_User_Record = "BoardCast_Mesh_User_Record";
    public static final String BoardCast_Mesh_User_Compiler = "BoardCast_Mesh_User_Compiler";
    public static final String BoardCast_MeshBox_Password = "BoardCast_MeshBox_Password";
    public static final String BoardCast_MeshBox_Gateway_Detail = "BoardCast_MeshBox_Gateway_Detail";
    public static final String BoardCast_MeshBox_Loading = "BoardCast_MeshBox_Loading";
    public static final String BoardCast_MeshBox_Reset = "BoardCast_MeshBox_Reset";
    /**
     * Static flag that starts false and can be set from anywhere in the process.
     */
    public static boolean isPasswordValidating = false;
}
