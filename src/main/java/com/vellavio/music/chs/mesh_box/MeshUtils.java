/*
 * Builds, queues and parses the framed serial protocol used to talk to a mesh gateway over the
 * Bluetooth chat service, and keeps all mesh state in public static fields shared with the rest of
 * the app. Each request method sets the header fields of MeshDataStruct.SendDeviceData and calls
 * SendDataToMesh. SendDataToMesh reads the channel's payload from the static fields at that
 * moment, adds an XOR checksum and an end byte, and queues the frame in MeshDefine.SendbufferList.
 * Received bytes are fed one at a time to ReceiveDataFromMesh, which finds the header, collects
 * and checks a frame, and hands it to ProcessRcvMesh. ProcessRcvMesh dispatches on the channel,
 * updates the shared lists, chains follow-up requests and reports changes to the UI through
 * broadcasts. Per-gateway records are persisted with Hawk under a key built from the gateway UUID.
 */
package com.vellavio.music.chs.mesh_box;

import android.content.Context;
import android.content.Intent;

import com.vellavio.music.chs.bluetooth.ServiceOfCom;
import com.vellavio.music.chs.mesh_box.bean.MeshDeviceBean;
import com.vellavio.music.chs.mesh_box.bean.MeshHawk;
import com.vellavio.music.chs.mesh_box.bean.SmartOrderBean;
import com.vellavio.music.chs.mesh_box.bean.SmartSceneBean;
import com.vellavio.music.chs.mesh_box.bean.SystemDeviceBean;
import com.vellavio.music.chs.mesh_box.bean.SystemGatewayBean;
import com.vellavio.music.chs.mesh_box.bean.SystemSceneBean;
import com.vellavio.music.chs.mesh_box.data.MeshDataStruct;
import com.vellavio.music.chs.mesh_box.data.MeshDefine;
import com.orhanobut.hawk.Hawk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MeshUtils {

    /**
     * Persisted per-gateway record. It is replaced from Hawk when the gateway-info reply arrives,
     * and written back whenever a connect result or a scene name is stored.
     */
    public static MeshHawk mMeshHawk = new MeshHawk();
    /**
     * Hawk key for mMeshHawk. The gateway-info reply overwrites it with the uppercase hex form of
     * the 16-byte gateway UUID, so each gateway gets its own stored record.
     */
    public static String Key_Hawk_Mesh = "Key_Hawk_Mesh";

    /**
     * Growing log of network signal reports taken from channel 0x03 replies. Each entry is a
     * comma-separated line that starts with getCurrentTime(); nothing in this class ever clears
     * it.
     */
    public static List<String> mListSignal = new ArrayList<>();

    public static boolean mCurrentMeshConnectionCallBack = false;

    /**
     * Catalogue of known device kinds, matched by numberSign against the 16-bit device type in
     * received frames. Nodes, search results and scene records whose type is not in this list get
     * no name or image, and some are dropped outright.
     */
    public static List<SystemDeviceBean> mListSystemDevice = new ArrayList<>();

    /**
     * Gateway detail whose canList, meshList and scenesList map UUIDs to unicast addresses and
     * serials to scene names. It drives address allocation, UUID lookup and scene naming, and is
     * copied into mMeshHawk before every Hawk.put.
     */
    public static SystemGatewayBean mSystemGatewayDetail = new SystemGatewayBean();

    //Mesh中的常用操作
    public static int[] meshGatewayUUID = new int[16];//当前网关的UUID
    public static int[] meshGatewayPassword = new int[6];//当前网关的密码值
    public static int typeLedPackage = 0;//休眠操作之前搜索的lED型号
    public static boolean isNodeSearch = false;//是否正在搜索节点
    public static List<MeshDeviceBean> nodeSearchList = new ArrayList<>();//点击跳转查看所有Node的集合

    //Mesh组网、搜索中的临时使用数据
    public static List<MeshDeviceBean> tempSearchConnectedList = new ArrayList<>();//搜索之前已经组完网的节点
    /**
     * One-shot flag. The next channel 0x07 search read sends 1 in its payload byte and then resets
     * this flag to false.
     */
    public static boolean isClearNodeSearch;//搜索节点之前是否清除以前的
    /**
     * Compared with the count in the next 0x07 reply. A change in count forces the search list to
     * be rebuilt.
     */
    public static int tempNodeSearchLength = 0;//搜索之后返回的列表长度
    /**
     * Raw 16-byte UUID records from the last search reply that caused a refresh. The next reply is
     * compared against these bytes to decide whether the list changed.
     */
    public static int[] tempNodeSearchData = new int[0];//搜索之后返回的列表数据

    /**
     * Filled verbatim with 32 bytes from the channel 0x04 reply and echoed unchanged in bytes
     * 14..45 of the channel 0x05 connect frame.
     */
    public static int[] tempNodeConnectMessage = new int[32];//组网时的相应信息(保持不变)
    /**
     * Must be set before postNodeConnectMessage. Its first two bytes choose the address range in
     * SettingWave, and the 0x05 result handler stores it as the connected UUID.
     */
    public static int[] tempNodeConnectUUID = new int[16];//组网时的UUID
    /**
     * Set by SettingWave when the 0x04 reply arrives. The 0x05 result counts as success only if
     * the gateway echoes this same address.
     */
    public static int tempNodeConnectWave;//组网时的单播地址
    public static String tempNodeDeviceName;//即将组网设备的名称
    public static String tempNodeDeviceImage;//即将组网设备的图标

    /**
     * Filled from meshConnectedNodeList for each chained delete. Bytes 0 and 1 are replaced in the
     * frame if either is zero.
     */
    public static int[] tempNodeDeleteUUID = new int[16];//删除节点时的UUID缓存
    /**
     * Sent big-endian after the UUID in the delete frame. It also picks the fallback UUID prefix
     * when the stored UUID is missing its first bytes.
     */
    public static int tempNodeDeleteWave;//删除节点时的单播地址缓存
    /**
     * Indices into meshConnectedNodeList. Each channel 0x06 reply takes and removes the first
     * entry and queues the next delete, until the list is empty.
     */
    public static List<Integer> intCheckDeleteList = new ArrayList<>();//记录所有删除节点列表中选择的节点
    public static boolean isSelectAllDelete = false;//是否全部选中需要删除的节点

    //Mesh当前网络内的实时信号返回
    public static List<MeshDeviceBean> meshConnectedNodeList = new ArrayList<>();
    /**
     * Node count from the last 0x03 node-list reply that triggered a rebuild.
     */
    public static int tempNetworkLength = 0;//记录上一次实时返回的MESH信号
    /**
     * Copy of the meshSize*6 record bytes from that reply. A rebuild happens only when the count
     * or these bytes differ.
     */
    public static int[] tempNetworkData = new int[0];//记录上一次实时返回的MESH信号

    //Mesh点击某节点时的数据
    public static String tempSmartSceneName;//添加场景时使用的名称
    /**
     * Sent as the high and low bytes of the device type in channel 0x08 reads and writes.
     */
    public static int tempNodeDeviceType = 0;//即将操作的节点设备的类型
    /**
     * Also selects which 0x08 uploads are accepted, and which node's online change raises the
     * offline broadcast. A value of 0 disables that online watch.
     */
    public static int tempNodeDeviceWave = 0;//即将操作的节点设备的地址 0x0000 0x0001
    public static boolean tempNodeDeviceOnline = false;//即将操作的节点设备的在线状态
    public static int[] tempNodeDeviceData = new int[8];//即将操作的节点设备的信息
    /**
     * Any value other than -1 makes the next 0x08 write send a key packet instead of the eight
     * state bytes. SendDataToMesh then resets it to -1.
     */
    public static int tempNodePlayerKey = -1;//点击节点时的按钮键值  -1:发送当前节点信息 其他:发送键值
    /**
     * While true, matching 0x08 uploads are counted and dropped instead of updating the node
     * state.
     */
    public static boolean isClickNodeData = false;//点击节点发送后，节点会主动上传信息，而不是回复，需要做屏蔽
    /**
     * Reaching 2 clears isClickNodeData and resets this counter, so exactly two uploads are
     * suppressed per click.
     */
    public static int tempClickNodeTime;//点击节点后已屏蔽的上传次数

    //智能场景读取+添加命令记录
    public static int readSmartSceneSerial = -1;
    /**
     * Index in meshSmartSceneList of the scene whose record is being read during the startup read
     * chain.
     */
    public static int readSmartScenePosition = -1;
    /**
     * Scene count from the 0x0f reply; the read chain stops after index readSmartSceneSize - 1.
     */
    public static int readSmartSceneSize = -1;
    /**
     * Distinguishes 0x09 replies: true means the reply belongs to the startup read chain, false
     * means it answers an add request.
     */
    public static boolean isReadSmartScene;
    public static List<SmartSceneBean> meshSmartSceneList = new ArrayList<>();
    /**
     * Index updated by a 0x12 save reply. A value of -1 makes the reply's decoded lists be
     * dropped.
     */
    public static int tempSmartSceneListPosition = -1;//选择当前场景列表的哪一项进入编辑状态
    /**
     * Serial the gateway assigned to the most recently added scene, taken from the 0x09 add reply.
     */
    public static int tempSmartSceneSerialId = 0;//添加场景时间之后返回的序列号

    //智能场景删除
    public static int tempSmartSceneDeletePosition = -1;//记录单个需要删除的场景所在列表position值
    /**
     * List positions still to delete after the current one. Each 0x0a success takes the last
     * entry, so later list items are removed before earlier ones.
     */
    public static List<Integer> intCheckDeleteSceneList = new ArrayList<>();//记录所有删除场景列表中选择的场景
    public static boolean isSelectAllSceneDelete = false;//是否全部选中需要删除的场景

    //智能场景生效、获取实时智能场景、获取当前最多有效+无效+手机连接数量
    public static int tempSmartSceneLivePosition = -1;//当前点击的场景精确定位
    /**
     * Scene whose conditions and actions are serialised by the channel 0x09 add and 0x12 save
     * writes. It must be filled before postSmartSceneAdd or postSmartSceneSave is called.
     */
    public static SmartSceneBean tempSmartScene = new SmartSceneBean();

    //智能场景命令编辑
    public static int tempSmartOrderListPosition = -1;
    public static int tempSmartOrderSerial = -1;
    public static boolean tempSmartOrderCondition = false;
    public static SmartOrderBean tempSmartOrder = new SmartOrderBean();

    //Mesh获取到的手机蓝牙MAC地址
    public static int[] meshPhoneBluetooth = new int[6];

    //Mesh获取当前固件版本或升级
    public static int[] firmwareUpdateAddress = new int[6];
    /**
     * Sent big-endian as the first two payload bytes of both channel 0x0d frames.
     */
    public static int tempFirmwareUpdateType = 0;
    /**
     * Sent big-endian as payload bytes 2 and 3 of both channel 0x0d frames, followed by a zero
     * byte.
     */
    public static int tempFirmwareUpdateWave = 0;
    public static int getMeshFirmwareUpdateType = 1;

    public static final int YES = 1;
    public static final int NO = 0;

    public static int tempMeshTestKey = 0;//MeshTest之时设定的值


    /**
     * Queues a read (0xa2) on channel 0x02 with an empty payload. The reply carries the 16-byte
     * gateway UUID at DataBuf[10]; ProcessRcvMesh uses it to load the Hawk record and then queues
     * the password and phone-address reads.
     */
    public static void postMeshGatewayMessage() {
        MeshDataStruct.SendDeviceData.FrameType = 0xa2;//161 写   162 读
        MeshDataStruct.SendDeviceData.DeviceID = 0x01;

        MeshDataStruct.SendDeviceData.UserID = 0;
        MeshDataStruct.SendDeviceData.DataType = 0x0b;
        MeshDataStruct.SendDeviceData.ChannelID = 0x02;
        MeshDataStruct.SendDeviceData.DataID = 0;
        MeshDataStruct.SendDeviceData.PCFadeInFadeOutFlg = 0;
        MeshDataStruct.SendDeviceData.PcCustom = 0;
        MeshDataStruct.SendDeviceData.DataLen = 0;

        SendDataToMesh(false);
    }

    /**
     * Queues an empty read on channel 0x0e. The reply's six bytes at DataBuf[10] replace
     * meshGatewayPassword, and the UI is notified by the password broadcast.
     */
    public static void postMeshGatewayPassword() {
        MeshDataStruct.SendDeviceData.FrameType = 0xa2;//161 写   162 读
        MeshDataStruct.SendDeviceData.DeviceID = 0x01;

        MeshDataStruct.SendDeviceData.UserID = 0;
        MeshDataStruct.SendDeviceData.DataType = 0x0b;
        MeshDataStruct.SendDeviceData.ChannelID = 0x0e;
        MeshDataStruct.SendDeviceData.DataID = 0;
        MeshDataStruct.SendDeviceData.PCFadeInFadeOutFlg = 0;
        MeshDataStruct.SendDeviceData.PcCustom = 0;
        MeshDataStruct.SendDeviceData.DataLen = 0;

        SendDataToMesh(false);
    }

    /**
     * Queues a write on channel 0x0e whose 6-byte payload is copied from meshGatewayPassword when
     * this method runs. The array must therefore hold the new password before the call.
     */
    public static void setMeshGatewayPassword() {
        MeshDataStruct.SendDeviceData.FrameType = 0xa1;//161 写   162 读
        MeshDataStruct.SendDeviceData.DeviceID = 0x01;

        MeshDataStruct.SendDeviceData.UserID = 0;
        MeshDataStruct.SendDeviceData.DataType = 0x0b;
        MeshDataStruct.SendDeviceData.ChannelID = 0x0e;
        MeshDataStruct.SendDeviceData.DataID = 0;
        MeshDataStruct.SendDeviceData.PCFadeInFadeOutFlg = 0;
        MeshDataStruct.SendDeviceData.PcCustom = 0;
        MeshDataStruct.SendDeviceData.DataLen = 6;

        SendDataToMesh(false);
    }


    /**
     * Queues an empty read on channel 0x0f. The reply lists (serial, active) byte pairs, which are
     * appended to meshSmartSceneList without clearing it; the reply also starts the per-scene read
     * chain, or reports the connection as complete when there are no scenes.
     */
    public static void getSmartSceneSerial() {
        MeshDataStruct.SendDeviceData.FrameType = 0xa2;//161 写   162 读
        MeshDataStruct.SendDeviceData.DeviceID = 0x01;

        MeshDataStruct.SendDeviceData.UserID = 0;
        MeshDataStruct.SendDeviceData.DataType = 0x0b;
        MeshDataStruct.SendDeviceData.ChannelID = 0x0f;
        MeshDataStruct.SendDeviceData.DataID = 0;
        MeshDataStruct.SendDeviceData.PCFadeInFadeOutFlg = 0;
        MeshDataStruct.SendDeviceData.PcCustom = 0;
        MeshDataStruct.SendDeviceData.DataLen = 0;

        SendDataToMesh(false);
    }

    /**
     * Queues a one-byte read on channel 0x09 whose payload is the low byte of
     * readSmartSceneSerial. The reply is decoded as a full scene record and stored at
     * readSmartScenePosition while isReadSmartScene is true.
     */
    public static void getSmartSceneRead() {
        MeshDataStruct.SendDeviceData.FrameType = 0xa2;//161 写   162 读
        MeshDataStruct.SendDeviceData.DeviceID = 0x01;

        MeshDataStruct.SendDeviceData.UserID = 0;
        MeshDataStruct.SendDeviceData.DataType = 0x0b;
        MeshDataStruct.SendDeviceData.ChannelID = 0x09;
        MeshDataStruct.SendDeviceData.DataID = 0;
        MeshDataStruct.SendDeviceData.PCFadeInFadeOutFlg = 0;
        MeshDataStruct.SendDeviceData.PcCustom = 0;
        MeshDataStruct.SendDeviceData.DataLen = 1;

        SendDataToMesh(false);
    }

    /**
     * Queues a channel 0x09 write that adds tempSmartScene with serial byte 0, letting the gateway
     * assign the serial. dataLength must equal 3 + 12 × (conditions + actions), because the
     * checksum and end byte are placed right after that many payload bytes. For example, 1
     * condition and 2 actions give 3 + 36 = 39.
     */
    public static void postSmartSceneAdd(int dataLength) {
        MeshDataStruct.SendDeviceData.FrameType = 0xa1;//161 写   162 读
        MeshDataStruct.SendDeviceData.DeviceID = 0x01;

        MeshDataStruct.SendDeviceData.UserID = 0;
        MeshDataStruct.SendDeviceData.DataType = 0x0b;
        MeshDataStruct.SendDeviceData.ChannelID = 0x09;
        MeshDataStruct.SendDeviceData.DataID = 0;
        MeshDataStruct.SendDeviceData.PCFadeInFadeOutFlg = 0;
        MeshDataStruct.SendDeviceData.PcCustom = 0;
        MeshDataStruct.SendDeviceData.DataLen = dataLength;

        SendDataToMesh(false);
    }

    /**
     * Same layout and length rule as postSmartSceneAdd, but on channel 0x12 and carrying
     * tempSmartScene.serialId. The reply's decoded lists replace those of the scene at
     * tempSmartSceneListPosition.
     */
    public static void postSmartSceneSave(int dataLength) {
        MeshDataStruct.SendDeviceData.FrameType = 0xa1;//161 写   162 读
        MeshDataStruct.SendDeviceData.DeviceID = 0x01;

        MeshDataStruct.SendDeviceData.UserID = 0;
        MeshDataStruct.SendDeviceData.DataType = 0x0b;
        MeshDataStruct.SendDeviceData.ChannelID = 0x12;
        MeshDataStruct.SendDeviceData.DataID = 0;
        MeshDataStruct.SendDeviceData.PCFadeInFadeOutFlg = 0;
        MeshDataStruct.SendDeviceData.PcCustom = 0;
        MeshDataStruct.SendDeviceData.DataLen = dataLength;

        SendDataToMesh(false);
    }

    /**
     * Queues a one-byte channel 0x0a write containing the serial of
     * meshSmartSceneList[tempSmartSceneDeletePosition]. The position is read when the frame is
     * built, so it must be set and valid before the call.
     */
    public static void postSmartSceneDelete() {
        MeshDataStruct.SendDeviceData.FrameType = 0xa1;//161 写   162 读
        MeshDataStruct.SendDeviceData.DeviceID = 0x01;

        MeshDataStruct.SendDeviceData.UserID = 0;
        MeshDataStruct.SendDeviceData.DataType = 0x0b;
        MeshDataStruct.SendDeviceData.ChannelID = 0x0a;
        MeshDataStruct.SendDeviceData.DataID = 0;
        MeshDataStruct.SendDeviceData.PCFadeInFadeOutFlg = 0;
        MeshDataStruct.SendDeviceData.PcCustom = 0;
        MeshDataStruct.SendDeviceData.DataLen = 1;

        SendDataToMesh(false);
    }

    /**
     * Queues a two-byte channel 0x0b write holding the serial of the scene at
     * tempSmartSceneLivePosition and the opposite of its current goLive. A scene at 1 sends 0, and
     * any other value sends 1.
     */
    public static void postSmartSceneLive() {
        MeshDataStruct.SendDeviceData.FrameType = 0xa1;//161 写   162 读
        MeshDataStruct.SendDeviceData.DeviceID = 0x01;

        MeshDataStruct.SendDeviceData.UserID = 0;
        MeshDataStruct.SendDeviceData.DataType = 0x0b;
        MeshDataStruct.SendDeviceData.ChannelID = 0x0b;
        MeshDataStruct.SendDeviceData.DataID = 0;
        MeshDataStruct.SendDeviceData.PCFadeInFadeOutFlg = 0;
        MeshDataStruct.SendDeviceData.PcCustom = 0;
        MeshDataStruct.SendDeviceData.DataLen = 2;

        SendDataToMesh(false);
    }

    /**
     * Queues an empty read on channel 0x13. The reply's six bytes are copied into
     * meshPhoneBluetooth with no broadcast.
     */
    public static void getSmartScenePhone() {
        MeshDataStruct.SendDeviceData.FrameType = 0xa2;//161 写   162 读
        MeshDataStruct.SendDeviceData.DeviceID = 0x01;

        MeshDataStruct.SendDeviceData.UserID = 0;
        MeshDataStruct.SendDeviceData.DataType = 0x0b;
        MeshDataStruct.SendDeviceData.ChannelID = 0x13;
        MeshDataStruct.SendDeviceData.DataID = 0;
        MeshDataStruct.SendDeviceData.PCFadeInFadeOutFlg = 0;
        MeshDataStruct.SendDeviceData.PcCustom = 0;
        MeshDataStruct.SendDeviceData.DataLen = 0;

        SendDataToMesh(false);
    }

    //Mesh节点搜索
    public static void postMeshSearch() {
        // Payload is one byte: 1 when isClearNodeSearch is set, else 0. The flag is cleared as the
        // frame is built, so a clear is requested once. Replies rebuild nodeSearchList only when
        // their content changes.
        MeshDataStruct.SendDeviceData.FrameType = 0xa2;//161 写   162 读
        MeshDataStruct.SendDeviceData.DeviceID = 0x01;

        MeshDataStruct.SendDeviceData.UserID = 0;
        MeshDataStruct.SendDeviceData.DataType = 0x0b;
        MeshDataStruct.SendDeviceData.ChannelID = 0x07;
        MeshDataStruct.SendDeviceData.DataID = 0;
        MeshDataStruct.SendDeviceData.PCFadeInFadeOutFlg = 0;
        MeshDataStruct.SendDeviceData.PcCustom = 0;
        MeshDataStruct.SendDeviceData.DataLen = 1;

        SendDataToMesh(false);
    }

    //Mesh操作界面-点击节点==获取当前即将组网节点uuid   int[]uuid
    public static void postNodeConnectMessage() {
        // Sends tempNodeConnectUUID as a 16-byte payload. The reply triggers address allocation
        // and an immediate postNodeConnect, so the UUID must stay unchanged until the 0x05 result
        // has been handled.
        MeshDataStruct.SendDeviceData.FrameType = 0xa2;//161 写   162 读
        MeshDataStruct.SendDeviceData.DeviceID = 0x01;

        MeshDataStruct.SendDeviceData.UserID = 0;
        MeshDataStruct.SendDeviceData.DataType = 0x0b;
        MeshDataStruct.SendDeviceData.ChannelID = 0x04;
        MeshDataStruct.SendDeviceData.DataID = 0;
        MeshDataStruct.SendDeviceData.PCFadeInFadeOutFlg = 0;
        MeshDataStruct.SendDeviceData.PcCustom = 0;
        MeshDataStruct.SendDeviceData.DataLen = 16;

        SendDataToMesh(false);
    }

    //Mesh操作界面-点击节点-传递相应组网信息（传递的数据不变，就包括UUID），并且指定组网的单播地址，
    public static void postNodeConnect() {
        // Payload is 34 bytes: the 32 bytes of tempNodeConnectMessage, then tempNodeConnectWave
        // big-endian. For example, address 0x0705 becomes 0x07, 0x05 at data[46] and data[47].
        MeshDataStruct.SendDeviceData.FrameType = 0xa1;//161 写   162 读
        MeshDataStruct.SendDeviceData.DeviceID = 0x01;

        MeshDataStruct.SendDeviceData.UserID = 0;
        MeshDataStruct.SendDeviceData.DataType = 0x0b;
        MeshDataStruct.SendDeviceData.ChannelID = 0x05;
        MeshDataStruct.SendDeviceData.DataID = 0;
        MeshDataStruct.SendDeviceData.PCFadeInFadeOutFlg = 0;
        MeshDataStruct.SendDeviceData.PcCustom = 0;
        MeshDataStruct.SendDeviceData.DataLen = 34;

        SendDataToMesh(false);
    }

    //Mesh删除某节点-通过uuid及单播地址删除
    public static void postNodeDelete() {
        // Payload is 18 bytes: tempNodeDeleteUUID, then tempNodeDeleteWave big-endian. Each
        // channel 0x06 reply queues the next delete from intCheckDeleteList, or broadcasts
        // completion when that list is empty.
        MeshDataStruct.SendDeviceData.FrameType = 0xa1;//161 写   162 读
        MeshDataStruct.SendDeviceData.DeviceID = 0x01;

        MeshDataStruct.SendDeviceData.UserID = 0;
        MeshDataStruct.SendDeviceData.DataType = 0x0b;
        MeshDataStruct.SendDeviceData.ChannelID = 0x06;
        MeshDataStruct.SendDeviceData.DataID = 0;
        MeshDataStruct.SendDeviceData.PCFadeInFadeOutFlg = 0;
        MeshDataStruct.SendDeviceData.PcCustom = 0;
        MeshDataStruct.SendDeviceData.DataLen = 18;

        SendDataToMesh(false);
    }

    //Mesh操作界面-获取当前组网点阵数量以及单播地址
    public static void postMeshLedPackage() {
        // Empty read on channel 0x03. The same channel also delivers unsolicited reports, told
        // apart by special values in the count byte, so its handler serves far more than this
        // request.
        MeshDataStruct.SendDeviceData.FrameType = 0xa2;//161 写   162 读
        MeshDataStruct.SendDeviceData.DeviceID = 0x01;

        MeshDataStruct.SendDeviceData.UserID = 0;
        MeshDataStruct.SendDeviceData.DataType = 0x0b;
        MeshDataStruct.SendDeviceData.ChannelID = 0x03;
        MeshDataStruct.SendDeviceData.DataID = 0;
        MeshDataStruct.SendDeviceData.PCFadeInFadeOutFlg = 0;
        MeshDataStruct.SendDeviceData.PcCustom = 0;
        MeshDataStruct.SendDeviceData.DataLen = 0;

        SendDataToMesh(false);
    }

    //Mesh获取节点UI实时信息
    public static void postMeshNodalMessage() {
        // Four-byte read of tempNodeDeviceType and tempNodeDeviceWave, both big-endian. The 0x08
        // reply is acted on only if its address matches tempNodeDeviceWave.
        MeshDataStruct.SendDeviceData.FrameType = 0xa2;//161 写   162 读
        MeshDataStruct.SendDeviceData.DeviceID = 0x01;

        MeshDataStruct.SendDeviceData.UserID = 0;
        MeshDataStruct.SendDeviceData.DataType = 0x0b;
        MeshDataStruct.SendDeviceData.ChannelID = 0x08;
        MeshDataStruct.SendDeviceData.DataID = 0;
        MeshDataStruct.SendDeviceData.PCFadeInFadeOutFlg = 0;
        MeshDataStruct.SendDeviceData.PcCustom = 0;
        MeshDataStruct.SendDeviceData.DataLen = 4;

        SendDataToMesh(false);
    }

    //Mesh控制节点UI
    public static void postMeshNodePlayerKey() {
        // Twelve-byte write: device type and address, then either the one-shot key packet from
        // tempNodePlayerKey or the eight SendDeviceData.SYS state bytes.
        MeshDataStruct.SendDeviceData.FrameType = 0xa1;//161 写   162 读
        MeshDataStruct.SendDeviceData.DeviceID = 0x01;

        MeshDataStruct.SendDeviceData.UserID = 0;
        MeshDataStruct.SendDeviceData.DataType = 0x0b;
        MeshDataStruct.SendDeviceData.ChannelID = 0x08;
        MeshDataStruct.SendDeviceData.DataID = 0;
        MeshDataStruct.SendDeviceData.PCFadeInFadeOutFlg = 0;
        MeshDataStruct.SendDeviceData.PcCustom = 0;
        MeshDataStruct.SendDeviceData.DataLen = 12;

        SendDataToMesh(false);
    }

    //MeshTest
    public static void postMeshTest() {
        // One-byte write of tempMeshTestKey on channel 0xff. ProcessRcvMesh has no branch for
        // 0xff, so a reply only sets U0RcvFrameFlg.
        MeshDataStruct.SendDeviceData.FrameType = 0xa1;//161 写   162 读
        MeshDataStruct.SendDeviceData.DeviceID = 0x01;

        MeshDataStruct.SendDeviceData.UserID = 0;
        MeshDataStruct.SendDeviceData.DataType = 0x0b;
        MeshDataStruct.SendDeviceData.ChannelID = 0xff;
        MeshDataStruct.SendDeviceData.DataID = 0;
        MeshDataStruct.SendDeviceData.PCFadeInFadeOutFlg = 0;
        MeshDataStruct.SendDeviceData.PcCustom = 0;
        MeshDataStruct.SendDeviceData.DataLen = 1;

        SendDataToMesh(false);
    }

    //重置网关
    public static void postMeshGatewayReset() {
        // Empty write on channel 0x14. A reply whose first payload byte is 1 sets
        // MeshDefine.isPasswordValidating and sends the reset broadcast with toast false.
        MeshDataStruct.SendDeviceData.FrameType = 0xa1;//161 写   162 读
        MeshDataStruct.SendDeviceData.DeviceID = 0x01;

        MeshDataStruct.SendDeviceData.UserID = 0;
        MeshDataStruct.SendDeviceData.DataType = 0x0b;
        MeshDataStruct.SendDeviceData.ChannelID = 0x14;
        MeshDataStruct.SendDeviceData.DataID = 0;
        MeshDataStruct.SendDeviceData.PCFadeInFadeOutFlg = 0;
        MeshDataStruct.SendDeviceData.PcCustom = 0;
        MeshDataStruct.SendDeviceData.DataLen = 0;

        SendDataToMesh(false);
    }

    //Mesh获取当前固件版本及蓝牙地址
    public static void getMeshFirmware() {
        // Five-byte read: tempFirmwareUpdateType and tempFirmwareUpdateWave big-endian, then a
        // zero byte. A reply marked 0xa2 in its first payload byte delivers the address and the
        // version.
        MeshDataStruct.SendDeviceData.FrameType = 0xa2;//161 写   162 读
        MeshDataStruct.SendDeviceData.DeviceID = 0x01;

        MeshDataStruct.SendDeviceData.UserID = 0;
        MeshDataStruct.SendDeviceData.DataType = 0x0b;
        MeshDataStruct.SendDeviceData.ChannelID = 0x0d;
        MeshDataStruct.SendDeviceData.DataID = 0;
        MeshDataStruct.SendDeviceData.PCFadeInFadeOutFlg = 0;
        MeshDataStruct.SendDeviceData.PcCustom = 0;
        MeshDataStruct.SendDeviceData.DataLen = 5;

        SendDataToMesh(false);
    }

    //Mesh升级固件
    public static void postMeshFirmwareUpgrade() {
        // Same channel and payload as getMeshFirmware but as a write (0xa1). A reply marked 0xa1
        // only triggers the firmware-update broadcast.
        MeshDataStruct.SendDeviceData.FrameType = 0xa1;//161 写   162 读
        MeshDataStruct.SendDeviceData.DeviceID = 0x01;

        MeshDataStruct.SendDeviceData.UserID = 0;
        MeshDataStruct.SendDeviceData.DataType = 0x0b;
        MeshDataStruct.SendDeviceData.ChannelID = 0x0d;
        MeshDataStruct.SendDeviceData.DataID = 0;
        MeshDataStruct.SendDeviceData.PCFadeInFadeOutFlg = 0;
        MeshDataStruct.SendDeviceData.PcCustom = 0;
        MeshDataStruct.SendDeviceData.DataLen = 5;

        SendDataToMesh(false);
    }

    //用户回复当前时间
    public static void ReplyCurrentTime() {
        // Six-byte write filled from getCurrentTimeArray when the frame is built. It is queued
        // automatically when a channel 0x03 report carries 0xfd in its count byte.
        MeshDataStruct.SendDeviceData.FrameType = 0xa1;//161 写   162 读
        MeshDataStruct.SendDeviceData.DeviceID = 0x01;

        MeshDataStruct.SendDeviceData.UserID = 0;
        MeshDataStruct.SendDeviceData.DataType = 0x0b;
        MeshDataStruct.SendDeviceData.ChannelID = 0x16;
        MeshDataStruct.SendDeviceData.DataID = 0;
        MeshDataStruct.SendDeviceData.PCFadeInFadeOutFlg = 0;
        MeshDataStruct.SendDeviceData.PcCustom = 0;
        MeshDataStruct.SendDeviceData.DataLen = 6;

        SendDataToMesh(false);
    }

    //Mesh获取数据
    public static void ReceiveDataFromMesh(Context mContext, int data) {
        // Feeds one received byte into a two-state parser whose state lives in MeshDataStruct
        // (U0HeadFlg, U0HeadCnt, U0DataCnt), so bytes must be passed in arrival order. State 0
        // searches for three HEAD_DATA bytes followed by 0xee. State 1 stores the bytes after the
        // header in RcvDeviceData.DataBuf, so DataBuf[0] is the frame type and DataBuf[8..9] hold
        // the little-endian payload length.
        int i;
        int pos;
        int sum;

        // Any byte that breaks the expected header sequence, including a fourth HEAD_DATA after
        // three, restarts the count at zero.
        if (MeshDataStruct.U0HeadFlg == 0) {
            if ((data == MeshDataStruct.HEAD_DATA) && (MeshDataStruct.U0HeadCnt == 0)) {
                MeshDataStruct.U0HeadCnt++;
            } else if ((data == MeshDataStruct.HEAD_DATA) && (MeshDataStruct.U0HeadCnt == 1)) {
                MeshDataStruct.U0HeadCnt++;
            } else if ((data == MeshDataStruct.HEAD_DATA) && (MeshDataStruct.U0HeadCnt == 2)) {
                MeshDataStruct.U0HeadCnt++;
            } else if ((data == 0xee) && (MeshDataStruct.U0HeadCnt == 3)) {
                MeshDataStruct.U0HeadFlg = 1;
                MeshDataStruct.U0HeadCnt = 0;
            } else {
                MeshDataStruct.U0HeadCnt = 0;
            }

            // Reset on every header byte so that the frame body is always stored from index 0.
            MeshDataStruct.U0DataCnt = 0;
        } else if (MeshDataStruct.U0HeadFlg == 1) {
            MeshDataStruct.U0HeadCnt = 0;
            // Guards DataBuf against a corrupt length. A body longer than the buffer abandons the
            // frame, returns to header search and sets BTS_Again.
            if (MeshDataStruct.U0DataCnt >= MeshDataStruct.RcvDeviceData.DataBuf.length) {
                MeshDataStruct.U0HeadFlg = 0;
                MeshDataStruct.U0DataCnt = 0;
                MeshDataStruct.BTS_Again = true;

                System.out.println("==BUG  DATA_LEN 帧长度超出");
                return;
            }
            MeshDataStruct.RcvDeviceData.DataBuf[MeshDataStruct.U0DataCnt] = data;

            MeshDataStruct.U0DataCnt++;
            // A whole frame is DataLen + 16 bytes, and the 4 header bytes are not stored, so the
            // body is complete at DataLen + 12. For DataLen 6, the body is complete after 18
            // bytes, with the checksum at DataBuf[16] and the end byte at DataBuf[17].
            if (MeshDataStruct.U0DataCnt >= (MeshDataStruct.RcvDeviceData.DataBuf[8] + (MeshDataStruct.RcvDeviceData.DataBuf[9] * 256) + 16 - 4)) {
                MeshDataStruct.RcvDeviceData.FrameType = MeshDataStruct.RcvDeviceData.DataBuf[0];
                MeshDataStruct.RcvDeviceData.DeviceID = MeshDataStruct.RcvDeviceData.DataBuf[1];
                MeshDataStruct.RcvDeviceData.UserID = MeshDataStruct.RcvDeviceData.DataBuf[2];
                MeshDataStruct.RcvDeviceData.DataType = MeshDataStruct.RcvDeviceData.DataBuf[3];
                MeshDataStruct.RcvDeviceData.ChannelID = MeshDataStruct.RcvDeviceData.DataBuf[4];
                MeshDataStruct.RcvDeviceData.DataID = MeshDataStruct.RcvDeviceData.DataBuf[5];
                MeshDataStruct.RcvDeviceData.PCFadeInFadeOutFlg = MeshDataStruct.RcvDeviceData.DataBuf[6];
                MeshDataStruct.RcvDeviceData.PcCustom = MeshDataStruct.RcvDeviceData.DataBuf[7];
                MeshDataStruct.RcvDeviceData.DataLen = MeshDataStruct.RcvDeviceData.DataBuf[8] + (MeshDataStruct.RcvDeviceData.DataBuf[9] * 256);
                MeshDataStruct.RcvDeviceData.CheckSum = MeshDataStruct.RcvDeviceData.DataBuf[MeshDataStruct.RcvDeviceData.DataLen + 16 - 6];
                MeshDataStruct.RcvDeviceData.FrameEnd = MeshDataStruct.RcvDeviceData.DataBuf[MeshDataStruct.RcvDeviceData.DataLen + 16 - 5];

                // The parser is reset before validation, so the next byte starts a new header
                // search whether this frame passes or not.
                MeshDataStruct.U0HeadFlg = 0;
                MeshDataStruct.U0DataCnt = 0;

                if (MeshDataStruct.RcvDeviceData.FrameEnd == 0xaa) {
                    // XOR over DataBuf[0..DataLen+9], covering the frame type through the last
                    // payload byte. This is the same span SendDataToMesh covers (data[4] onward).
                    sum = 0;
                    for (pos = 0; pos < MeshDataStruct.RcvDeviceData.DataLen + 16 - 6; pos++) {
                        sum ^= MeshDataStruct.RcvDeviceData.DataBuf[pos];
                    }

                    if (sum == MeshDataStruct.RcvDeviceData.CheckSum) {
                        // After a checksum match, this fixed 20-byte packet is written straight to
                        // the chat service, not queued, before the frame is processed. Nothing is
                        // written if mChatService is null.
                        int[] check = {0x6D, 0x45, 0x73, 0x48, 0x33, 0x36, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                        byte[] U0TxBuf = new byte[20];
                        for (i = 0; i < 20; i++) {
                            U0TxBuf[i] = (byte) (check[i] & 0xff);
                        }

                        if (ServiceOfCom.mChatService != null) {
                            ServiceOfCom.mChatService.write(U0TxBuf);
                            System.out.println("==BUG  释放指令--" + ServiceOfCom.Bytes2HexString(U0TxBuf));
                        }

                        ProcessRcvMesh(mContext);
                    } else {
                        // BTS_Again is set on checksum and end-byte failures; it is read outside
                        // this class.
                        MeshDataStruct.BTS_Again = true;

                        System.out.println("==BUG  CheckSum 校验符不通过");
                    }
                } else {
                    MeshDataStruct.BTS_Again = true;

                    System.out.println("==BUG  FRAME_END 帧尾错误");
                }
            }
        }
    }

    //处理Mesh
    public static void ProcessRcvMesh(Context mContext) {
        // Acts on the frame just decoded into RcvDeviceData. Only frame type 0x53 with data type
        // 0x0b carries data; the channel selects the branch, and payload offsets count from
        // DataBuf[10]. Type 0x52 sets BTS_Again, 0x51 only sets U0RcvFrameFlg, and other types are
        // ignored.
        if (MeshDataStruct.RcvDeviceData.FrameType == 0x53) {
            if (MeshDataStruct.RcvDeviceData.DataType == 0x0b) {
                if (MeshDataStruct.RcvDeviceData.ChannelID == 0x02) {//获取当前网关信息
                    System.out.println("==BUG  MESH  返回的--当前网关信息");
                    int[] uuid = new int[16];
                    System.arraycopy(MeshDataStruct.RcvDeviceData.DataBuf, 10, uuid, 0, 16);
                    meshGatewayUUID = uuid;

                    //从存储中获取当前网关的状态信息
                    Key_Hawk_Mesh = MeshUtils.arrayTo0x16String(uuid);
                    mMeshHawk = Hawk.get(Key_Hawk_Mesh);
                    if (mMeshHawk == null) {
                        mMeshHawk = new MeshHawk();
                    }

                    // Both reads are queued in this order and leave in queue order, so the
                    // password reply is handled before the phone-address reply.
                    postMeshGatewayPassword();//获取网关密码
                    getSmartScenePhone();
                } else if (MeshDataStruct.RcvDeviceData.ChannelID == 0x0e) {
                    System.out.println("==BUG  MESH  返回的--当前网关密码");
                    int[] password = new int[6];
                    System.arraycopy(MeshDataStruct.RcvDeviceData.DataBuf, 10, password, 0, 6);
                    meshGatewayPassword = password;

                    //界面更新密码
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                    intent.putExtra("msg", "BoardCast_MeshBox_Password");
                    mContext.sendBroadcast(intent);
                } else if (MeshDataStruct.RcvDeviceData.ChannelID == 0x0f) {
                    // The scene count comes from DataBuf[10], followed by (serial, active) pairs.
                    // The pairs are read only if the count is positive and all of them fit in the
                    // buffer; for example, a count of 3 reads bytes 11..16.
                    readSmartSceneSize = MeshDataStruct.RcvDeviceData.DataBuf[10];//获取当前场景的总大小
                    if (readSmartSceneSize > 0 && frameFits(11, readSmartSceneSize, 2)) {
                        for (int i = 0; i < readSmartSceneSize; i++) {
                            SmartSceneBean sceneBean = new SmartSceneBean();
                            sceneBean.setSerialId(MeshDataStruct.RcvDeviceData.DataBuf[11 + (i * 2)]);
                            sceneBean.setGoLive(MeshDataStruct.RcvDeviceData.DataBuf[12 + (i * 2)]);
                            meshSmartSceneList.add(sceneBean);
                        }

                        // Starts the read chain at index 0 of meshSmartSceneList. Each 0x09 reply
                        // fills one scene and asks for the next, and the final one clears
                        // isPasswordValidating and sends the connected broadcast.
                        isReadSmartScene = true;
                        readSmartScenePosition = 0;
                        readSmartSceneSerial = meshSmartSceneList.get(0).getSerialId();
                        getSmartSceneRead();//进入读命令
                    } else {
                        // With no scenes (or pairs that do not fit), the connection is reported
                        // complete at once.
                        MeshDefine.isPasswordValidating = false;

                        //界面更新连接状态
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                        intent.putExtra("msg", "BoardCast_MeshBox_Connection_State");
                        intent.putExtra("state", true);//连接成功的标志（密码＋场景）
                        mContext.sendBroadcast(intent);
                    }
                } else if (MeshDataStruct.RcvDeviceData.ChannelID == 0x09
                        && frameFits(13, MeshDataStruct.RcvDeviceData.DataBuf[11] + MeshDataStruct.RcvDeviceData.DataBuf[12], 12)) {
                    // A scene record is serial [10], condition count [11] and action count [12],
                    // followed by 12-byte entries from offset 13. For 2 conditions and 1 action,
                    // the conditions start at 13 and 25, the action at 37, and the record ends at
                    // 49.
                    System.out.println("==BUG  MESH  返回的--读或者添加命令记录");
                    int serialId = MeshDataStruct.RcvDeviceData.DataBuf[10];
                    int conditionSize = MeshDataStruct.RcvDeviceData.DataBuf[11];
                    int actionSize = MeshDataStruct.RcvDeviceData.DataBuf[12];//每条condition／action占12bytes
                    System.out.println("==BUG  MESH  返回的命令记录  序号：" + serialId + "  条件数：" + conditionSize + "  操作数" + actionSize);

                    List<SmartOrderBean> conditionList = new ArrayList<>();
                    for (int i = 0; i < conditionSize; i++) {
                        // Device type and address in records are big-endian (high byte first),
                        // unlike the little-endian frame length.
                        int meshDeviceType = MeshDataStruct.RcvDeviceData.DataBuf[13 + (i * 12)] * 256 + MeshDataStruct.RcvDeviceData.DataBuf[14 + (i * 12)];
                        int meshWaveId = MeshDataStruct.RcvDeviceData.DataBuf[15 + (i * 12)] * 256 + MeshDataStruct.RcvDeviceData.DataBuf[16 + (i * 12)];
                        int[] orderArray = new int[8];
                        for (int j = 0; j < 8; j++) {
                            orderArray[j] = MeshDataStruct.RcvDeviceData.DataBuf[17 + j + (i * 12)];
                        }

                        String orderName = "";
                        String deviceName = "";
                        String deviceImage = "";
                        // The first catalogue entry whose numberSign equals the type supplies the
                        // name and image, and then its condition list is searched. Type 0xfffe
                        // matches on shell bytes 0..1, other types on bytes 0..2; a shell of type
                        // 0x02 appends orderArray[3], so name "X" with value 25 gives "X25". No
                        // match leaves the strings empty.
                        for (int j = 0; j < mListSystemDevice.size(); j++) {
                            if (meshDeviceType == mListSystemDevice.get(j).numberSign) {
                                deviceName = mListSystemDevice.get(j).getName();
                                deviceImage = mListSystemDevice.get(j).getImage();

                                List<SystemSceneBean> mlist = mListSystemDevice.get(j).getConditionList();
                                for (int k = 0; k < mlist.size(); k++) {
                                    int[] intShellArray = mlist.get(k).getShell();
                                    if (meshDeviceType == 0xfffe) {
                                        if (orderArray[0] == intShellArray[0]
                                                && orderArray[1] == intShellArray[1]) {
                                            orderName = mlist.get(k).scenesName;
                                            break;
                                        }
                                    } else {
                                        if (orderArray[0] == intShellArray[0]
                                                && orderArray[1] == intShellArray[1]
                                                && orderArray[2] == intShellArray[2]) {
                                            if (mlist.get(k).getType() == 0x02) {
                                                orderName = mlist.get(k).scenesName + orderArray[3];
                                            } else {
                                                orderName = mlist.get(k).scenesName;
                                            }
                                            break;
                                        }
                                    }
                                }

                                break;
                            }
                        }

                        SmartOrderBean orderBean = new SmartOrderBean();
                        orderBean.setMeshDeviceType(meshDeviceType);
                        orderBean.setMeshWaveId(meshWaveId);
                        orderBean.setOrderArray(orderArray);
                        orderBean.setOrderName(orderName);
                        orderBean.setDeviceName(deviceName);
                        orderBean.setDeviceImage(deviceImage);
                        conditionList.add(orderBean);
                    }

                    List<SmartOrderBean> actionList = new ArrayList<>();
                    for (int i = 0; i < actionSize; i++) {
                        // Action entries start after all condition entries: offset 13 +
                        // conditionSize × 12 + i × 12.
                        int meshDeviceType = MeshDataStruct.RcvDeviceData.DataBuf[13 + (conditionSize * 12) + (i * 12)] * 256 + MeshDataStruct.RcvDeviceData.DataBuf[14 + (conditionSize * 12) + (i * 12)];
                        int meshWaveId = MeshDataStruct.RcvDeviceData.DataBuf[15 + (conditionSize * 12) + (i * 12)] * 256 + MeshDataStruct.RcvDeviceData.DataBuf[16 + (conditionSize * 12) + (i * 12)];
                        int[] orderArray = new int[8];
                        for (int j = 0; j < 8; j++) {
                            orderArray[j] = MeshDataStruct.RcvDeviceData.DataBuf[17 + j + (conditionSize * 12) + (i * 12)];
                        }

                        String orderName = "";
                        String deviceName = "";
                        String deviceImage = "";
                        // Type 0xffff skips the lookup and keeps empty strings. Actions are
                        // matched against the operate list on shell bytes 0..2.
                        if (meshDeviceType != 0xffff) {
                            for (int j = 0; j < mListSystemDevice.size(); j++) {
                                if (meshDeviceType == mListSystemDevice.get(j).numberSign) {
                                    deviceName = mListSystemDevice.get(j).getName();
                                    deviceImage = mListSystemDevice.get(j).getImage();

                                    List<SystemSceneBean> mlist = mListSystemDevice.get(j).getOperateList();
                                    for (int k = 0; k < mlist.size(); k++) {
                                        int[] intShellArray = mlist.get(k).getShell();
                                        if (orderArray[0] == intShellArray[0]
                                                && orderArray[1] == intShellArray[1]
                                                && orderArray[2] == intShellArray[2]) {
                                            if (mlist.get(k).getType() == 0x02) {
                                                orderName = mlist.get(k).scenesName + orderArray[3];
                                            } else {
                                                orderName = mlist.get(k).scenesName;
                                            }
                                            break;
                                        }
                                    }

                                    break;
                                }
                            }
                        }

                        SmartOrderBean orderBean = new SmartOrderBean();
                        orderBean.setMeshDeviceType(meshDeviceType);
                        orderBean.setMeshWaveId(meshWaveId);
                        orderBean.setOrderArray(orderArray);
                        orderBean.setOrderName(orderName);
                        orderBean.setDeviceName(deviceName);
                        orderBean.setDeviceImage(deviceImage);
                        actionList.add(orderBean);
                    }

                    // Read-chain replies fill the scene at readSmartScenePosition and take its
                    // name from the stored scenesList by serial. Add replies, handled below,
                    // append a new scene instead.
                    if (isReadSmartScene) {
                        meshSmartSceneList.get(readSmartScenePosition).setScenesName(returnSceneName(serialId));
                        meshSmartSceneList.get(readSmartScenePosition).setConditionList(conditionList);
                        meshSmartSceneList.get(readSmartScenePosition).setActionList(actionList);

                        // With readSmartSceneSize 3, replies fill positions 0, 1 and 2; the reply
                        // for position 2 ends the chain.
                        if (readSmartScenePosition < readSmartSceneSize - 1) {
                            readSmartScenePosition++;
                            readSmartSceneSerial = meshSmartSceneList.get(readSmartScenePosition).getSerialId();
                            getSmartSceneRead();
                        } else {
                            isReadSmartScene = false;

                            MeshDefine.isPasswordValidating = false;

                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                            intent.putExtra("msg", "BoardCast_MeshBox_Connection_State");
                            intent.putExtra("state", true);//连接成功的标志（密码＋场景）
                            mContext.sendBroadcast(intent);
                        }
                    } else {
                        // A new scene is appended as active (goLive 1) under tempSmartSceneName.
                        // Its gateway-assigned serial is kept in tempSmartSceneSerialId for the
                        // UI.
                        SmartSceneBean sceneBean = new SmartSceneBean();
                        sceneBean.setSerialId(serialId);
                        sceneBean.setScenesName(tempSmartSceneName);
                        sceneBean.setGoLive(0x01);
                        sceneBean.setConditionList(conditionList);
                        sceneBean.setActionList(actionList);
                        meshSmartSceneList.add(sceneBean);

                        tempSmartSceneSerialId = serialId;

                        //界面更新智能场景
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                        intent.putExtra("msg", "BoardCast_Mesh_Smart_Scene_Add");
                        mContext.sendBroadcast(intent);
                    }
                } else if (MeshDataStruct.RcvDeviceData.ChannelID == 0x12
                        && frameFits(13, MeshDataStruct.RcvDeviceData.DataBuf[11] + MeshDataStruct.RcvDeviceData.DataBuf[12], 12)) {
                    // Decodes the record exactly as the 0x09 branch does, except that condition
                    // type 0xfffc also skips the name lookup.
                    System.out.println("==BUG  MESH  返回的--保存智能场景");

                    int serialId = MeshDataStruct.RcvDeviceData.DataBuf[10];
                    int conditionSize = MeshDataStruct.RcvDeviceData.DataBuf[11];
                    int actionSize = MeshDataStruct.RcvDeviceData.DataBuf[12];//每条condition／action占12bytes
                    System.out.println("==BUG  MESH  返回的命令记录  序号：" + serialId + "  条件数：" + conditionSize + "  操作数" + actionSize);

                    List<SmartOrderBean> conditionList = new ArrayList<>();
                    for (int i = 0; i < conditionSize; i++) {
                        int meshDeviceType = MeshDataStruct.RcvDeviceData.DataBuf[13 + (i * 12)] * 256 + MeshDataStruct.RcvDeviceData.DataBuf[14 + (i * 12)];
                        int meshWaveId = MeshDataStruct.RcvDeviceData.DataBuf[15 + (i * 12)] * 256 + MeshDataStruct.RcvDeviceData.DataBuf[16 + (i * 12)];
                        int[] orderArray = new int[8];
                        for (int j = 0; j < 8; j++) {
                            orderArray[j] = MeshDataStruct.RcvDeviceData.DataBuf[17 + j + (i * 12)];
                        }

                        String orderName = "";
                        String deviceName = "";
                        String deviceImage = "";
                        if (meshDeviceType != 0xfffc) {
                            for (int j = 0; j < mListSystemDevice.size(); j++) {
                                if (meshDeviceType == mListSystemDevice.get(j).numberSign) {
                                    deviceName = mListSystemDevice.get(j).getName();
                                    deviceImage = mListSystemDevice.get(j).getImage();

                                    List<SystemSceneBean> mlist = mListSystemDevice.get(j).getConditionList();
                                    for (int k = 0; k < mlist.size(); k++) {
                                        int[] intShellArray = mlist.get(k).getShell();
                                        if (meshDeviceType == 0xfffe) {
                                            if (orderArray[0] == intShellArray[0]
                                                    && orderArray[1] == intShellArray[1]) {
                                                orderName = mlist.get(k).scenesName;
                                                break;
                                            }
                                        } else {
                                            if (orderArray[0] == intShellArray[0]
                                                    && orderArray[1] == intShellArray[1]
                                                    && orderArray[2] == intShellArray[2]) {
                                                if (mlist.get(k).getType() == 0x02) {
                                                    orderName = mlist.get(k).scenesName + orderArray[3];
                                                } else {
                                                    orderName = mlist.get(k).scenesName;
                                                }
                                                break;
                                            }
                                        }
                                    }

                                    break;
                                }
                            }
                        }

                        SmartOrderBean orderBean = new SmartOrderBean();
                        orderBean.setMeshDeviceType(meshDeviceType);
                        orderBean.setMeshWaveId(meshWaveId);
                        orderBean.setOrderArray(orderArray);
                        orderBean.setOrderName(orderName);
                        orderBean.setDeviceName(deviceName);
                        orderBean.setDeviceImage(deviceImage);
                        conditionList.add(orderBean);
                    }

                    List<SmartOrderBean> actionList = new ArrayList<>();
                    for (int i = 0; i < actionSize; i++) {
                        int meshDeviceType = MeshDataStruct.RcvDeviceData.DataBuf[13 + (conditionSize * 12) + (i * 12)] * 256 + MeshDataStruct.RcvDeviceData.DataBuf[14 + (conditionSize * 12) + (i * 12)];
                        int meshWaveId = MeshDataStruct.RcvDeviceData.DataBuf[15 + (conditionSize * 12) + (i * 12)] * 256 + MeshDataStruct.RcvDeviceData.DataBuf[16 + (conditionSize * 12) + (i * 12)];
                        int[] orderArray = new int[8];
                        for (int j = 0; j < 8; j++) {
                            orderArray[j] = MeshDataStruct.RcvDeviceData.DataBuf[17 + j + (conditionSize * 12) + (i * 12)];
                        }

                        String orderName = "";
                        String deviceName = "";
                        String deviceImage = "";
                        if (meshDeviceType != 0xffff) {
                            for (int j = 0; j < mListSystemDevice.size(); j++) {
                                if (meshDeviceType == mListSystemDevice.get(j).numberSign) {
                                    deviceName = mListSystemDevice.get(j).getName();
                                    deviceImage = mListSystemDevice.get(j).getImage();

                                    List<SystemSceneBean> mlist = mListSystemDevice.get(j).getOperateList();
                                    for (int k = 0; k < mlist.size(); k++) {
                                        int[] intShellArray = mlist.get(k).getShell();
                                        if (orderArray[0] == intShellArray[0]
                                                && orderArray[1] == intShellArray[1]
                                                && orderArray[2] == intShellArray[2]) {
                                            if (mlist.get(k).getType() == 0x02) {
                                                orderName = mlist.get(k).scenesName + orderArray[3];
                                            } else {
                                                orderName = mlist.get(k).scenesName;
                                            }
                                            break;
                                        }
                                    }

                                    break;
                                }
                            }
                        }

                        SmartOrderBean orderBean = new SmartOrderBean();
                        orderBean.setMeshDeviceType(meshDeviceType);
                        orderBean.setMeshWaveId(meshWaveId);
                        orderBean.setOrderArray(orderArray);
                        orderBean.setOrderName(orderName);
                        orderBean.setDeviceName(deviceName);
                        orderBean.setDeviceImage(deviceImage);
                        actionList.add(orderBean);
                    }

                    // Replaces only the condition and action lists; the name and active state are
                    // kept. With no selected position, the decoded record is discarded and no
                    // broadcast is sent.
                    if (tempSmartSceneListPosition > -1) {
                        meshSmartSceneList.get(tempSmartSceneListPosition).setConditionList(conditionList);
                        meshSmartSceneList.get(tempSmartSceneListPosition).setActionList(actionList);

                        //界面更新智能场景
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                        intent.putExtra("msg", "BoardCast_Mesh_Smart_Scene_Save");
                        mContext.sendBroadcast(intent);
                    }
                } else if (MeshDataStruct.RcvDeviceData.ChannelID == 0x0a) {
                    System.out.println("==BUG  MESH  返回的--记录删除  " + tempSmartSceneDeletePosition);

                    // Only a first payload byte of 1 counts as success; any other value is ignored
                    // without a broadcast.
                    if (MeshDataStruct.RcvDeviceData.DataBuf[10] == 0x01) {//获取有效值
                        int serialId = 0;
                        // With no pending position, nothing is removed and the broadcast reports
                        // serial 0.
                        if (tempSmartSceneDeletePosition > -1) {
                            serialId = meshSmartSceneList.get(tempSmartSceneDeletePosition).getSerialId();
                            meshSmartSceneList.remove(tempSmartSceneDeletePosition);
                        }

                        // Chains the next delete by taking the last queued position. The
                        // completion broadcast carries only the serial removed by the final
                        // delete.
                        if (intCheckDeleteSceneList.size() > 0) {
                            tempSmartSceneDeletePosition = intCheckDeleteSceneList.get(intCheckDeleteSceneList.size() - 1);
                            postSmartSceneDelete();
                            intCheckDeleteSceneList.remove(intCheckDeleteSceneList.size() - 1);
                        } else {
                            //界面更新智能场景
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                            intent.putExtra("msg", "BoardCast_Mesh_Smart_Scene_Delete");
                            intent.putExtra("serialId", serialId);
                            mContext.sendBroadcast(intent);
                        }
                    }
                } else if (MeshDataStruct.RcvDeviceData.ChannelID == 0x0b) {//更改激活状态
                    System.out.println("==BUG  MESH  返回的--要开启或者关闭的智能场景");
                    // A first byte of 0xff means the gateway names the scene by serial (byte 11)
                    // and sets its state (byte 12). Otherwise byte 11 is applied to the scene the
                    // user tapped. Unknown serials change nothing, but the broadcast is always
                    // sent.
                    if (MeshDataStruct.RcvDeviceData.DataBuf[10] == 0xff) {//按序列号更新
                        int tempSerialId = MeshDataStruct.RcvDeviceData.DataBuf[11];
                        int tempGoLiveId = MeshDataStruct.RcvDeviceData.DataBuf[12];
                        if (meshSmartSceneList.size() > 0) {
                            for (int i = 0; i < meshSmartSceneList.size(); i++) {
                                if (meshSmartSceneList.get(i).serialId == tempSerialId) {
                                    meshSmartSceneList.get(i).setGoLive(tempGoLiveId);
                                    break;
                                }
                            }
                        }
                    } else {//更新当前点击的场景
                        if (tempSmartSceneLivePosition > -1) {
                            meshSmartSceneList.get(tempSmartSceneLivePosition).setGoLive(MeshDataStruct.RcvDeviceData.DataBuf[11]);
                        }
                    }

                    //界面更新智能场景
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                    intent.putExtra("msg", "BoardCast_Mesh_Smart_Scene_Live");
                    mContext.sendBroadcast(intent);
                } else if (MeshDataStruct.RcvDeviceData.ChannelID == 0x13) {//获取手机的MAC地址
                    System.out.println("==BUG  MESH  返回的--手机蓝牙MAC地址");
                    // Copies into the existing array, so references to meshPhoneBluetooth held
                    // elsewhere see the new bytes.
                    System.arraycopy(MeshDataStruct.RcvDeviceData.DataBuf, 10, meshPhoneBluetooth, 0, 6);
                } else if (MeshDataStruct.RcvDeviceData.ChannelID == 0x14) {
                    System.out.println("==BUG  MESH  返回的--手动重置网关");
                    if (MeshDataStruct.RcvDeviceData.DataBuf[10] == 0x01) {
                        MeshDefine.isPasswordValidating = true;

                        //界面更新网关重置
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                        intent.putExtra("msg", "BoardCast_MeshBox_Reset");
                        intent.putExtra("toast", false);
                        mContext.sendBroadcast(intent);
                    }
                } else if (MeshDataStruct.RcvDeviceData.ChannelID == 0x03) {//获取当前组网数量
                    // The count byte doubles as a marker: 0xff reports a gateway reset, 0xfd asks
                    // for the time, 0xfc carries scene states, 0xfe carries a signal summary, and
                    // any other value is a node count.
                    int meshSize = MeshDataStruct.RcvDeviceData.DataBuf[10];
                    System.out.println("==BUG  MESH  返回的--当前已组网节点列表  meshSize--" + meshSize);

                    if (meshSize == 0xff) {//手动重置返回值
                        MeshDefine.isPasswordValidating = true;

                        //界面更新网关重置
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                        intent.putExtra("msg", "BoardCast_MeshBox_Reset");
                        intent.putExtra("toast", true);
                        mContext.sendBroadcast(intent);
                    } else if (meshSize == 0xfd) {//获取标记当前时间命令
                        ReplyCurrentTime();
                    } else if (meshSize == 0xfc) {//实时返回智能场景状态
                        // Pairs of (serial, active) start at offset 12; serials not in
                        // meshSmartSceneList are skipped. The broadcast is sent only if the count
                        // is positive, the list is not empty and the pairs fit.
                        int sceneSize = MeshDataStruct.RcvDeviceData.DataBuf[11];
                        if (sceneSize > 0 && meshSmartSceneList.size() > 0 && frameFits(12, sceneSize, 2)) {
                            for (int i = 0; i < sceneSize; i++) {
                                int tempSerialId = MeshDataStruct.RcvDeviceData.DataBuf[12 + (i * 2)];
                                int tempGoLiveId = MeshDataStruct.RcvDeviceData.DataBuf[13 + (i * 2)];
                                for (int j = 0; j < meshSmartSceneList.size(); j++) {
                                    if (meshSmartSceneList.get(j).serialId == tempSerialId) {
                                        meshSmartSceneList.get(j).setGoLive(tempGoLiveId);
                                        break;
                                    }
                                }
                            }

                            //界面更新智能场景
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                            intent.putExtra("msg", "BoardCast_Mesh_Smart_Scene_Live");
                            mContext.sendBroadcast(intent);
                        }
                    } else {
                        if (meshSize == 0xfe) {//实时返回整个MESH的信号状态
                            // Two big-endian 16-bit values are logged as "time,0xfe,hour,chs"
                            // using the variable names as they stand.
                            int hour = MeshDataStruct.RcvDeviceData.DataBuf[11] * 256 + MeshDataStruct.RcvDeviceData.DataBuf[12];
                            int chs = MeshDataStruct.RcvDeviceData.DataBuf[13] * 256 + MeshDataStruct.RcvDeviceData.DataBuf[14];
                            mListSignal.add(MeshUtils.getCurrentTime() + "," + "0xfe" + "," + hour + "," + chs);
                        } else if (meshSize > 0 && frameFits(11, meshSize, 6)) {
                            // Logs the sixth byte of each 6-byte node record. With 2 nodes, the
                            // bytes read are 16 and 22, giving "time,a,b".
                            String signal = MeshUtils.getCurrentTime();
                            for (int i = 0; i < meshSize; i++) {
                                int val = MeshDataStruct.RcvDeviceData.DataBuf[16 + i * 6];
                                signal += "," + val;
                            }
                            mListSignal.add(signal);
                        }

                        // The node list is rebuilt only after password validation has finished and
                        // the records fit the buffer.
                        if (!MeshDefine.isPasswordValidating && frameFits(11, meshSize, 6)) {//状态已经联通完毕
                            boolean isFlashDeviceList = false;
                            // A rebuild happens when the count changes, or the count is the same
                            // and non-zero but the record bytes differ. Two successive empty
                            // reports cause neither a rebuild nor a broadcast.
                            if (tempNetworkLength == meshSize) {//两次传递数组长度一致，对比需要对比的内容
                                if (meshSize > 0) {
                                    int[] tempData = new int[meshSize * 6];
                                    System.arraycopy(MeshDataStruct.RcvDeviceData.DataBuf, 11, tempData, 0, meshSize * 6);
                                    if (!Arrays.equals(tempData, tempNetworkData)) {//两次传递数组内容不同，刷新列表
                                        isFlashDeviceList = true;
                                    }
                                }
                            } else {
                                isFlashDeviceList = true;
                            }

                            if (isFlashDeviceList) {//两次传递数组内容不一致，刷新列表
                                System.out.println("==BUG  MESH  返回的--当前已组网MESH集合  isFlashDeviceList--刷新");

                                tempNetworkLength = meshSize;
                                tempNetworkData = new int[meshSize * 6];
                                if (meshSize > 0) {
                                    System.arraycopy(MeshDataStruct.RcvDeviceData.DataBuf, 11, tempNetworkData, 0, meshSize * 6);
                                }

                                // Records are 6 bytes from offset 11: type (2, big-endian),
                                // address (2, big-endian), online flag, signal.
                                meshConnectedNodeList.clear();
                                for (int i = 0; i < meshSize; i++) {
                                    int meshDeviceType = MeshDataStruct.RcvDeviceData.DataBuf[11 + (i * 6)] * 256 + MeshDataStruct.RcvDeviceData.DataBuf[12 + (i * 6)];//节点类型
                                    int meshWaveId = MeshDataStruct.RcvDeviceData.DataBuf[13 + (i * 6)] * 256 + MeshDataStruct.RcvDeviceData.DataBuf[14 + (i * 6)];//单播地址，0x0001为网关
                                    int onLineState = MeshDataStruct.RcvDeviceData.DataBuf[15 + (i * 6)];//01-在线 00-离线
                                    int signalStrength = MeshDataStruct.RcvDeviceData.DataBuf[16 + (i * 6)];//信号强度

                                    // Only online flags 0 and 1 are listed. The catalogue loop has
                                    // no break, so the last matching entry supplies the name, and
                                    // unknown types are left out.
                                    if (onLineState < 2) {
                                        int tempPosition = -1;
                                        for (int k = 0; k < mListSystemDevice.size(); k++) {
                                            if (mListSystemDevice.get(k).getNumberSign() == meshDeviceType) {
                                                tempPosition = k;
                                            }
                                        }
                                        if (tempPosition != -1) {
                                            MeshDeviceBean meshBean = new MeshDeviceBean();
                                            // Address 0x0001 is given the gateway's own UUID.
                                            // Other addresses are resolved through the stored
                                            // canList and meshList records by returnUUID.
                                            if (meshWaveId != 0x01) {
                                                meshBean.setMeshUUID(returnUUID(meshWaveId));
                                            } else {
                                                meshBean.setMeshUUID(meshGatewayUUID);//网关使用网关的UUID
                                            }
                                            meshBean.setMeshDeviceType(meshDeviceType);
                                            meshBean.setMeshWaveId(meshWaveId);
                                            meshBean.setOnLine(onLineState == 1);
                                            meshBean.setSignal(signalStrength);
                                            meshBean.setDeviceName(mListSystemDevice.get(tempPosition).getName());
                                            meshBean.setDeviceImage(mListSystemDevice.get(tempPosition).getImage());
                                            meshConnectedNodeList.add(meshBean);
                                        }
                                    }

                                    // The watched node's online change is checked for every
                                    // record, including records left out of the list, and the
                                    // broadcast is sent only on a change of state.
                                    if (tempNodeDeviceWave > 0 && tempNodeDeviceWave == meshWaveId) {
                                        if (tempNodeDeviceOnline != (onLineState == 1)) {
                                            System.out.println("==BUG  MESH  Nodal_Offline  进来了");
                                            tempNodeDeviceOnline = onLineState == 1;

                                            //界面更新节点在线信息
                                            Intent intent = new Intent();
                                            intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                                            intent.putExtra("msg", "BoardCast_Mesh_Nodal_Offline");
                                            mContext.sendBroadcast(intent);
                                        }
                                    }
                                }

                                //界面更新已组网Mesh以及状态
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                                intent.putExtra("msg", "BoardCast_Mesh_Connected_NodeList");
                                mContext.sendBroadcast(intent);
                            }
                        }
                    }
                } else if (MeshDataStruct.RcvDeviceData.ChannelID == 0x04) {//当前链接节点UUID
                    System.out.println("==BUG  MESH  返回的--当前节点的组网信息");

                    // The 32 bytes are kept verbatim for the connect frame. SettingWave picks the
                    // address, and the connect write is queued right away.
                    System.arraycopy(MeshDataStruct.RcvDeviceData.DataBuf, 10, tempNodeConnectMessage, 0, 32);

                    tempNodeConnectWave = SettingWave();
                    System.out.println("==BUG  MESH  返回的--当前MESH信息--分配单播地址：" + tempNodeConnectWave);

                    postNodeConnect();
                } else if (MeshDataStruct.RcvDeviceData.ChannelID == 0x05) {//组网结果
                    System.out.println("==BUG  MESH  返回的--组网结果" + MeshDataStruct.RcvDeviceData.DataBuf[10]);

                    // Success needs byte 10 equal to 1 and the big-endian address in bytes 11..12
                    // equal to tempNodeConnectWave. For address 0x0705, the gateway must echo
                    // 0x07, 0x05.
                    if (MeshDataStruct.RcvDeviceData.DataBuf[10] == 1
                            && ((MeshDataStruct.RcvDeviceData.DataBuf[11] * 256) + MeshDataStruct.RcvDeviceData.DataBuf[12]) == tempNodeConnectWave) {
                        MeshDeviceBean meshBean = new MeshDeviceBean();
                        meshBean.setMeshUUID(tempNodeConnectUUID);
                        // Added with only the UUID set. The search list later derives the device
                        // type from UUID bytes 8..9.
                        tempSearchConnectedList.add(meshBean);

                        //此处需要更新UUID并且保存到本地的SystemGatewayBean中
                        if (tempNodeConnectUUID[0] == 0x32 && tempNodeConnectUUID[1] == 0x10) {//这种为CAN
                            SystemGatewayBean.WaveMatchBean canSaveBean = new SystemGatewayBean.WaveMatchBean();

                            boolean isContain = false;
                            int connectCanSize = -1;
                            if (mSystemGatewayDetail.canList.size() > 0) {
                                for (int j = 0; j < mSystemGatewayDetail.canList.size(); j++) {
                                    if (tempNodeConnectWave == mSystemGatewayDetail.canList.get(j).getWaveId()) {
                                        isContain = true;
                                        connectCanSize = j;
                                        break;
                                    }
                                }
                            }

                            canSaveBean.setUuid(MeshUtils.arrayTo0x16String(tempNodeConnectUUID));
                            canSaveBean.setWaveId(tempNodeConnectWave);
                            if (isContain) {
                                mSystemGatewayDetail.canList.set(connectCanSize, canSaveBean);
                            } else {
                                mSystemGatewayDetail.canList.add(canSaveBean);
                            }

                            //界面更新网关信息
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                            intent.putExtra("msg", "BoardCast_MeshBox_Gateway_Detail");
                            intent.putExtra("type", 3);
                            intent.putExtra("uuid", MeshUtils.arrayTo0x16String(tempNodeConnectUUID));
                            intent.putExtra("waveId", tempNodeConnectWave);
                            intent.putExtra("connectValue", true);
                            mContext.sendBroadcast(intent);
                        } else if (tempNodeConnectUUID[0] == 0x32 && tempNodeConnectUUID[1] == 0x12) {//这种为MESH
                            SystemGatewayBean.WaveMatchBean meshSaveBean = new SystemGatewayBean.WaveMatchBean();

                            boolean isContain = false;
                            int connectMeshSize = -1;
                            if (mSystemGatewayDetail.meshList.size() > 0) {
                                for (int j = 0; j < mSystemGatewayDetail.meshList.size(); j++) {
                                    if (tempNodeConnectWave == mSystemGatewayDetail.meshList.get(j).getWaveId()) {
                                        isContain = true;
                                        connectMeshSize = j;
                                        break;
                                    }
                                }
                            }

                            meshSaveBean.setUuid(MeshUtils.arrayTo0x16String(tempNodeConnectUUID));
                            meshSaveBean.setWaveId(tempNodeConnectWave);
                            if (isContain) {
                                mSystemGatewayDetail.meshList.set(connectMeshSize, meshSaveBean);
                            } else {
                                mSystemGatewayDetail.meshList.add(meshSaveBean);
                            }

                            //界面更新网关信息
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                            intent.putExtra("msg", "BoardCast_MeshBox_Gateway_Detail");
                            intent.putExtra("type", 2);
                            intent.putExtra("uuid", MeshUtils.arrayTo0x16String(tempNodeConnectUUID));
                            intent.putExtra("waveId", tempNodeConnectWave);
                            intent.putExtra("connectValue", true);
                            mContext.sendBroadcast(intent);
                        }

                        //状态保存
                        mMeshHawk.hawkSystemGatewayDetail = mSystemGatewayDetail;
                        Hawk.put(Key_Hawk_Mesh, mMeshHawk);
                    } else {
                        // A failure is reported as type 0, with an empty UUID, address 0 and
                        // connectValue false.
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                        intent.putExtra("msg", "BoardCast_MeshBox_Gateway_Detail");
                        intent.putExtra("type", 0);
                        intent.putExtra("uuid", "");
                        intent.putExtra("waveId", 0);
                        intent.putExtra("connectValue", false);
                        mContext.sendBroadcast(intent);
                    }
                } else if (MeshDataStruct.RcvDeviceData.ChannelID == 0x06) {//删除某MESH节点信息
                    System.out.println("==BUG  MESH  返回的--删除组网");

                    // Every 0x06 reply advances the chain without reading its payload. Queued
                    // indices refer to meshConnectedNodeList as it stands when each reply arrives,
                    // and the 0x03 branch rebuilds that list whenever network data changes.
                    if (intCheckDeleteList.size() > 0) {
                        int subScript = intCheckDeleteList.get(0);
                        tempNodeDeleteUUID = meshConnectedNodeList.get(subScript).meshUUID;
                        tempNodeDeleteWave = meshConnectedNodeList.get(subScript).meshWaveId;
                        intCheckDeleteList.remove(0);

                        postNodeDelete();
                    } else {
                        //界面更新节点删除
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                        intent.putExtra("msg", "BoardCast_Mesh_Delete");
                        mContext.sendBroadcast(intent);
                    }
                } else if (MeshDataStruct.RcvDeviceData.ChannelID == 0x07
                        && frameFits(12, MeshDataStruct.RcvDeviceData.DataBuf[10] * 256 + MeshDataStruct.RcvDeviceData.DataBuf[11], 16)) {//实时搜索节点集合
                    // The search count is big-endian in bytes 10..11, followed by 16-byte UUID
                    // records from offset 12; frameFits has already checked that they all fit.
                    int count = MeshDataStruct.RcvDeviceData.DataBuf[10] * 256 + MeshDataStruct.RcvDeviceData.DataBuf[11];
                    System.out.println("==BUG  MESH  返回的--搜索到的节点数量--" + count);

                    boolean isFlashSearchList = false;
                    // Uses the same change test as the node list: the list is rebuilt only when
                    // the count or the raw UUID bytes change.
                    if (tempNodeSearchLength == count) {//两次传递数组长度一致，对比需要对比的内容
                        if (count > 0) {
                            int[] tempData = new int[count * 16];
                            System.arraycopy(MeshDataStruct.RcvDeviceData.DataBuf, 12, tempData, 0, count * 16);
                            if (!Arrays.equals(tempData, tempNodeSearchData)) {//两次传递数组内容不同，刷新列表
                                isFlashSearchList = true;
                            }
                        }
                    } else {
                        isFlashSearchList = true;
                    }

                    if (isFlashSearchList) {//两次传递数组内容不一致，刷新列表
                        System.out.println("==BUG  MESH  返回的--搜索到的Mesh数量  isFlashSearchList--刷新");

                        tempNodeSearchLength = count;
                        tempNodeSearchData = new int[count * 16];
                        if (count >= 0) {
                            System.arraycopy(MeshDataStruct.RcvDeviceData.DataBuf, 12, tempNodeSearchData, 0, count * 16);
                        }

                        nodeSearchList.clear();
                        // Nodes connected during this search are listed first and marked
                        // tempConnected, with their type read from UUID bytes 8..9. For example,
                        // bytes 0x01, 0x02 give type 258, and types not in the catalogue are
                        // skipped.
                        if (tempSearchConnectedList.size() > 0) {
                            for (int j = 0; j < tempSearchConnectedList.size(); j++) {
                                int[] sUUID = tempSearchConnectedList.get(j).getMeshUUID();
                                int sDeviceType = sUUID[8] * 256 + sUUID[9];

                                int refreshDeviceType = -1;
                                for (int k = 0; k < mListSystemDevice.size(); k++) {
                                    if (mListSystemDevice.get(k).getNumberSign() == sDeviceType) {
                                        refreshDeviceType = k;
                                        break;
                                    }
                                }
                                if (refreshDeviceType != -1) {
                                    MeshDeviceBean innerBean = new MeshDeviceBean();
                                    innerBean.setMeshUUID(sUUID);
                                    innerBean.setMeshDeviceType(sDeviceType);
                                    innerBean.setDeviceName(mListSystemDevice.get(refreshDeviceType).getName());
                                    innerBean.setDeviceImage(mListSystemDevice.get(refreshDeviceType).getImage());
                                    innerBean.setTempConnected(true);
                                    nodeSearchList.add(innerBean);
                                }
                            }
                        }

                        for (int i = 0; i < count; i++) {
                            int[] tempAllUUID = new int[16];
                            for (int j = 0; j < 16; j++) {
                                tempAllUUID[j] = MeshDataStruct.RcvDeviceData.DataBuf[12 + j + (i * 16)];
                            }

                            // Offset 20 + i × 16 is byte 8 of the record's UUID, the same rule
                            // used for the connected entries above.
                            int meshDeviceType = MeshDataStruct.RcvDeviceData.DataBuf[20 + (i * 16)] * 256 + MeshDataStruct.RcvDeviceData.DataBuf[21 + (i * 16)];
                            int refreshDeviceType = -1;
                            for (int k = 0; k < mListSystemDevice.size(); k++) {
                                if (mListSystemDevice.get(k).getNumberSign() == meshDeviceType) {
                                    refreshDeviceType = k;
                                    break;
                                }
                            }

                            if (refreshDeviceType != -1) {
                                MeshDeviceBean innerBean = new MeshDeviceBean();
                                innerBean.setMeshUUID(tempAllUUID);
                                innerBean.setMeshDeviceType(meshDeviceType);
                                innerBean.setDeviceName(mListSystemDevice.get(refreshDeviceType).getName());
                                innerBean.setDeviceImage(mListSystemDevice.get(refreshDeviceType).getImage());
                                nodeSearchList.add(innerBean);
                            }
                        }

                        //界面更新实时搜索节点列表
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                        intent.putExtra("msg", "BoardCast_Mesh_Search");
                        mContext.sendBroadcast(intent);
                    }
                } else if (MeshDataStruct.RcvDeviceData.ChannelID == 0x08) {//获取UI数据
                    System.out.println("==BUG  MESH  返回的--节点UI功能信息");

                    // Only the address in bytes 12..13 is matched; the type in bytes 10..11 is not
                    // checked.
                    if (tempNodeDeviceWave == (MeshDataStruct.RcvDeviceData.DataBuf[12] * 256 + MeshDataStruct.RcvDeviceData.DataBuf[13])) {
                        if (isClickNodeData) {
                            tempClickNodeTime++;
                            if (tempClickNodeTime >= 2) {
                                isClickNodeData = false;
                                tempClickNodeTime = 0;
                            }
                        } else {
                            int[] juest = new int[8];
                            System.arraycopy(MeshDataStruct.RcvDeviceData.DataBuf, 14, juest, 0, 8);
                            // Only a change in the eight state bytes updates anything. Both the
                            // Rcv and Send SYS copies are written, so ComparedToSendData sees no
                            // difference and does not send the state back to the node.
                            if (!Arrays.equals(juest, tempNodeDeviceData)) {
                                System.arraycopy(MeshDataStruct.RcvDeviceData.DataBuf, 14, tempNodeDeviceData, 0, 8);

                                MeshDataStruct.RcvDeviceData.SYS.meshNodal0 = MeshDataStruct.SendDeviceData.SYS.meshNodal0 = MeshDataStruct.RcvDeviceData.DataBuf[14];
                                MeshDataStruct.RcvDeviceData.SYS.meshNodal1 = MeshDataStruct.SendDeviceData.SYS.meshNodal1 = MeshDataStruct.RcvDeviceData.DataBuf[15];
                                MeshDataStruct.RcvDeviceData.SYS.meshNodal2 = MeshDataStruct.SendDeviceData.SYS.meshNodal2 = MeshDataStruct.RcvDeviceData.DataBuf[16];
                                MeshDataStruct.RcvDeviceData.SYS.meshNodal3 = MeshDataStruct.SendDeviceData.SYS.meshNodal3 = MeshDataStruct.RcvDeviceData.DataBuf[17];
                                MeshDataStruct.RcvDeviceData.SYS.meshNodal4 = MeshDataStruct.SendDeviceData.SYS.meshNodal4 = MeshDataStruct.RcvDeviceData.DataBuf[18];
                                MeshDataStruct.RcvDeviceData.SYS.meshNodal5 = MeshDataStruct.SendDeviceData.SYS.meshNodal5 = MeshDataStruct.RcvDeviceData.DataBuf[19];
                                MeshDataStruct.RcvDeviceData.SYS.meshNodal6 = MeshDataStruct.SendDeviceData.SYS.meshNodal6 = MeshDataStruct.RcvDeviceData.DataBuf[20];
                                MeshDataStruct.RcvDeviceData.SYS.meshNodal7 = MeshDataStruct.SendDeviceData.SYS.meshNodal7 = MeshDataStruct.RcvDeviceData.DataBuf[21];

                                //界面更新节点信息
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                                intent.putExtra("msg", "BoardCast_Mesh_Nodal_Message");
                                mContext.sendBroadcast(intent);
                            }
                        }
                    }
                } else if (MeshDataStruct.RcvDeviceData.ChannelID == 0x0c) {//获取用户场景
                    System.out.println("==BUG  MESH  返回的--用户场景");
                } else if (MeshDataStruct.RcvDeviceData.ChannelID == 0x0d) {
                    // Byte 10 tells the reply to a read (0xa2) from the reply to a write (0xa1). A
                    // read reply gives a 6-byte address at offset 11 and a big-endian version at
                    // 17..18; for example, 0x01, 0x0A is 266.
                    if (MeshDataStruct.RcvDeviceData.DataBuf[10] == 0xa2) {
                        System.out.println("==BUG  返回的--读取 蓝牙地址");

                        System.arraycopy(MeshDataStruct.RcvDeviceData.DataBuf, 11, firmwareUpdateAddress, 0, 6);
                        int version = MeshDataStruct.RcvDeviceData.DataBuf[17] * 256 + MeshDataStruct.RcvDeviceData.DataBuf[18];
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                        intent.putExtra("msg", "BoardCast_Mesh_Get_Firmware");
                        intent.putExtra("version", version);
                        mContext.sendBroadcast(intent);
                    } else if (MeshDataStruct.RcvDeviceData.DataBuf[10] == 0xa1) {
                        System.out.println("==BUG  返回的--写 开始OTA升级");
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                        intent.putExtra("msg", "BoardCast_Mesh_Firmware_Update");
                        mContext.sendBroadcast(intent);
                    }
                }
            }

            // Set for every 0x53 frame, whether or not a channel branch matched.
            MeshDataStruct.U0RcvFrameFlg = 1;
        } else if (MeshDataStruct.RcvDeviceData.FrameType == 0x52) {//错误指令
            MeshDataStruct.BTS_Again = true;
        } else if (MeshDataStruct.RcvDeviceData.FrameType == 0x51) {//正确指令
            MeshDataStruct.U0RcvFrameFlg = 1;
        }
    }

    //发送Mesh数据 收发数据进行对比 保持一致   需要再状态改变的时候进行传递
    public static void ComparedToSendData(boolean upToDevice) {
        // Compares the eight SYS state bytes of the Send and Rcv copies. On any difference it
        // copies Rcv into Send, so state edits must be made on the Rcv copy. When upToDevice is
        // set, it queues a channel 0x08 write with those bytes, unless tempNodePlayerKey is
        // pending, in which case the key packet goes instead. With upToDevice false, it only
        // synchronises the two copies.
        if (MeshDataStruct.SendDeviceData.SYS.meshNodal0 != MeshDataStruct.RcvDeviceData.SYS.meshNodal0
                || MeshDataStruct.SendDeviceData.SYS.meshNodal1 != MeshDataStruct.RcvDeviceData.SYS.meshNodal1
                || MeshDataStruct.SendDeviceData.SYS.meshNodal2 != MeshDataStruct.RcvDeviceData.SYS.meshNodal2
                || MeshDataStruct.SendDeviceData.SYS.meshNodal3 != MeshDataStruct.RcvDeviceData.SYS.meshNodal3
                || MeshDataStruct.SendDeviceData.SYS.meshNodal4 != MeshDataStruct.RcvDeviceData.SYS.meshNodal4
                || MeshDataStruct.SendDeviceData.SYS.meshNodal5 != MeshDataStruct.RcvDeviceData.SYS.meshNodal5
                || MeshDataStruct.SendDeviceData.SYS.meshNodal6 != MeshDataStruct.RcvDeviceData.SYS.meshNodal6
                || MeshDataStruct.SendDeviceData.SYS.meshNodal7 != MeshDataStruct.RcvDeviceData.SYS.meshNodal7) {
            System.out.println("==BUG  MESH  节点信息改变--对比");

            MeshDataStruct.SendDeviceData.SYS.meshNodal0 = MeshDataStruct.RcvDeviceData.SYS.meshNodal0;
            MeshDataStruct.SendDeviceData.SYS.meshNodal1 = MeshDataStruct.RcvDeviceData.SYS.meshNodal1;
            MeshDataStruct.SendDeviceData.SYS.meshNodal2 = MeshDataStruct.RcvDeviceData.SYS.meshNodal2;
            MeshDataStruct.SendDeviceData.SYS.meshNodal3 = MeshDataStruct.RcvDeviceData.SYS.meshNodal3;
            MeshDataStruct.SendDeviceData.SYS.meshNodal4 = MeshDataStruct.RcvDeviceData.SYS.meshNodal4;
            MeshDataStruct.SendDeviceData.SYS.meshNodal5 = MeshDataStruct.RcvDeviceData.SYS.meshNodal5;
            MeshDataStruct.SendDeviceData.SYS.meshNodal6 = MeshDataStruct.RcvDeviceData.SYS.meshNodal6;
            MeshDataStruct.SendDeviceData.SYS.meshNodal7 = MeshDataStruct.RcvDeviceData.SYS.meshNodal7;

            if (upToDevice) {
                MeshDataStruct.SendDeviceData.FrameType = 0xa1;//读写标志，161 = 写   162 = 读
                MeshDataStruct.SendDeviceData.DeviceID = 0x01;

                MeshDataStruct.SendDeviceData.UserID = 0;
                MeshDataStruct.SendDeviceData.DataType = 0x0b;
                MeshDataStruct.SendDeviceData.ChannelID = 0x08;
                MeshDataStruct.SendDeviceData.DataID = 0;
                MeshDataStruct.SendDeviceData.PCFadeInFadeOutFlg = 0;
                MeshDataStruct.SendDeviceData.PcCustom = 0;
                MeshDataStruct.SendDeviceData.DataLen = 12;

                MeshDataStruct.U0SendFrameFlg = 1;
                SendDataToMesh(false);
            }
        }
    }

    //发送Mesh数据   sendorinsert 为true发送  为false   存入
    public static void SendDataToMesh(boolean sendorinsert) {
        // Builds a frame of DataLen + 16 bytes. It has 4 header bytes, then frame type, device id,
        // user id, data type, channel, data id, a fixed 6, the custom byte and the length (low,
        // high). The payload starts at 14, the checksum sits at DataLen + 14 and the end byte 0xaa
        // at DataLen + 15. The 816-byte buffer limits DataLen to 800.
        int i;
        int sum;

        // Payload bytes not written by a channel branch go out as 0.
        byte[] data = new byte[816];

        Arrays.fill(data, (byte) 0);
        //帧头
        data[0] = (byte) (MeshDataStruct.HEAD_DATA & 0xff);
        data[1] = (byte) (MeshDataStruct.HEAD_DATA & 0xff);
        data[2] = (byte) (MeshDataStruct.HEAD_DATA & 0xff);
        data[3] = (byte) (0xee & 0xff);
        //帧类型
        data[4] = (byte) (MeshDataStruct.SendDeviceData.FrameType & 0xff);
        //设备ID
        data[5] = (byte) (MeshDataStruct.SendDeviceData.DeviceID & 0xff);
        //用户ID
        data[6] = (byte) (MeshDataStruct.SendDeviceData.UserID & 0xff);
        //BLE数据类型
        data[7] = (byte) (MeshDataStruct.SendDeviceData.DataType & 0xff);
        //频道ID
        data[8] = (byte) (MeshDataStruct.SendDeviceData.ChannelID & 0xff);
        //各数据段的用户ID
        data[9] = (byte) (MeshDataStruct.SendDeviceData.DataID & 0xff);
        //传输数据渐入淡出回复状态 固定为6
        data[10] = (byte) (6 & 0xff);
        //数据自定义填充
        data[11] = (byte) (MeshDataStruct.SendDeviceData.PcCustom & 0xff);
        //数据长度
        data[12] = (byte) (MeshDataStruct.SendDeviceData.DataLen & 0xff);
        // Length is little-endian: 34 gives 0x22, 0x00 and 300 gives 0x2C, 0x01.
        data[13] = (byte) ((MeshDataStruct.SendDeviceData.DataLen >> 8) & 0xff);
        //此处开始根据数据类型填充数据域

        //0x0b 数据类型
        if (MeshDataStruct.SendDeviceData.FrameType == 0xa1) {
            if (MeshDataStruct.SendDeviceData.DataType == 0x0b) {
                if (MeshDataStruct.SendDeviceData.ChannelID == 0x05) {//Mesh发送相应信息
                    System.out.println("==BUG  写MESH  用相关信息进行组网--填充数据");
                    for (i = 0; i < 32; i++) {
                        data[14 + i] = (byte) (tempNodeConnectMessage[i] & 0xff);
                    }
                    // The address follows the 32-byte message (bytes 14..45) at bytes 46..47, high
                    // byte first.
                    data[46] = (byte) ((tempNodeConnectWave >> 8) & 0xff);
                    data[47] = (byte) (tempNodeConnectWave & 0xff);
                } else if (MeshDataStruct.SendDeviceData.ChannelID == 0x06) {//Mesh删除节点
                    System.out.println("==BUG  写MESH  删除某个在线的组网--填充数据");
                    for (i = 0; i < 16; i++) {
                        data[14 + i] = (byte) (tempNodeDeleteUUID[i] & 0xff);
                    }

                    // If either of the first two UUID bytes is 0, a prefix is picked from the
                    // address. Addresses below 1792 (0x700) get 0x32, 0x12; for example 0x0010
                    // does, while 0x0705 (1797) gets 0x32, 0x10. These ranges match the starting
                    // addresses used by SettingWave.
                    if ((data[14] == 0) || (data[15] == 0)) {
                        if (tempNodeDeleteWave < 1792) {
                            data[14] = (byte) (0x32 & 0xff);
                            data[15] = (byte) (0x12 & 0xff);
                        } else {
                            data[14] = (byte) (0x32 & 0xff);
                            data[15] = (byte) (0x10 & 0xff);
                        }
                    }

                    data[30] = (byte) ((tempNodeDeleteWave >> 8) & 0xff);
                    data[31] = (byte) (tempNodeDeleteWave & 0xff);
                } else if (MeshDataStruct.SendDeviceData.ChannelID == 0x08) {//MESH控制节点UI
                    System.out.println("==BUG  写MESH  对已组网的节点操作--填充数据");
                    //节点地址
                    data[14] = (byte) ((tempNodeDeviceType >> 8) & 0xff);//占2个字节
                    data[15] = (byte) (tempNodeDeviceType & 0xff);//占2个字节
                    data[16] = (byte) ((tempNodeDeviceWave >> 8) & 0xff);//占2个字节
                    data[17] = (byte) (tempNodeDeviceWave & 0xff);//占2个字节

                    //节点发送的UI信息值
                    if (tempNodePlayerKey != -1) {
                        data[18] = (byte) (0x81 & 0xff);//占8个字节
                        data[19] = (byte) (tempNodePlayerKey & 0xff);//当前选择的键值
                        data[20] = (byte) (0 & 0xff);
                        data[21] = (byte) (0 & 0xff);
                        data[22] = (byte) (0 & 0xff);
                        data[23] = (byte) (0 & 0xff);
                        data[24] = (byte) (0 & 0xff);
                        data[25] = (byte) (0 & 0xff);

                        tempNodePlayerKey = -1;
                    } else {
                        data[18] = (byte) (MeshDataStruct.SendDeviceData.SYS.meshNodal0 & 0xff);
                        data[19] = (byte) (MeshDataStruct.SendDeviceData.SYS.meshNodal1 & 0xff);
                        data[20] = (byte) (MeshDataStruct.SendDeviceData.SYS.meshNodal2 & 0xff);
                        data[21] = (byte) (MeshDataStruct.SendDeviceData.SYS.meshNodal3 & 0xff);
                        data[22] = (byte) (MeshDataStruct.SendDeviceData.SYS.meshNodal4 & 0xff);
                        data[23] = (byte) (MeshDataStruct.SendDeviceData.SYS.meshNodal5 & 0xff);
                        data[24] = (byte) (MeshDataStruct.SendDeviceData.SYS.meshNodal6 & 0xff);
                        data[25] = (byte) (MeshDataStruct.SendDeviceData.SYS.meshNodal7 & 0xff);
                    }
                } else if (MeshDataStruct.SendDeviceData.ChannelID == 0x09) {
                    System.out.println("==BUG  写MESH  添加智能场景--填充数据");
                    // Serial byte 0 on an add; the serial the gateway assigns comes back in the
                    // 0x09 reply.
                    data[14] = (byte) 0x00;

                    // Each 12-byte entry is type (2), address (2) and eight order bytes,
                    // conditions first. The last entry ends at byte 16 + 12n, which is why the
                    // caller's length must be 3 + 12n.
                    int conditionSize = tempSmartScene.conditionList.size();
                    int actionSize = tempSmartScene.actionList.size();
                    data[15] = (byte) (conditionSize & 0xff);
                    data[16] = (byte) (actionSize & 0xff);

                    for (int i1 = 0; i1 < conditionSize; i1++) {
                        data[17 + (i1 * 12)] = (byte) ((tempSmartScene.conditionList.get(i1).meshDeviceType >> 8) & 0xff);//占2个字节
                        data[18 + (i1 * 12)] = (byte) (tempSmartScene.conditionList.get(i1).meshDeviceType & 0xff);//占2个字节

                        data[19 + (i1 * 12)] = (byte) ((tempSmartScene.conditionList.get(i1).meshWaveId >> 8) & 0xff);//占2个单播地址 此两个元素必须集合起来查看
                        data[20 + (i1 * 12)] = (byte) (tempSmartScene.conditionList.get(i1).meshWaveId & 0xff);//占2个字节

                        for (int j1 = 0; j1 < 8; j1++) {
                            data[21 + j1 + (i1 * 12)] = (byte) (tempSmartScene.conditionList.get(i1).orderArray[j1] & 0xff);
                        }
                    }

                    for (int i1 = 0; i1 < actionSize; i1++) {
                        data[17 + (conditionSize * 12) + (i1 * 12)] = (byte) ((tempSmartScene.actionList.get(i1).meshDeviceType >> 8) & 0xff);//占2个字节
                        data[18 + (conditionSize * 12) + (i1 * 12)] = (byte) (tempSmartScene.actionList.get(i1).meshDeviceType & 0xff);//占2个字节

                        data[19 + (conditionSize * 12) + (i1 * 12)] = (byte) ((tempSmartScene.actionList.get(i1).meshWaveId >> 8) & 0xff);//占2个单播地址 此两个元素必须集合起来查看
                        data[20 + (conditionSize * 12) + (i1 * 12)] = (byte) (tempSmartScene.actionList.get(i1).meshWaveId & 0xff);//占2个字节

                        for (int j1 = 0; j1 < 8; j1++) {
                            data[21 + j1 + (conditionSize * 12) + (i1 * 12)] = (byte) (tempSmartScene.actionList.get(i1).orderArray[j1] & 0xff);
                        }
                    }
                } else if (MeshDataStruct.SendDeviceData.ChannelID == 0x12) {
                    System.out.println("==BUG  写MESH  添加智能场景--填充数据");
                    // A save sends the scene's existing serial so the gateway updates that scene.
                    data[14] = (byte) (tempSmartScene.serialId & 0xff);

                    int conditionSize = tempSmartScene.conditionList.size();
                    int actionSize = tempSmartScene.actionList.size();
                    data[15] = (byte) (conditionSize & 0xff);
                    data[16] = (byte) (actionSize & 0xff);

                    for (int i1 = 0; i1 < conditionSize; i1++) {
                        data[17 + (i1 * 12)] = (byte) ((tempSmartScene.conditionList.get(i1).meshDeviceType >> 8) & 0xff);//占2个字节
                        data[18 + (i1 * 12)] = (byte) (tempSmartScene.conditionList.get(i1).meshDeviceType & 0xff);//占2个字节

                        data[19 + (i1 * 12)] = (byte) ((tempSmartScene.conditionList.get(i1).meshWaveId >> 8) & 0xff);//占2个单播地址 此两个元素必须集合起来查看
                        data[20 + (i1 * 12)] = (byte) (tempSmartScene.conditionList.get(i1).meshWaveId & 0xff);//占2个字节

                        for (int j1 = 0; j1 < 8; j1++) {
                            data[21 + j1 + (i1 * 12)] = (byte) (tempSmartScene.conditionList.get(i1).orderArray[j1] & 0xff);
                        }
                    }

                    for (int i1 = 0; i1 < actionSize; i1++) {
                        data[17 + (conditionSize * 12) + (i1 * 12)] = (byte) ((tempSmartScene.actionList.get(i1).meshDeviceType >> 8) & 0xff);//占2个字节
                        data[18 + (conditionSize * 12) + (i1 * 12)] = (byte) (tempSmartScene.actionList.get(i1).meshDeviceType & 0xff);//占2个字节

                        data[19 + (conditionSize * 12) + (i1 * 12)] = (byte) ((tempSmartScene.actionList.get(i1).meshWaveId >> 8) & 0xff);//占2个单播地址 此两个元素必须集合起来查看
                        data[20 + (conditionSize * 12) + (i1 * 12)] = (byte) (tempSmartScene.actionList.get(i1).meshWaveId & 0xff);//占2个字节

                        for (int j1 = 0; j1 < 8; j1++) {
                            data[21 + j1 + (conditionSize * 12) + (i1 * 12)] = (byte) (tempSmartScene.actionList.get(i1).orderArray[j1] & 0xff);
                        }
                    }
                } else if (MeshDataStruct.SendDeviceData.ChannelID == 0x0a) {
                    System.out.println("==BUG  写MESH  删除智能场景");
                    data[14] = (byte) (meshSmartSceneList.get(tempSmartSceneDeletePosition).serialId & 0xff);
                } else if (MeshDataStruct.SendDeviceData.ChannelID == 0x0b) {
                    System.out.println("==BUG  写MESH  开启关闭智能场景");
                    data[14] = (byte) (meshSmartSceneList.get(tempSmartSceneLivePosition).serialId & 0xff);
                    // Sends the inverse of the stored state: goLive 1 is sent as 0, and any other
                    // value as 1.
                    data[15] = (byte) ((meshSmartSceneList.get(tempSmartSceneLivePosition).goLive == 1 ? 0x00 : 0x01) & 0xff);
                } else if (MeshDataStruct.SendDeviceData.ChannelID == 0x0d) {
                    // Five payload bytes: type and address big-endian, then 0. The channel 0x0d
                    // read uses the same layout.
                    data[14] = (byte) ((tempFirmwareUpdateType >> 8) & 0xff);//占2个字节
                    data[15] = (byte) (tempFirmwareUpdateType & 0xff);//占2个字节

                    data[16] = (byte) ((tempFirmwareUpdateWave >> 8) & 0xff);//占2个字节
                    data[17] = (byte) (tempFirmwareUpdateWave & 0xff);//占2个字节

                    data[18] = (byte) (0x00 & 0xff);
                } else if (MeshDataStruct.SendDeviceData.ChannelID == 0x0e) {
                    System.out.println("==BUG  写MESH  网关密码");
                    for (i = 0; i < 6; i++) {
                        data[14 + i] = (byte) (meshGatewayPassword[i] & 0xff);
                    }
                } else if (MeshDataStruct.SendDeviceData.ChannelID == 0xff) {//Test
                    data[14] = (byte) (tempMeshTestKey & 0xff);
                } else if (MeshDataStruct.SendDeviceData.ChannelID == 0x16) {
                    System.out.println("==BUG  写MESH  回复当前时间--填充数据");
                    // Six values in the order year (two digits), month, day, hour, minute, second,
                    // each sent as one byte.
                    int[] times = MeshUtils.getCurrentTimeArray();
                    for (i = 0; i < times.length; i++) {
                        data[14 + i] = (byte) (times[i] & 0xff);
                    }
                }
            }
        } else if (MeshDataStruct.SendDeviceData.FrameType == 0xa2) {
            if (MeshDataStruct.SendDeviceData.DataType == 0x0b) {
                if (MeshDataStruct.SendDeviceData.ChannelID == 0x04) {
                    System.out.println("==BUG  读MESH  UUID相关信息获取--填充数据");
                    for (i = 0; i < 16; i++) {
                        data[14 + i] = (byte) (tempNodeConnectUUID[i] & 0xff);
                    }
                } else if (MeshDataStruct.SendDeviceData.ChannelID == 0x07) {
                    System.out.println("==BUG  读MESH  刷新节点搜索--填充数据");
                    // The clear request is sent once and then isClearNodeSearch is reset, so later
                    // refresh reads send 0.
                    int clearId = isClearNodeSearch ? 1 : 0;
                    data[14] = (byte) (clearId & 0xff);
                    if (clearId == 1) {
                        isClearNodeSearch = false;
                    }
                } else if (MeshDataStruct.SendDeviceData.ChannelID == 0x08) {
                    System.out.println("==BUG  读MESH  已组网的节点灯泡--填充数据");
                    data[14] = (byte) ((tempNodeDeviceType >> 8) & 0xff);//占2个字节
                    data[15] = (byte) (tempNodeDeviceType & 0xff);//占2个字节
                    data[16] = (byte) ((tempNodeDeviceWave >> 8) & 0xff);//占2个字节
                    data[17] = (byte) (tempNodeDeviceWave & 0xff);//占2个字节
                } else if (MeshDataStruct.SendDeviceData.ChannelID == 0x09) {
                    System.out.println("==BUG  读MESH  命令记录读取--填充数据");
                    data[14] = (byte) (readSmartSceneSerial & 0xff);
                } else if (MeshDataStruct.SendDeviceData.ChannelID == 0x0d) {
                    System.out.println("==BUG  读MESH  固件版本及蓝牙地址--填充数据");
                    data[14] = (byte) ((tempFirmwareUpdateType >> 8) & 0xff);//占2个字节
                    data[15] = (byte) (tempFirmwareUpdateType & 0xff);//占2个字节

                    data[16] = (byte) ((tempFirmwareUpdateWave >> 8) & 0xff);//占2个字节
                    data[17] = (byte) (tempFirmwareUpdateWave & 0xff);//占2个字节

                    data[18] = (byte) (0x00 & 0xff);
                }
            }
        }

        //校验值
        sum = data[4];
        // The XOR starts at data[4] and runs to data[DataLen+13]. Bytes are sign-extended as ints,
        // but only the low 8 bits are stored. For DataLen 0, data[4..13] are XORed, the checksum
        // goes in data[14] and the end byte in data[15], giving 16 bytes.
        for (i = 0; i < MeshDataStruct.SendDeviceData.DataLen + 9; i++) {
            sum ^= data[5 + i];
        }
        data[MeshDataStruct.SendDeviceData.DataLen + 16 - 2] = (byte) sum;
        //帧尾
        data[MeshDataStruct.SendDeviceData.DataLen + 16 - 1] = (byte) 0xaa;

        // true sends DataLen + 16 bytes straight away. false, which every caller in this class
        // passes, queues a copy trimmed to that length in SendbufferList.
        if (sendorinsert) {
            ServiceOfCom.SPP_LESendPack(data, MeshDataStruct.SendDeviceData.DataLen + 16);//发送的内容从帧头开始，大小为数据长度+16
        } else {
            try {
                byte[] Usdata = new byte[MeshDataStruct.SendDeviceData.DataLen + 16];
                System.arraycopy(data, 0, Usdata, 0, MeshDataStruct.SendDeviceData.DataLen + 16);
                MeshDefine.SendbufferList.add(Usdata);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    //二进制读取
    public static int[] binaryToDecimal(int decimal) {
        // Returns the low 16 bits of the argument, one per element, with bit i at index i (least
        // significant first). For 6 the array starts 0, 1, 1 and the rest are 0; higher bits are
        // dropped.
        int[] binary = new int[16]; // 使用16位数组表示低16位的二进制数

        for (int i = 15; i >= 0; i--) {
            binary[i] = (decimal >>> i) & 1;
        }

        return binary;
    }

    //数组读取
    public static String arrayTo0x16String(int[] intArray) {
        // Writes each element as two uppercase hex digits, so {1, 171} gives "01AB". Values above
        // 255 produce more than two digits and no longer split back into the same elements.
        StringBuilder sb = new StringBuilder();
        for (int intValue : intArray) {
            String hexString = String.format("%02X", intValue);
            sb.append(hexString);
        }
        return sb.toString();
    }

    //UUID读取   6个
    public static int[] ox16StringToArray6(String hexString) {
        // Parses two hex characters per element into a 6-element array. It expects an even number
        // of digits, at most 12; shorter input leaves the remaining elements 0.
        int[] intArray = new int[6];
        for (int i = 0; i < hexString.length(); i += 2) {
            String tempHexString = hexString.substring(i, i + 2);
            intArray[i / 2] = Integer.parseInt(tempHexString, 16);
        }

        return intArray;
    }

    //UUID读取   16个
    public static int[] ox16StringToArray16(String hexString) {
        // Inverse of arrayTo0x16String for stored 16-byte UUIDs: "01AB" gives 1, 171, followed by
        // 14 zeros. It expects an even number of hex digits, at most 32.
        int[] intArray = new int[16];
        for (int i = 0; i < hexString.length(); i += 2) {
            String tempHexString = hexString.substring(i, i + 2);
            intArray[i / 2] = Integer.parseInt(tempHexString, 16);
        }

        return intArray;
    }

    //格式化时间yyyy-MM-dd HH:mm:ss.SSS
    public static String getCurrentTime() {
        // Local time with milliseconds, used as the first field of every mListSignal entry; a new
        // formatter is created on each call.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String timeString = timeFormat.format(new Date(System.currentTimeMillis()));
        return timeString;
    }

    //格式化时间为array
    public static int[] getCurrentTimeArray() {
        // Skips the century digits and maps string positions 2, 4, …, 12 to indices 0..5. For
        // example, i = 2 fills times[0] (two-digit year) and i = 12 fills times[5] (seconds).
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeString = dateFormat.format(new Date(System.currentTimeMillis()));
        int[] times = new int[6];
        for (int i = 2; i < 14; ) {
            times[1 + (i / 2) - 2] = Integer.parseInt(timeString.substring(i, i + 2));
            i += 2;
        }

        System.out.println("==BUG  getCurrentTimeArray--->" + Arrays.toString(times));
        return times;
    }

    //时间补零操作
    public static String timerFormatString(int hours, int minutes) {
        // Pads each value below 10 with a leading zero: (7, 5) gives "07:05" and (12, 30) gives
        // "12:30".
        String hourStr = String.valueOf(hours);
        String minStr = String.valueOf(minutes);

        if (hours < 10) {
            hourStr = "0" + hourStr;
        }

        if (minutes < 10) {
            minStr = "0" + minStr;
        }

        return hourStr + ":" + minStr;
    }

    //组网时根据当前的CAN与MESH列表分配单播地址：
    //UUID已存在于列表中则沿用其waveID，否则取列表最后一个waveID+1，超出范围则从起始值开始找一个未使用的waveID
    public static int SettingWave() {//通过组网的地址分配单播地址
        // Picks the address for tempNodeConnectUUID. A UUID already stored reuses its address (the
        // last match wins). Otherwise the address is the list's last entry plus one, while that
        // entry is below the range limit (0xFFFE for the 0x32, 0x10 prefix, 0x6FE for 0x32, 0x12).
        // Past the limit, it scans upward from the start value (0x700 or 0x005) for the first
        // address not in meshConnectedNodeList. An empty list gives the start value, and other
        // prefixes give 0.
        int key = 0;
        if (tempNodeConnectUUID[0] == 0x32 && tempNodeConnectUUID[1] == 0x10) {//这是CAN
            if (mSystemGatewayDetail.canList.size() != 0) {
                int canSubscript = -1;
                for (int i = 0; i < mSystemGatewayDetail.canList.size(); i++) {
                    int[] bean32UUID = MeshUtils.ox16StringToArray16(mSystemGatewayDetail.canList.get(i).getUuid());
                    if (Arrays.equals(tempNodeConnectUUID, bean32UUID)) {//判断列表中是否有当前传输过来的UUID，如果有，则获得subscript用于取waveID
                        canSubscript = i;
                    }
                }

                if (canSubscript > -1) {//证明能在列表里面找到
                    key = mSystemGatewayDetail.canList.get(canSubscript).getWaveId();
                } else {//在列表里面找不到
                    // Uses the list's last element, not its highest address. A meshList ending at
                    // 0x010 yields 0x011.
                    if (mSystemGatewayDetail.canList.get(mSystemGatewayDetail.canList.size() - 1).getWaveId() < 0xFFFE) {
                        key = mSystemGatewayDetail.canList.get(mSystemGatewayDetail.canList.size() - 1).getWaveId() + 1;
                    } else {//wave有可能分配重复的，需要根据已组网的waveId集合来判断
                        key = 0x700;
                        while (true) {
                            // The list is rebuilt on every step of the scan and holds the
                            // addresses of all connected nodes, of both prefixes.
                            List<Integer> currentMeshNodeWave = currentMeshNodeCanList();//下一个没有使用的值
                            if (currentMeshNodeWave.contains(key)) {
                                key++;
                            } else {
                                break;
                            }
                        }
                    }
                }
            } else {
                key = 0x700;
            }
        } else if (tempNodeConnectUUID[0] == 0x32 && tempNodeConnectUUID[1] == 0x12) {//这是MESH
            if (mSystemGatewayDetail.meshList.size() == 0) {
                key = 0x005;
            } else {
                int meshSubscript = -1;
                for (int i = 0; i < mSystemGatewayDetail.meshList.size(); i++) {
                    int[] bean32UUID = MeshUtils.ox16StringToArray16(mSystemGatewayDetail.meshList.get(i).getUuid());
                    if (Arrays.equals(tempNodeConnectUUID, bean32UUID)) {
                        meshSubscript = i;
                    }
                }

                if (meshSubscript > -1) {//证明能在列表里面找到
                    key = mSystemGatewayDetail.meshList.get(meshSubscript).getWaveId();
                } else {
                    if (mSystemGatewayDetail.meshList.get(mSystemGatewayDetail.meshList.size() - 1).getWaveId() < 0x6FE) {
                        key = mSystemGatewayDetail.meshList.get(mSystemGatewayDetail.meshList.size() - 1).getWaveId() + 1;
                    } else {
                        key = 0x005;
                        while (true) {
                            List<Integer> currentMeshNodeWave = currentMeshNodeCanList();//下一个还没有使用的值
                            if (currentMeshNodeWave.contains(key)) {
                                key++;
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
        }

        return key;
    }

    //通过当前网关的单播地址获取当前地址的UUID
    public static int[] returnUUID(int returnWaveId) {
        // Searches canList and then meshList for the address, with no early exit, so a meshList
        // match overrides a canList match. No match returns a fresh 16-element array.
        int[] returnUUID = new int[16];

        if (mSystemGatewayDetail.canList.size() > 0) {
            for (int i = 0; i < mSystemGatewayDetail.canList.size(); i++) {
                if (mSystemGatewayDetail.canList.get(i).waveId == returnWaveId) {
                    returnUUID = ox16StringToArray16(mSystemGatewayDetail.canList.get(i).getUuid());
                }
            }
        }

        if (mSystemGatewayDetail.meshList.size() > 0) {
            for (int i = 0; i < mSystemGatewayDetail.meshList.size(); i++) {
                if (mSystemGatewayDetail.meshList.get(i).waveId == returnWaveId) {
                    returnUUID = ox16StringToArray16(mSystemGatewayDetail.meshList.get(i).getUuid());
                }
            }
        }

        return returnUUID;
    }

    //通过当前网关的序列号获取当前序列号的所有关联名字
    public static String returnSceneName(int returnSerialId) {
        // Returns the stored name of the last scenesList entry with this serial, or "" if there is
        // none.
        String sceneName = "";

        if (mSystemGatewayDetail.scenesList.size() > 0) {
            for (int i = 0; i < mSystemGatewayDetail.scenesList.size(); i++) {
                if (mSystemGatewayDetail.scenesList.get(i).serialId == returnSerialId) {
                    sceneName = mSystemGatewayDetail.scenesList.get(i).name;
                }
            }
        }

        return sceneName;
    }

    /**
     * Updates the name of the last entry with this serial, or appends a new entry. It then saves
     * the whole gateway detail to Hawk under the current key.
     */
    public static void putMeshHawkScenesList(int serialId, String sceneName) {
        //状态保存
        int openSerialBoolean = -1;
        for (int i = 0; i < mSystemGatewayDetail.scenesList.size(); i++) {
            if (mSystemGatewayDetail.scenesList.get(i).serialId == serialId) {
                openSerialBoolean = i;
            }
        }

        if (openSerialBoolean == -1) {
            SystemGatewayBean.SerialMatchBean scenesMatch = new SystemGatewayBean.SerialMatchBean();
            scenesMatch.setSerialId(serialId);
            scenesMatch.setName(sceneName);
            mSystemGatewayDetail.scenesList.add(scenesMatch);
        } else {
            mSystemGatewayDetail.scenesList.get(openSerialBoolean).setName(sceneName);
        }

        mMeshHawk.hawkSystemGatewayDetail = mSystemGatewayDetail;
        Hawk.put(Key_Hawk_Mesh, mMeshHawk);
    }

    //通过当前智能场景的序列号获取关联名字
    public static String returnSmartName(int returnSerialId) {
        // Unlike returnSceneName, this reads the live meshSmartSceneList and returns the first
        // match, or "" if there is none.
        if (meshSmartSceneList.size() > 0) {
            for (int i = 0; i < meshSmartSceneList.size(); i++) {
                if (meshSmartSceneList.get(i).serialId == returnSerialId) {
                    return meshSmartSceneList.get(i).scenesName;
                }
            }
        }

        return "";
    }

    //判断从offset开始的count组、每组stride个数据是否都在接收缓存之内
    private static boolean frameFits(int offset, int count, int stride) {
        // The count is widened to long so a large count times stride cannot overflow, and negative
        // counts fail. For offset 11, count 3 and stride 6, the check is 29 <= DataBuf.length.
        return count >= 0 && offset + (long) count * stride <= MeshDataStruct.RcvDeviceData.DataBuf.length;
    }

    //获取到当前已组网CAN的数量
    public static int currentMeshCanSize() {
        // Counts connected nodes whose UUID starts 0x32, 0x10.
        int canSize = 0;

        if (meshConnectedNodeList.size() > 0) {
            for (int i = 0; i < meshConnectedNodeList.size(); i++) {
                if (meshConnectedNodeList.get(i).meshUUID[0] == 0x32 && meshConnectedNodeList.get(i).meshUUID[1] == 0x10) {
                    canSize++;
                }
            }
        }

        return canSize;
    }

    //获取到当前已组网MESH的数量
    public static int currentMeshNodeSize() {
        // Counts connected nodes whose UUID starts 0x32, 0x12.
        int canSize = 0;

        if (meshConnectedNodeList.size() > 0) {
            for (int i = 0; i < meshConnectedNodeList.size(); i++) {
                if (meshConnectedNodeList.get(i).meshUUID[0] == 0x32 && meshConnectedNodeList.get(i).meshUUID[1] == 0x12) {
                    canSize++;
                }
            }
        }

        return canSize;
    }

    //获取到当前已组网节点的单播地址列表
    public static List<Integer> currentMeshNodeCanList() {
        // Collects the addresses of every node in meshConnectedNodeList, whatever their prefix.
        // SettingWave uses them to avoid reusing an address.
        List<Integer> waveIdList = new ArrayList<>();

        if (meshConnectedNodeList.size() > 0) {
            for (int i = 0; i < meshConnectedNodeList.size(); i++) {
                waveIdList.add(meshConnectedNodeList.get(i).meshWaveId);
            }
        }

        return waveIdList;
    }

}
