/*
 * Mutable record for one USB disk: its index, song count, disk name, total size, two pause flags,
 * a hash name with a 16-entry remainHash array, a directory list and a read index. Every field is
 * public, so the getters and setters are only one of two ways to reach the same state.
 */
package com.vellavio.music.chs.bluetooth.bean.udiskmusic;

import java.util.ArrayList;
import java.util.List;

public class UsbListData {
    public int  USBIndex;
    public int  Totalsongs;
    public String  hashName;
    /**
     * Starts as 16 zeros; setRemainHash swaps in the caller's array without checking its length.
     */
    public int[]  remainHash=new int[16];
    public String  disk_name;
    public boolean HavePaused;
    public long  total_sizes;
    public boolean  isPaused;
    /**
     * Starts empty rather than null; getDirList returns this same list, so a caller adding to it
     * changes this object.
     */
    public List<DirList> dirList=new ArrayList<>();
    public int isReadedIndex=0;

    public int getUSBIndex() {
        return USBIndex;
    }

    public void setUSBIndex(int USBIndex) {
        this.USBIndex = USBIndex;
    }
    public int getTotalsongs() {
        return Totalsongs;
    }

    public void setTotalsongs(int totalsongs) {
        Totalsongs = totalsongs;
    }

    public String getHashName() {
        return hashName;
    }

    public void setHashName(String hashName) {
        this.hashName = hashName;
    }

    public int[] getRemainHash() {
        return remainHash;
    }

    public void setRemainHash(int[] remainHash) {
        this.remainHash = remainHash;
    }

    public String getDisk_name() {
        return disk_name;
    }

    public void setDisk_name(String disk_name) {
        this.disk_name = disk_name;
    }

    /**
     * HavePaused and isPaused are separate flags, both false until set; isHavePaused reads the
     * first and isPaused the second.
     */
    public boolean isHavePaused() {
        return HavePaused;
    }

    public void setHavePaused(boolean havePaused) {
        HavePaused = havePaused;
    }

    public List<DirList> getDirList() {
        return dirList;
    }

    public void setDirList(List<DirList> dirList) {
        this.dirList = dirList;
    }

    public int getIsReadedIndex() {
        return isReadedIndex;
    }

    public void setIsReadedIndex(int isReadedIndex) {
        this.isReadedIndex = isReadedIndex;
    }

    public long getTotal_sizes() {
        return total_sizes;
    }

    public void setTotal_sizes(long total_sizes) {
        this.total_sizes = total_sizes;
    }

    public boolean isPaused() {
        return isPaused;
    }

    public void setPaused(boolean paused) {
        isPaused = paused;
    }
}
