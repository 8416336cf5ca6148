/*
 * Caches scan state for a USB disk: its index, song count, category name, total size, a 16-slot
 * remaining-category array, and the point where reading paused, kept in isReadedIndex and dirList.
 * Fields are public and are also reached through plain getters and setters that neither copy nor
 * validate.
 */
package com.vellavio.music.bean.music;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于储存歌单信息的缓存
 */
public class UsbListData {
    /**USB盘符*/
    public int USBIndex;

    /**歌曲总数*/
    public int Totalsongs;

    /**歌曲分类名字*/
    public String hashName;

    /**歌曲总容量*/
    public long total_sizes;

    /**歌曲的剩余分类数*/
    public int[] remainHash=new int[16];

    /**硬盘名字*/
    public String disk_name;

    /**
     * 记录USB是否有中断暏
     */
    public boolean HavePaused;

    /**
     * USB停止的位置
     */
    public int isReadedIndex=0;

    /**
     * 暂停的目录
     */
    public List<DirList> dirList=new ArrayList<>();

    /**
     * USB是否暂停
     */
    public boolean isPaused;

    public boolean isPaused() {
        return isPaused;
    }

    /**
     * Sets isPaused only; HavePaused is a separate flag with its own setter.
     */
    public void setPaused(boolean paused) {
        isPaused = paused;
    }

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

    /**
     * Returns the array itself, so a caller writing into it changes this object's state.
     */
    public int[] getRemainHash() {
        return remainHash;
    }

    /**
     * Replaces the array without a length check, so it may no longer have 16 slots.
     */
    public void setRemainHash(int[] remainHash) {
        this.remainHash = remainHash;
    }

    public String getDisk_name() {
        return disk_name;
    }

    public void setDisk_name(String disk_name) {
        this.disk_name = disk_name;
    }

    public boolean isHavePaused() {
        return HavePaused;
    }

    public void setHavePaused(boolean havePaused) {
        HavePaused = havePaused;
    }

    /**
     * Returns the live list, so adding to it changes the cached pause directories.
     */
    public List<DirList> getDirList() {
        return dirList;
    }

    /**
     * Accepts null, after which getDirList returns null instead of the initial empty list.
     */
    public void setDirList(List<DirList> dirList) {
        this.dirList = dirList;
    }

    public int getIsReadedIndex() {
        return isReadedIndex;
    }

    /**
     * Stores any int as given; the default is 0.
     */
    public void setIsReadedIndex(int isReadedIndex) {
        this.isReadedIndex = isReadedIndex;
    }

    public long getTotal_sizes() {
        return total_sizes;
    }

    public void setTotal_sizes(long total_sizes) {
        this.total_sizes = total_sizes;
    }
}
