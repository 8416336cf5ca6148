/*
 * Shared, process-wide definitions: broadcast action names, handler message and request codes,
 * Bluetooth connection status, device-name strings and transmit buffers. Every member is static
 * and no instance is ever made, so a value assigned by one class is the value every other class
 * reads afterwards. Many fields are not final, including the ConnectCode_ values, the channel
 * counts and the name strings. They can therefore be reassigned at runtime and do not act as fixed
 * constants.
 */
package com.vellavio.music.chs.common;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommonDefine
{

    public static boolean BOOL_FirstStart=false;

    /**
     * Caps one BLE write at 20 bytes and also sets the length of BLESendBuf below, so the two
     * always match.
     */
    public static final int BLE_MaxT=20;
    public static final int EQ_BW_MAX=295;

    /**
     * 是否进行调试模式
     */
    public static boolean DEBUG_Server = false;
    public static boolean BTS_Again=false;
    public static final String FolodPath="/zip";

    public static int sdasdf=0;
    public static String ConnectState="NO";

    /**
     * These lists are created once when the class loads, and every user adds to and reads the same
     * instances.
     */
    public static ArrayList<BluetoothDevice> LCBT=new ArrayList<BluetoothDevice>();
    public static ArrayList<byte[]> SendbufferList=new ArrayList<byte[]>();

    public static String MacType = "";
    /**
     * Several action strings carry a "_JBL" suffix that the constant's name lacks, so senders and
     * receivers must both use the constant, never a literal built from its name.
     */
    public static final String BoardCast_AudioData = "BoardCast_AudioData_JBL";
    public static final String BoardCast_BACK_Data = "BoardCast_BACK_Data";
    public static final String BoardCast_FlashUI_Data = "BoardCast_FlashUI_Data";
    public static final String BoardCast_DeviceUI_Data = "BoardCast_DeviceUI_Data";
    public static final String BoardCast_FlashUI_MUSIC_Play_STATE = "BoardCast_FlashUI_MUSIC_Play_STATE_JBL";
    public static final String BoardCast_ConnectToSomeoneDevice = "BoardCast_ConnectToSomeoneDevice_JBL";
    public static final String BoardCast_FileList = "BoardCast_FileList_JBL";
    public static final String BoardCast_OPT_DisonnectDeviceBT = "BoardCast_OPT_DisonnectDeviceBT_JBL";
    public static final String BoardCast_FlashUI_MUSIC_Play_STATE_Senses = "BoardCast_FlashUI_MUSIC_Play_STATE_Senses";
    public static final String BoardCast_BLUETOOTH_Save_Auto = "BoardCast_BLUETOOTH_Save_Auto";
    public static final String CANCEL_SELECT_Device = "CANCEL_SELECT_Device";
    public static final String BoardCast_BLUETOOTH_SOFTWARE_VERSION = "BoardCast_BLUETOOTH_SOFTWARE_VERSION";
    public static final String BoardCast_Abnormal_disconnection_STATE = "BoardCast_Abnormal_disconnection_STATE";
    public static final String NO_FOUND_Device="NO_FOUND_Device";
    public static final String NO_CONNECT_FAIL="NO_CONNECT_FAIL";

    public static String BT_AudioData_Company_Brand = "";

    public static final String BoardCast_SOFTWARE_VERSION_Normal_No_CallBack = "BoardCast_SOFTWARE_VERSION_Normal_No_CallBack";
    public static final String BoardCast_BLUETOOTH_Value = "BoardCast_BLUETOOTH_Value";
    public static final String BoardCast_INIT_BLUETOOTH_LE = "BoardCast_INIT_BLUETOOTH_LE";


    public static final String UXUE_TEMP_FILE_SUFFIX = ".zip";
    /**
     * Intent request codes
     */
    // 活动结束的类型
    public static final int REQUEST_ENABLE_BT_SENSENS = 1;
    /**
     * Value 5 equals MESSAGE_TOAST, and REQUEST_ENABLE_BT_SENSENS equals MESSAGE_STATE_CHANGE at
     * 1, so these codes are distinct only within their own group.
     */
    public static final int COMMUNICATION_WITH_BLUETOOTH_SPP_TWO = 5;

    // Handler message types
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_Lost = 6;


    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    /**
     * Both UUID strings stay null until assigned, so reading them before setup yields null.
     */
    public static String ReadCharacteristicUUID;
    public static String WriteCharacteristicUUID;
    public static boolean onlyCharacteristic=false;
    public static String Matching_Bluetooth="Matching_Bluetooth";
    /**
     * Starts null, unlike the empty-string defaults around it, so a reader has to null-check it
     * before use.
     */
    public static JSONObject BT_AudioData=null;
    public static String BT_AudioData_MachineType = "";
    public static String BT_CUR_ConnectedName="DSP";
    public static String BT_CUR_ConnectedID="NULL";
    /**
     * Initialized from COMMUNICATION_WITH_BLUETOOTH_SPP_TWO, so the default mode is 5; the field
     * stays mutable.
     */
    public static int COMMUNICATION_MODE=CommonDefine.COMMUNICATION_WITH_BLUETOOTH_SPP_TWO;
    public static boolean StaticMatching=false;
    public static String selectBle="";
    public static String selectBleMac = "";
    public static boolean isEmpowerBle = false;
    /**
     * Boxed Boolean initialized to false, so auto-unboxing works unless null is assigned later,
     * which would throw NullPointerException.
     */
    public static Boolean SensensConnectState=false;
    public static List<String> BT_Paired_Name=new ArrayList<>();
    public static int isBTConnected=2;
    public static int ConnectCode=0;
    /**
     * Each ConnectCode_ field holds the number in its own name. ConnectCode starts at 0, outside
     * the 10000 to 10014 set, and 10009 has no field.
     */
    public static int ConnectCode_10000=10000;
    public static int ConnectCode_10001=10001;
    public static int ConnectCode_10002=10002;
    public static int ConnectCode_10003=10003;
    public static int ConnectCode_10004=10004;
    public static int ConnectCode_10005=10005;
    public static int ConnectCode_10006=10006;
    public static int ConnectCode_10007=10007;
    public static int ConnectCode_10008=10008;
    public static int ConnectCode_10010=10010;
    public static int ConnectCode_10011=10011;
    public static int ConnectCode_10012=10012;
    public static int ConnectCode_10013=10013;

    public static int ConnectCode_10014=10014;




    public static String SensensMacType = "";
    /**
     * Null until assigned, like cascadeLEDBuffer and hostsLEDBuffer below.
     */
    public static byte[] SendLEDBuffer;

    public static List<String> mListIp = new ArrayList<String>();
    public static boolean U0SynDataSucessFlg = false;

    //SH通道
    public static int current = 0;
    /**
     * The channel and EQ counts are non-final ints, 12 and 31 by default.
     */
    public static int MAX_CH = 12;
    public static int MAX_CHEQ = 31;   //EQ_Key  MAX_CHEQ

    //联调模式
    public static int intLEDLoop;
    public static byte[] cascadeLEDBuffer;
    public static byte[] hostsLEDBuffer;   //主机
    public static boolean BOOL_GetBluetoothList=false;


    public static int isCascade = 0; //非级联：0，级联：1



    /**
     * 通信的同步定义
     */

    public static boolean StaticIsNewAudioData=false;   //是否有新的音源数据
    public static boolean ManualConnecting=false;  //手动连接
    /**
     * Four counters are declared together, and each starts at 0.
     */
    public static int U0RcvFrameFlg = 0,U0HeadFlg = 0,U0HeadCnt = 0,U0DataCnt = 0;
    public static byte[] BLESendBuf = new byte[BLE_MaxT];  //BLE最多发送20字节数据

    //BT设备名称对比
    public static String BT_Paired_Name_DSP_HD_ = "DSP HD-";
    public static String BT_Paired_Name_UTX_M08="UTX-M08";
    public static String BT_Paired_Name_DSP_CCS = "DSP CCS===";
    public static String BT_Paired_Name_DSP_Play = "DSP HDx";
    public static String BT_Paired_Name_UTX_M06="UTX-M06";
    public static String BT_Paired_Name_HDS_990 = "HDS-990";
    public static String BT_Paired_Name_JBL="JBL";

    public static String BT_Paired_Name_UTS="UTS";







}
