/*
 * Holds one smart scene: an int serial id, a name, an int goLive value and two SmartOrderBean
 * lists, one of conditions and one of actions. Both lists start empty and non-null, and their
 * setters keep the caller's list itself, so later changes to it show here.
 */
package com.vellavio.music.chs.mesh_box.bean;

import java.util.ArrayList;
import java.util.List;

public class SmartSceneBean {
    public int serialId;
    public String scenesName;
    /**
     * Kept as an int, not a boolean; nothing here limits its range.
     */
    public int goLive;
    public List<SmartOrderBean> conditionList = new ArrayList<>();
    public List<SmartOrderBean> actionList = new ArrayList<>();

    public int getSerialId() {
        return serialId;
    }

    public void setSerialId(int serialId) {
        this.serialId = serialId;
    }

    public String getScenesName() {
        return scenesName;
    }

    public void setScenesName(String scenesName) {
        this.scenesName = scenesName;
    }

    public int getGoLive() {
        return goLive;
    }

    public void setGoLive(int goLive) {
        this.goLive = goLive;
    }

    public List<SmartOrderBean> getConditionList() {
        return conditionList;
    }

    public void setConditionList(List<SmartOrderBean> conditionList) {
        this.conditionList = conditionList;
    }

    public List<SmartOrderBean> getActionList() {
        return actionList;
    }

    public void setActionList(List<SmartOrderBean> actionList) {
        this.actionList = actionList;
    }
}
