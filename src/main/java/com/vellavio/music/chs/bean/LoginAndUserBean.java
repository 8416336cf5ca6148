/*
 * Bundles the user, that user's devices and the auth token.
 */
package com.vellavio.music.chs.bean;

import java.util.List;

public class LoginAndUserBean {

    public List<DevicesBean> devices;
    public UserBean user;
    public AuthRegBean token;

}
