/*
 * Parses binary replies from a connected device that describe attached USB disks and their music
 * folders, and keeps a catalogue of them in a MusicHawk saved through Hawk under "Key_Hawk_UDisk".
 * receviceUDiskList reads a disk summary from DataStruct.RcvDeviceData.DataBuf, matches each disk
 * to stored entries by total size and remaining-capacity bytes, and saves the merged list.
 * receviceMusicList reads one batch of folder and song names for the disk chosen by
 * mRequestUSBIndex, merges it into that disk, saves, and calls getMusicPackage. getMusicPackage
 * picks the next disk to fetch, or reports the current one as finished or paused, and tells the UI
 * by broadcast. mUIMusicHawk is loaded from storage only in receviceUDiskList, so until that runs
 * the other methods work on the object created at class load.
 */
package com.vellavio.music.chs.bluetooth;

import android.content.Context;
import android.content.Intent;

import com.vellavio.music.chs.bluetooth.bean.udiskmusic.DirList;
import com.vellavio.music.chs.bluetooth.bean.udiskmusic.MusicHawk;
import com.vellavio.music.chs.bluetooth.bean.udiskmusic.MusicList;
import com.vellavio.music.chs.bluetooth.bean.udiskmusic.UsbListData;
import com.ap.mt.m08.datastruct.DataStruct;
import com.orhanobut.hawk.Hawk;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static helper holding the U-disk sync state; every method reads and writes the shared static
 * fields below, so calls are expected to come from one thread in receive order.
 */
public class UDiskMusicUtil {
    /**
     * Values placed in the "msg" extra of the CHS_Broad_FLASHUI broadcast so the receiver can tell
     * which kind of U-disk update happened.
     */
    public static final String BoardCast_FlashUI_UDisk_New = "BoardCast_FlashUI_UDisk_New";
    public static final String BoardCast_FlashUI_UDisk_PauseData_New = "BoardCast_FlashUI_UDisk_PauseData_New";
    public static final String BoardCast_FlashUI_UDisk_SyncDataProgress_New = "BoardCast_FlashUI_UDisk_SyncDataProgress_New";
    public static final String BoardCast_FlashUI_ConnectStateOFMsg = "BoardCast_FlashUI_ConnectStateOFMsg";
    /**
     * In-memory copy of the persisted catalogue; each method that changes it writes it back with
     * Hawk.put under "Key_Hawk_UDisk".
     */
    public static MusicHawk mUIMusicHawk = new MusicHawk();
    public static int mRequestUSBIndex = -1; // 当前请求sdk拉取数据的usb标识
    public static int mRequestCurIndex = -1; // 当前已拉取数据的位置
    public static int mRequestCurTotal = -1; // 当前要拉取数据的位置
    /**
     * Index into mUIMusicHawk's USB list, not a device USB index; receviceUDiskList recomputes it
     * after the list is rebuilt, because entries can move.
     */
    public static int mRequestUSBPosition = -1; // 当前请求db拉取数据的usb标识
    /**
     * Used to find the disk being synced again after a new disk list arrives, since list positions
     * and USB indexes can change between replies.
     */
    public static long mRequestUSBTotalSizes = -1; // 当前同步的usb总容量标识
    public static boolean mRequestUSBSyncOneKey = false; // 一键同步还是单个同步
    public static boolean mUDiskSynchronization = false; // true 在同步，false 不在同步 默认为false
    public static boolean mBoolCurrentOutTimeUDisk = false; // true add为超时，false add为没超时 默认为false
    
    
    /**
     * Rebuilds the stored disk list from a summary reply of dataLen bytes in DataBuf, then saves
     * it and broadcasts BoardCast_FlashUI_UDisk_New; with a zero or negative disk count it only
     * records zero disks.
     */
    public static void receviceUDiskList(int dataLen, Context context) {
        // Clamped to one below the buffer length because the scan below reads DataBuf[i + 1].
        dataLen = Math.min(dataLen, DataStruct.RcvDeviceData.DataBuf.length - 1);
        List<Integer> intUDiskWrapList = new ArrayList<>(); // 每个wrap包尾的位置
        final int bytUDiskSize = DataStruct.RcvDeviceData.DataBuf[0]; // 获取到U盘总共
        System.out.println("==BUG 设备回的数据  所有USB总数--->" + bytUDiskSize);
        if (bytUDiskSize > 0) { // udisk为0,只是查询结果，没有udiskwrap包
            for (int i = 0; i < dataLen; i++) { // 遍历找出每段udiskwrap包最后的位置
                // Records the index of each 0x0D of a 0x0D 0x0A pair; each such index ends one
                // disk record's name.
                if ((DataStruct.RcvDeviceData.DataBuf[i] == 0x0D) && (DataStruct.RcvDeviceData.DataBuf[i + 1] == 0x0A)) {
                    intUDiskWrapList.add(i);
                }
            }
            // The final record has no terminator, so the reply length serves as its end; this also
            // keeps the list non-empty, which makes the size check below always pass.
            intUDiskWrapList.add(dataLen); // 把最后一段udiskwrap包的最后结束位置加入List
            System.out.println("==BUG 设备回的数据  intUDiskWrapList.size()--->" + intUDiskWrapList.size());
            if (intUDiskWrapList.size() > 0) {
                // Starts from the saved catalogue, so data already synced for known disks can be
                // carried over.
                MusicHawk museUDiskHawk = Hawk.get("Key_Hawk_UDisk");
                if(museUDiskHawk==null){
                    museUDiskHawk = new MusicHawk();
                }
                mUIMusicHawk = museUDiskHawk;
                final int DECIMAL = 256; // 高字节乘数
                final int LONG_LENGTH = 8; // long 8位
                // Layout of one record: 1 byte USB index, 2 bytes song count, 8 bytes total size,
                // 16 bytes remaining capacity (27 fixed bytes), then the name. The reply header
                // adds the disk-count byte at 0, so the first name starts at 1 + 27 = 28.
                final int HEADERFIXSIZE = 28; // 头部固定长度28
                final int EACHWRAPFIXSIZE = 27; // 每个U盘包wrap固定长度27
                for (int i = 0; i < intUDiskWrapList.size(); i++) {
                    final int intStartIndex; // 当次循环wrap包开始位置标识
                    if(i==0){
                        intStartIndex = HEADERFIXSIZE;                         // 从头部固定包的结尾开始解析
                    }else{
                        // Example: if the first name ends with 0x0D at 40, the next record's fixed
                        // part starts at 42 after the pair, and its name at 42 + 27 = 69.
                        intStartIndex = (intUDiskWrapList.get(i-1)+2)+EACHWRAPFIXSIZE; // 从每个wrap包的结尾开始解析  加2是把换行的2个字节加上去
                    }
                    // A start past the record end means the reply holds no further full record, so
                    // parsing stops; later records are not read.
                    if (intStartIndex > intUDiskWrapList.get(i)) {
                        break;
                    }
                    // Fields are found backwards from the name start; for the first record (start
                    // 28) remaining capacity is at 12..27, total size at 4..11, song count at 2..3
                    // and USB index at 1.
                    final int intRemainStart_sizes = intStartIndex-16; // 剩余容量的开始标志
                    final int intTotal_sizesStart = intRemainStart_sizes-8; // 总容量的开始标志
                    final int intTotalsongsStart = intTotal_sizesStart-2; // 总歌曲数的开使标志
                    final int intUSBIndexStart = intTotalsongsStart-1; // 排序数的开始标志
                    final int intUSBIndex =  DataStruct.RcvDeviceData.DataBuf[intUSBIndexStart]; // U盘USB
                    System.out.println("==BUG 设备回的数据  U盘USB索引ID--->"+intUSBIndex);
                    // Song count is low byte first: bytes 0x10 and 0x02 give 16 + 2 * 256 = 528.
                    final int intTotalsongs =  DataStruct.RcvDeviceData.DataBuf[intTotalsongsStart]+DataStruct.RcvDeviceData.DataBuf[intTotalsongsStart+1]*DECIMAL; // U盘所有歌曲总数
                    System.out.println("==BUG 设备回的数据  U盘所有歌曲总数--->"+intTotalsongs);
                    final byte[] lonTotal_sizesByte = new byte[LONG_LENGTH]; // 盘总容量
                    for (int j = 0; j < LONG_LENGTH; j++) {
                        // The size bytes arrive low byte first, so they are copied in reverse to
                        // suit the big-endian read in bytesToLong; bytes 0x00 0x10 0 0 0 0 0 0
                        // give 4096.
                        lonTotal_sizesByte[j] = (byte) DataStruct.RcvDeviceData.DataBuf[intTotal_sizesStart + (LONG_LENGTH - 1 - j)];
                    }
                    final long lonTotal_sizes = bytesToLong(lonTotal_sizesByte); // U盘总容量
                    System.out.println("==BUG 设备回的数据  U盘总容量--->"+lonTotal_sizes);
                    final int[] intRemain_sizes = new int[16]; // 剩余容量数组
                    // Same remaining-capacity bytes as a concatenated decimal string, stored as
                    // the entry's hash name.
                    String remainList = "";
                    for (int j = 0; j < 16; j++) {
                        System.out.println("==BUG 设备回的数据  u盘剩余容量数组--->"+j+" = "+DataStruct.RcvDeviceData.DataBuf[intRemainStart_sizes+j]);
                        intRemain_sizes[j] = DataStruct.RcvDeviceData.DataBuf[intRemainStart_sizes+j];
                        remainList+=DataStruct.RcvDeviceData.DataBuf[intRemainStart_sizes+j];
                    }
                    StringBuilder strHex = new StringBuilder(); // 取一个字符串和每个segment包里的名字长度
                    // Name bytes run from the name start up to, but not including, the 0x0D
                    // terminator; they pass through hex text and are decoded as UTF-8 by
                    // getListName.
                    for (int j = intStartIndex; j < intUDiskWrapList.get(i); j++) {
                        strHex.append(intToHex(DataStruct.RcvDeviceData.DataBuf[j]));
                    }
                    final String strUDiskName = getListName(strHex.toString()); // U盘名称
                    System.out.println("==BUG 设备回的数据  U盘名称--->"+strUDiskName);
                    UsbListData  musicUdiskBean= new UsbListData();
                    musicUdiskBean.setUSBIndex(intUSBIndex);
                    musicUdiskBean.setTotalsongs(intTotalsongs); // 歌曲总数
                    musicUdiskBean.setTotal_sizes(lonTotal_sizes); // 存储容量参数
                    musicUdiskBean.setRemainHash(intRemain_sizes); // 剩余容量存储hash，当总数与总存储量相同时，判断hash是否相同
                    musicUdiskBean.setHashName(remainList);
                    musicUdiskBean.setDisk_name(strUDiskName);
                    System.out.println("==BUG 设备回的数据  数据库mUIMusicHawk  UdiskList--->"+mUIMusicHawk.getUsbListData().size());
                    List<UsbListData> musicUdiskBeanList = mUIMusicHawk.getUsbListData();
                    if (musicUdiskBeanList.size()>0 ){
                        // 1.先找到是否有和总容量一模一样的存在
                        boolean boolIsExist = false; // 默认给个没找到
                        int intCurrrntPosition = -1;
                        // Finds a stored disk with the same total size; the loop does not stop, so
                        // when several match, the last one is used.
                        for (int j = 0; j < mUIMusicHawk.getUsbListData().size(); j++) {
                            if (lonTotal_sizes ==  musicUdiskBeanList.get(j).getTotal_sizes()){
                                intCurrrntPosition = j;
                                boolIsExist = true;
                            }
                        }
                        if (boolIsExist){
                            // 同容量的存在，判断remain_sizes是否相同
                            if (Arrays.equals(intRemain_sizes, musicUdiskBeanList.get(intCurrrntPosition).getRemainHash())){
                                // remain_sizes相同，当前的USBIndex替换
                                musicUdiskBean.setDirList(musicUdiskBeanList.get(intCurrrntPosition).getDirList());
                                // Same size and same remaining bytes are treated as the same disk,
                                // so its folders, read position and paused flag carry over to the
                                // fresh record with the new USB index.
                                musicUdiskBean.setIsReadedIndex(musicUdiskBeanList.get(intCurrrntPosition).getIsReadedIndex());
                                musicUdiskBean.setHavePaused(musicUdiskBeanList.get(intCurrrntPosition).isHavePaused());
                                // The old entry is removed before inserting so each disk appears
                                // once; the insert puts the disk at its reply position i, capped
                                // by Math.min to the list size so add never throws.
                                musicUdiskBeanList.remove(intCurrrntPosition);
                                musicUdiskBeanList.add(Math.min(i, musicUdiskBeanList.size()),musicUdiskBean);
                                System.out.println("==BUG 设备回的数据  数据库musicUdiskBeanList--->相同的U盘");
                            }else{
                                // Same size but different remaining bytes: the old entry is
                                // replaced by the fresh record, which starts with no folders or
                                // read position of its own.
                                musicUdiskBeanList.remove(intCurrrntPosition);
                                musicUdiskBeanList.add(Math.min(i, musicUdiskBeanList.size()),musicUdiskBean);
                                System.out.println("==BUG 设备回的数据  数据库musicUdiskBeanList--->remain_sizes不相同");
                            }
                        }else{
                            // 无存在，直接添加进去
                            musicUdiskBeanList.add(Math.min(i, musicUdiskBeanList.size()),musicUdiskBean);
                            // Stored entries not matched by any record stay in the list; only the
                            // first totalUSB entries are treated as attached elsewhere.
                            System.out.println("==BUG 设备回的数据  数据库musicUdiskBeanList--->没有相同的U盘  直接添加");
                        }
                    }else{
                        // First save or empty catalogue: records are appended in reply order.
                        musicUdiskBeanList.add(Math.min(i, musicUdiskBeanList.size()),musicUdiskBean);
                        System.out.println("==BUG 设备回的数据  数据库musicUdiskBeanList--->size==0  直接添加");
                    }
                    mUIMusicHawk.setUsbListData(musicUdiskBeanList);
                }
                System.out.println("==BUG  mRequestUSBTotalSizes  "+mRequestUSBTotalSizes);
                System.out.println("==BUG  mUDiskSynchronization  "+mUDiskSynchronization);
                // While a sync is running, finds the disk being synced again by its total size
                // among the attached entries, since its list position may have changed.
                if (mUDiskSynchronization&&mRequestUSBTotalSizes!=-1){
                    List<UsbListData> musicUdiskBeanList = mUIMusicHawk.getUsbListData();
                    if (musicUdiskBeanList.size()>0){
                        mRequestUSBPosition = -1;
                        // Limited to the first bytUDiskSize entries, the disks just reported; the
                        // last size match wins.
                        for (int j = 0; j < bytUDiskSize && j < musicUdiskBeanList.size(); j++) {
                            if (mRequestUSBTotalSizes ==  musicUdiskBeanList.get(j).getTotal_sizes()){
                                mRequestUSBPosition = j;
                            }
                        }
                        // The synced disk is no longer attached, so the sync state is cleared.
                        if (mRequestUSBPosition == -1) {
                            mRequestUSBTotalSizes = -1; // 重置一下mRequestUSBTotalSizes
                            mUDiskSynchronization = false;
                        }
                    }

                }
                // totalUSB tells the other methods how many leading list entries are live.
                mUIMusicHawk.setTotalUSB(bytUDiskSize); // 更新总数
                Hawk.put("Key_Hawk_UDisk", mUIMusicHawk); // 把最新的更新到数据库
                Intent intent = new Intent();
                intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                intent.putExtra("msg", BoardCast_FlashUI_UDisk_New);
                context.sendBroadcast(intent);
            }
        } else {
            // No disks: only the count is zeroed and saved, the stored entries stay, and no UI
            // broadcast is sent.
            mUIMusicHawk.setTotalUSB(0);
            Hawk.put("Key_Hawk_UDisk", mUIMusicHawk); // 把最新的更新到数据库
        }
    }
    
    /**
     * Reads the 8 bytes as a big-endian long, ByteBuffer's default order; an array of fewer than 8
     * bytes makes getLong throw, and more than 8 makes put throw.
     */
    public static long bytesToLong(byte[] bytes) { // 字节数组转换成long
        // Example: bytes 00 00 00 00 00 00 10 00 give 4096.
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.put(bytes);
        ((Buffer) buffer).flip();
        // flip above resets the position to 0 so getLong reads the bytes just written.
        return buffer.getLong();
    }
    
    /**
     * Merges one batch of folder and song names for the disk with USB index mRequestUSBIndex,
     * saves it, then calls getMusicPackage to request the next batch or report the end.
     */
    public static void receviceMusicList(int dataLen, Context context) {
        // Clamped one below the buffer length because the scans read one byte past the current
        // index.
        dataLen = Math.min(dataLen, DataStruct.RcvDeviceData.DataBuf.length - 1);
        List<Integer> intPackageNodeList = new ArrayList<>(); // 所有每个包尾的位置
        // 获取开始索引的开始标识
        int intIndex = DataStruct.RcvDeviceData.DataBuf[0] + DataStruct.RcvDeviceData.DataBuf[1] * 256; // USB中，当前返回的开始索引
        // Bytes 0 and 1 give the batch's starting song index, low byte first; after merging it
        // becomes the disk's read position.
        System.out.println("==BUG 设备回的数据  当前传输第几首歌曲--->"+intIndex);
        // Byte 2 is the number of folder records; zero means there is nothing to merge, and the
        // method returns without saving or requesting more.
        int bytLength = DataStruct.RcvDeviceData.DataBuf[2];
        System.out.println("==BUG 设备回的数据  返回的目录总数--->"+bytLength);
        if (bytLength > 0) { // 判断是否是有效包
            // 根据当前的usbIndex,取到当前的数据
            // 目录数据所属于的USB
            UsbListData musicUdiskBean = new UsbListData();
            int UDISKPacketPostion = -1;
            // Only the first totalUSB entries are searched; the last one with the requested USB
            // index is used.
            for (int j = 0; j < mUIMusicHawk.totalUSB && j < mUIMusicHawk.usbListData.size(); j++) {
                if (mRequestUSBIndex == mUIMusicHawk.usbListData.get(j).USBIndex) {
                    musicUdiskBean = mUIMusicHawk.usbListData.get(j);
                    UDISKPacketPostion = j;
                }
            }
            // No attached disk has the requested index, so the batch is dropped and no further
            // request is made.
            if (UDISKPacketPostion < 0) {
                return;
            }
            
            for (int i = 0; i < dataLen; i++) { // 遍历找出每段目录包最后的位置
                // 备注（故障场景，如果直接取下面的判断成立，但是它的前面不是文件夹结尾结束符 0D 0A，而且空，这条件则需要丢弃，等到最后结束找下一次接续）
                if (i >= 2) { // 这时候需要两个判断一个文件夹一个歌曲名称
                    // Folder records end with 0x0D 0x0A and songs with 0x0A 0x0D; a folder end
                    // counts only when the two bytes before it are neither 0x0D nor 0x0A, which
                    // rejects pairs that join another terminator.
                    if (((DataStruct.RcvDeviceData.DataBuf[i - 1] != 0x0A) && (DataStruct.RcvDeviceData.DataBuf[i] == 0x0D))
                            && (DataStruct.RcvDeviceData.DataBuf[i + 1] == 0x0A)) { // 区分是文件夹还是歌曲名
                        if ((DataStruct.RcvDeviceData.DataBuf[i - 2] != 0x0A) && 
                                (DataStruct.RcvDeviceData.DataBuf[i - 1] != 0x0D) && 
                                (DataStruct.RcvDeviceData.DataBuf[i] == 0x0D) && 
                                (DataStruct.RcvDeviceData.DataBuf[i + 1] == 0x0A)){ // 排除故障场景
                            if ((DataStruct.RcvDeviceData.DataBuf[i - 2] != 0x0D) && 
                                    (DataStruct.RcvDeviceData.DataBuf[i - 1] != 0x0A) && 
                                    (DataStruct.RcvDeviceData.DataBuf[i] == 0x0D) && 
                                    (DataStruct.RcvDeviceData.DataBuf[i + 1] == 0x0A)){
                                           intPackageNodeList.add(i);
                            }
                        }
                    } 
                }
            }
            // The last folder record runs to the end of the reply.
            intPackageNodeList.add(dataLen); // 把最后一段包的最后结束位置加入List
            System.out.println("==BUG 设备回的数据  intPackageNodeList.size()--->"+intPackageNodeList.size());
            if (intPackageNodeList.size() > 0) {
                for (int i = 0; i < intPackageNodeList.size(); i++) {
                    // 每个目录包的目录名字和目录下的歌曲数据
                    List<Integer> intMusicNodeList = new ArrayList<>(); // 所有歌曲结尾包尾的位置
                    final int intStartIndex; // 目录包开始位置标识
                    if(i==0){
                        // Folder records begin after the 3 header bytes; each later one begins 2
                        // bytes after the previous 0x0D, past the pair.
                        intStartIndex = 3;                         // 从头部固定包的结尾开始解析
                    }else{
                        intStartIndex = intPackageNodeList.get(i-1)+2; // 从每个目录包的0D 0A结尾开始解析  加2是把换行的2个字节加上去
                    }
                    final int intPackageNode = intPackageNodeList.get(i);
                    // An empty or reversed range is skipped, but later folders are still parsed.
                    if (intStartIndex > intPackageNode) {
                        continue;
                    }
                    for (int j = intStartIndex; j < intPackageNode; j++) {
                        // 备注（故障场景，如果直接取下面的判断成立，但是它的前面不是歌曲结尾结束符 0A 0D，而且空，这条件则需要丢弃，等到最后结束找下一次接续）
                        if (j >= 2) { // 这时候需要两个判断一个文件夹一个歌曲名称
                            // Finds song terminators 0x0A 0x0D inside this folder, with the same
                            // rule that the two bytes before are neither 0x0D nor 0x0A.
                            if (((DataStruct.RcvDeviceData.DataBuf[j-2]!=0x0A))
                                    &&((DataStruct.RcvDeviceData.DataBuf[j-1]!= 0x0D))
                                    &&(DataStruct.RcvDeviceData.DataBuf[j] == 0x0A)
                                    &&(DataStruct.RcvDeviceData.DataBuf[j+1] == 0x0D)) { // 区分是文件夹还是歌曲名
                                if ((DataStruct.RcvDeviceData.DataBuf[j - 2] != 0x0A) && 
                                        (DataStruct.RcvDeviceData.DataBuf[j - 1] != 0x0D) && 
                                        (DataStruct.RcvDeviceData.DataBuf[j] == 0x0A) && 
                                        (DataStruct.RcvDeviceData.DataBuf[j + 1] == 0x0D)){ // 排除故障场景
                                    if ((DataStruct.RcvDeviceData.DataBuf[j - 2] != 0x0D) && 
                                            (DataStruct.RcvDeviceData.DataBuf[j - 1] != 0x0A) && 
                                            (DataStruct.RcvDeviceData.DataBuf[j] == 0x0A) && 
                                            (DataStruct.RcvDeviceData.DataBuf[j + 1] == 0x0D)){
                                        intMusicNodeList.add(j);
                                    }
                                } 
                            }
                        }
                    }
                    // The folder end closes its last song, so the list always has the folder
                    // header entry plus one entry per song.
                    intMusicNodeList.add(intPackageNode); // 把当前目录的歌曲list的位置加入List
                    System.out.println("==BUG 设备回的数据  intMusicNodeList.size()--->"+intMusicNodeList.size());
                    if (intMusicNodeList.size() > 0) { // 根据size来判断，这次的目录数据包含几个目录
                        // 封装每一首数据，然后存储到数据库对应的bean中
                        String strPackageName = "";
                        DirList musicPackageBean = new DirList();
                        for (int n = 0; n < intMusicNodeList.size(); n++) {
                            // Segment 0 is the folder header: a song-count byte, only logged, then
                            // the folder name up to the first song terminator.
                            if (n == 0) {
                                // 先取出这个目录下总共有多少首歌曲
                                final int bytTotalInPackage = DataStruct.RcvDeviceData.DataBuf[intStartIndex];
                                System.out.println("==BUG 设备回的数据  解析当前返回文件夹目录的歌曲列表总数--->"+bytTotalInPackage);
                                StringBuilder strPackageHex = new StringBuilder(); // 取一个字符串和每个segment包里的名字长度
                                for (int j = intStartIndex + 1; j < intMusicNodeList.get(0); j++) {
                                    strPackageHex.append(intToHex(DataStruct.RcvDeviceData.DataBuf[j]));
                                }
                                strPackageName = getListName(strPackageHex.toString()); // 取到文件夹名称
                                System.out.println("==BUG 设备回的数据  文件夹目录名称--->"+strPackageName);
                                musicPackageBean.setDir_Name(strPackageName); // 数据库目录名称
                            } else {
                                // Each song segment starts 2 bytes past the previous 0x0A 0x0D and
                                // holds a 2-byte song index followed by the name.
                                final int intSegmentStart = intMusicNodeList.get(n - 1) + 2; // 歌曲列表开始位
                                final int intSegmentStop = intMusicNodeList.get(n); // 歌曲列表结束位
                                // Segments too short for the 2-byte index are skipped.
                                if (intSegmentStart + 2 > intSegmentStop) {
                                    continue;
                                }
                                // Example: bytes 0x05 0x01 give song index 5 + 1 * 256 = 261.
                                final int intSongIndex = DataStruct.RcvDeviceData.DataBuf[intSegmentStart]+DataStruct.RcvDeviceData.DataBuf[intSegmentStart+1]*256; // 歌曲索引
                                StringBuilder strHex = new StringBuilder(); // 取一个字符串和每个segment包里的名字长度
                                for (int j = intSegmentStart + 2; j < intSegmentStop; j++) {
                                    strHex.append(intToHex(DataStruct.RcvDeviceData.DataBuf[j]));
                                }
                                final String strMusicSongName = getListName(strHex.toString()); // 歌曲名
                                MusicList musicSongBean = new MusicList();
                                musicSongBean.setM_nSongIndex(intSongIndex); // 歌曲索引
                                musicSongBean.setTitle(strMusicSongName); // 歌名
                                musicPackageBean.musicList.add(musicSongBean);
                            }
                        }
                        boolean boolCRMusicPackage = false;
                        List<DirList> musicPackageBeanList = musicUdiskBean.getDirList();
                        // A folder whose songs span several batches arrives again under the same
                        // name, so its songs are appended to the stored folder instead of creating
                        // a duplicate.
                        if (musicPackageBeanList.size() > 0) { // 取出列表，判断数据库的dirname是否包含本次目录，如果包含，需要合并一下
                            for (int j = 0; j < musicPackageBeanList.size(); j++) {
                                if (strPackageName.equals(musicPackageBeanList.get(j).getDir_Name())) {
                                    // 说明有已有目录
                                    musicPackageBeanList.get(j).getMusicList()
                                            .addAll(musicPackageBean.getMusicList());
                                    // The loop does not stop, so every stored folder with this
                                    // name gets the songs.
                                    boolCRMusicPackage = true;
                                    System.out.println("==BUG 设备回的数据  数据库musicPackageBeanList--->"+strPackageName+"<---文件夹    添加 "+musicPackageBean.getMusicList().size()+" 首歌曲");
                                }
                            }
                        }
                        // Only names not already stored become new folders.
                        if (!boolCRMusicPackage) {
                            musicPackageBeanList.add(musicPackageBean);
                            System.out.println("==BUG 设备回的数据  数据库musicPackageBeanList--->新增 "+strPackageName+"<---文件夹    有"+musicPackageBean.getMusicList().size()+" 首歌曲");
                        }
                        musicUdiskBean.setDirList(musicPackageBeanList);
                    }
                }
                // The read position becomes the batch's starting index from bytes 0..1, and
                // getMusicPackage compares it with the song count to judge completion.
                musicUdiskBean.setIsReadedIndex(intIndex); // 更新当前同步的歌曲数据位置
                // Written back at the position found above, then the whole catalogue is saved.
                mUIMusicHawk.getUsbListData().set(UDISKPacketPostion, musicUdiskBean);
                Hawk.put("Key_Hawk_UDisk", mUIMusicHawk); // 把最新的更新到数据库
                System.out.println("==BUG  getMusicPackage  循环");
                // Decides the next request, or reports completion, straight from the batch just
                // stored.
                getMusicPackage(context);
            }
        }
    }

    // 判断是否需要自动同步U盘
    public static boolean isNeedAutomationSyncUDisk() {
        // True when any attached disk, among the first totalUSB entries, has a read position
        // different from its song count and is not paused.
        boolean boolIsExist = false;
        if (mUIMusicHawk.getTotalUSB() > 0) {
            for (int i = 0; i < mUIMusicHawk.getTotalUSB() && i < mUIMusicHawk.getUsbListData().size(); i++) {
                if ((mUIMusicHawk.getUsbListData().get(i).getTotalsongs() != mUIMusicHawk.getUsbListData().get(i).getIsReadedIndex())
                        &&(!mUIMusicHawk.getUsbListData().get(i).isHavePaused())) {
                    boolIsExist = true;
                }
            }
        }
        return boolIsExist;
    }

    // 通知界面flashUI自动同步,刷新dialog界面
    public static void getMusicPackage(Context context) {
        // 遍历看是否有需要继续同步的usb盘
        if ((mRequestUSBPosition>=0)&&(mRequestUSBPosition<mUIMusicHawk.getUsbListData().size())&&((mUIMusicHawk.getUsbListData().get(mRequestUSBPosition).getTotalsongs()
                == mUIMusicHawk.getUsbListData().get(mRequestUSBPosition).getIsReadedIndex())
                ||(mUIMusicHawk.getUsbListData().get(mRequestUSBPosition).isHavePaused()))){
            // 当前的usb已同步完成或已暂停
            mRequestCurIndex = mUIMusicHawk.getUsbListData().get(mRequestUSBPosition).getIsReadedIndex();
            // Progress fields take the finished or paused disk's values so the UI can show where
            // it stopped.
            mRequestCurTotal = mUIMusicHawk.getUsbListData().get(mRequestUSBPosition).getTotalsongs();
            System.out.println("==BUG  getMusicPackage  ==========mRequestUSBPosition=========="+mRequestUSBPosition);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
            intent.putExtra("msg", BoardCast_FlashUI_UDisk_PauseData_New);
            context.sendBroadcast(intent);
        }else{
            // Cleared first, so with no disk left to sync mRequestUSBIndex stays -1 and no
            // progress broadcast is sent.
            mRequestCurIndex = 0; // 赋值
            mRequestCurTotal = 0; // 赋值
            mRequestUSBIndex = -1; // 赋值
            if (mUIMusicHawk.totalUSB > 0) {
                // 判断是否一键同步
                System.out.println("==BUG  getMusicPackage  ==========mRequestUSBSyncOneKey=========="+mRequestUSBSyncOneKey);
                // One-key sync moves on to the first attached disk that is unfinished and not
                // paused; single sync only continues the disk at mRequestUSBPosition.
                if (mRequestUSBSyncOneKey) {
                    for (int i = 0; i < mUIMusicHawk.totalUSB && i < mUIMusicHawk.getUsbListData().size(); i++) {
                        // 遍历看是否有需要继续同步的usb盘
                        if ((mUIMusicHawk.getUsbListData().get(i).getTotalsongs() != mUIMusicHawk.getUsbListData().get(i).getIsReadedIndex())&&
                                !mUIMusicHawk.getUsbListData().get(i).isHavePaused()) {
                            // The USB index, list position and total size are all set so the
                            // request, the reply lookup and the relocation after a new disk list
                            // point at the same disk.
                            mRequestUSBIndex = mUIMusicHawk.getUsbListData().get(i).getUSBIndex();
                            mRequestUSBPosition = i;
                            mRequestUSBTotalSizes = mUIMusicHawk.getUsbListData().get(i).getTotal_sizes();
                            mRequestCurIndex = mUIMusicHawk.getUsbListData().get(i).getIsReadedIndex();
                            mRequestCurTotal = mUIMusicHawk.getUsbListData().get(i).getTotalsongs();
                            System.out.println("==BUG 一键同步  ==========ServiceOfCom.mRequestUSBIndex==========" + mRequestUSBIndex);
                            System.out.println("==BUG 一键同步  ==========start_index==========" + mRequestCurIndex);
                            break;
                        }
                    }
                } else { // 单个同步
                    // 如果当前usb还没读完，继续同步这个usb
                    if (mRequestUSBPosition >= 0 && mRequestUSBPosition < mUIMusicHawk.getUsbListData().size()
                            && mUIMusicHawk.getUsbListData().get(mRequestUSBPosition).getTotalsongs() != mUIMusicHawk.getUsbListData().get(mRequestUSBPosition).getIsReadedIndex()) {
                        // This branch is reached only when the disk is neither finished nor
                        // paused, since the first branch catches both cases.
                        mRequestUSBIndex = mUIMusicHawk.getUsbListData().get(mRequestUSBPosition).getUSBIndex();
                        mRequestUSBTotalSizes = mUIMusicHawk.getUsbListData().get(mRequestUSBPosition).getTotal_sizes();
                        mRequestCurIndex = mUIMusicHawk.getUsbListData().get(mRequestUSBPosition).getIsReadedIndex();
                        mRequestCurTotal = mUIMusicHawk.getUsbListData().get(mRequestUSBPosition).getTotalsongs();
                        System.out.println("==BUG  单个同步  ==========ServiceOfCom.mRequestUSBIndex==========" + mRequestUSBIndex);
                        System.out.println("==BUG  单个同步  ==========start_index==========" + mRequestCurIndex);
                    }
                }
            }
            // A set index means a disk still needs data, and the UI is told to show progress from
            // mRequestCurIndex to mRequestCurTotal.
            if (mRequestUSBIndex != -1) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                intent.putExtra("msg", BoardCast_FlashUI_UDisk_SyncDataProgress_New);
                context.sendBroadcast(intent);
            }
        }

    }

    // 把一个16进制字符串，组装成实际的歌曲列表歌曲名
    private static String getListName(String strList) {
        // Turns the hex text back into bytes and decodes them as UTF-8; if decoding throws, the
        // method returns the initial value of str.
        byte[] bb = hexStringToByte(strList);
        String str = "";
        try {
            str = new String(bb,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }
    
    // 将接收的int类型数值转为16进制字符
    private static String intToHex(int num) {
        // Builds hex digits of num by repeated division by 16 and reverses them; for example 200
        // gives 8 then C, reversed to "C8".
        StringBuffer s = new StringBuffer();
        final char[] k = new char[]{'0', '1', '2', '3', '4', '5', '6', 
            '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        // Digits come out least significant first, which is why the buffer is reversed after the
        // loop.
        while(num!=0){     
            s=s.append(k[num%16]);
            num=num/16;
        }
        s=s.reverse();
        return s.toString();
    }
    
    // 把16进制字符串转为字节数组
    public static byte[] hexStringToByte(String hex) {
        // Every two characters form one byte, so a trailing odd character is ignored.
        byte[] bytes = new byte[hex.length() / 2];
        char[] hexChars = hex.toCharArray();
        for (int i = 0; i < bytes.length; i++) {
            int pos = i * 2;
            // High digit shifted left 4 bits and ORed with the low digit: "4A" gives 4 << 4 | 10 =
            // 74.
            bytes[i] = (byte) (toByte(hexChars[pos]) << 4 | toByte(hexChars[pos + 1]));
        }
        return bytes;
    }

    /**
     * Returns the character's position in the uppercase digit string, so 'C' gives 12; only the
     * uppercase digits that intToHex writes are expected.
     */
    private static int toByte(char c) {
        byte b = (byte) "0123456789ABCDEF".indexOf(c);
        return b;
    }

}
