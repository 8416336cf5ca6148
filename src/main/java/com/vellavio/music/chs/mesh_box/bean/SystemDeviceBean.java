/*
 * Describes a device by name, image string and an int numberSign, plus two SystemSceneBean lists,
 * conditionList and operateList. Both lists start empty and non-null, and the getters hand back
 * the live lists, so adding to a returned list changes this object.
 */
package com.vellavio.music.chs.mesh_box.bean;

import java.util.ArrayList;
import java.util.List;

public class SystemDeviceBean {
    public String name;
    public String image;
    /**
     * Plain int with no range check in its setter.
     */
    public int numberSign;
    public List<SystemSceneBean> conditionList = new ArrayList<>();
    public List<SystemSceneBean> operateList = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getNumberSign() {
        return numberSign;
    }

    public void setNumberSign(int numberSign) {
        this.numberSign = numberSign;
    }

    public List<SystemSceneBean> getConditionList() {
        return conditionList;
    }

    public void setConditionList(List<SystemSceneBean> conditionList) {
        this.conditionList = conditionList;
    }

    public List<SystemSceneBean> getOperateList() {
        return operateList;
    }

    public void setOperateList(List<SystemSceneBean> operateList) {
        this.operateList = operateList;
    }
}
