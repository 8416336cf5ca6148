/*
 * Holds app-wide constants and shared static state for the Bluetooth flow: broadcast action
 * strings, request codes, handler message types and bundle keys, known device names, numeric
 * connection codes, and mutable fields such as the selected device, connection flags and a list of
 * devices. Its non-final statics can be read and changed by any class, so their values depend on
 * the order of writes made by other code.
 */
package com.cyvotra.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

public class Define {

    /**
     * Each value equals its constant's name, so a sender and a receiver match only when both use
     * these constants.
     */
    public final static String BoardCast_FlashUI_Data = "BoardCast_FlashUI_Data";
    public final static String BoardCast_DeviceUI_Data = "BoardCast_DeviceUI_Data";
    public final static String BoardCast_FlashUI_MUSIC_Play_STATE = "BoardCast_FlashUI_MUSIC_Play_STATE";
    public final static String BoardCast_Abnormal_disconnection_STATE = "BoardCast_Abnormal_disconnection_STATE";
    public final static String BoardCast_INIT_BLUETOOTH_LE = "BoardCast_INIT_BLUETOOTH_LE";
    public final static String BoardCast_ConnectToSomeoneDevice = "BoardCast_ConnectToSomeoneDevice";
    public final static String BoardCast_OPT_DisonnectDeviceBT = "BoardCast_OPT_DisonnectDeviceBT";
    public final static String BoardCast_BACK_Data = "BoardCast_BACK_Data";
    public final static String CHANGE_URL = "CHANGE_URL";

    /**
     * Intent request codes
     */
    public static final int REQ_PERMISSION_CODE = 0x02;
    /**
     * The two request codes, 0x01 and 0x02, differ so a result can be matched to its request by
     * code.
     */
    public static final int REQUEST_ENABLE_BT = 0x01;

    public final static String CANCEL_SELECT_Device = "CANCEL_SELECT_Device";
    public final static String NO_CONNECT_FAIL = "NO_CONNECT_FAIL";
    public final static String NO_FOUND_Device = "NO_FOUND_Device";

    public static final int BLE_MaxT = 20;
    public static Boolean ConnectState = false;
    public static int isBTConnected = 2;



    /**
     * Empty strings mean no device name or MAC address has been stored yet.
     */
    public static String selectBle = ""; //已选择设备名称
    public static String selectBleMac = ""; //已选择设备mac地址
    public static String MacType = "";

    // Message types sent from the BluetoothService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    /**
     * The message types 1 to 6 are distinct so a receiver can tell the kinds apart by number.
     */
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_Lost = 6;


    /**
     * Shares the value 2 with MESSAGE_READ and REQ_PERMISSION_CODE, so it is distinguishable only
     * where those are not handled together.
     */
    public static final int LOCATION_INFO = 2;
    /**
     * Both are null until assigned.
     */
    public static String ReadCharacteristicUUID;
    public static String WriteCharacteristicUUID;

    public static boolean onlyCharacteristic = false;

    public static boolean BOOL_FirstStart = false;

    /**
     * One static list for the whole process, so entries stay until something removes them.
     */
    public static ArrayList<BluetoothDevice> LCBT = new ArrayList<>();

    public static boolean isEmpowerBle = false;

    //Key names received from the BluetoothService Handler
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    public static List<String> BT_Paired_Name = new ArrayList<>();

    /**
     * Non-final, so these device names can be reassigned at runtime.
     */
    public static String BT_Paired_Name_DSP_HD_ = "DSP HD";
    public static String BT_Paired_Name_DSP_HDS = "DSP HDs";
    public static String BT_Paired_Name_DSP_CCS = "DSP CCS";
    public static String BT_Paired_Name_DSP_Play = "DSP Play";


    /**
     * ConnectCode starts at 0, which matches none of the codes below; those run from 10000 to
     * 10014 with 10009 absent, and all are non-final.
     */
    public static int ConnectCode = 0;
    public static int ConnectCode_10000 = 10000;
    public static int ConnectCode_10001 = 10001;
    public static int ConnectCode_10002 = 10002;
    public static int ConnectCode_10003 = 10003;
    public static int ConnectCode_10004 = 10004;
    public static int ConnectCode_10005 = 10005;
    public static int ConnectCode_10006 = 10006;
    public static int ConnectCode_10007 = 10007;
    public static int ConnectCode_10008 = 10008;
    public static int ConnectCode_10010 = 10010;
    public static int ConnectCode_10011 = 10011;
    public static int ConnectCode_10012 = 10012;
    public static int ConnectCode_10013 = 10013;
    public static int ConnectCode_10014 = 10014;


}
