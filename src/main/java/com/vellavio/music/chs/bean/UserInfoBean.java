/*
 * Bundles a user with that user's devices.
 */
package com.vellavio.music.chs.bean;

import java.util.List;

public class UserInfoBean {
    public UserBean user;
    public List<DevicesBean> devices;
}
