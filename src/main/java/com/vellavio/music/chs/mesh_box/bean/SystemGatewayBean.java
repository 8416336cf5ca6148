/*
 * Holds the gateway detail data: name, the caller's admin flag, the uuid-to-wave-id lists, the
 * scene numbers and names, and the family members. Every list starts empty and the info object
 * starts non-null, so a bean that is built but never filled can be iterated without null checks.
 */
package com.vellavio.music.chs.mesh_box.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 网关详情：名称、权限、已配对的设备和场景、家庭成员
 */
public class SystemGatewayBean {
    public InfoBean info = new InfoBean();
    public boolean isAdmin;
    /**
     * canList and meshList hold the same kind of uuid-to-waveId pairs in separate lists.
     */
    public List<WaveMatchBean> canList = new ArrayList<>();
    public List<WaveMatchBean> meshList = new ArrayList<>();
    public List<FamilyBean> memberList = new ArrayList<>();
    public List<SerialMatchBean> scenesList = new ArrayList<>();

    public static class InfoBean {
        public String name;

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * 设备 uuid 与 mesh 地址的对应
     */
    public static class WaveMatchBean {
        public String uuid;
        public int waveId;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public int getWaveId() {
            return waveId;
        }

        public void setWaveId(int waveId) {
            this.waveId = waveId;
        }
    }

    /**
     * 场景编号与名称
     */
    public static class SerialMatchBean {
        public int serialId;
        public String name;

        public void setSerialId(int serialId) {
            this.serialId = serialId;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * One family member; isAdmin here is that member's own flag, separate from the gateway-level
     * isAdmin.
     */
    public static class FamilyBean {
        public String nickname;
        public boolean isAdmin;
        public String userAvatar;
        public String uuid;
        public int userId;
        public String mobile;

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }
}
