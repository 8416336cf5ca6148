/*
 * Contract for configuring, resuming and releasing a login authorization page.
 */
package com.vellavio.music.chs.login.onekeylogin;

/**
 * 配置授权页面
 */
public interface AuthPageConfig {

    /**
     * 设置授权页面UI
     */
    void configAuthPage();

    /**
     * 释放资源
     */
    void release();

    void onResume();

}
