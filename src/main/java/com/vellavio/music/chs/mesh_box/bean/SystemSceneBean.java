/*
 * Holds one scene entry: name, int type and sort, an eight-slot int array and a volume, with no
 * checks in any setter.
 */
package com.vellavio.music.chs.mesh_box.bean;

public class SystemSceneBean {
    public String scenesName;
    public int type;
    public int sort;
    /**
     * Eight zeros by default; setShell keeps the caller's array, of any length.
     */
    public int[] shell = new int[8];
    /**
     * Starts at -1, while the other ints start at 0.
     */
    public int volume = -1;

    public String getScenesName() {
        return scenesName;
    }

    public void setScenesName(String scenesName) {
        this.scenesName = scenesName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int[] getShell() {
        return shell;
    }

    public void setShell(int[] shell) {
        this.shell = shell;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
