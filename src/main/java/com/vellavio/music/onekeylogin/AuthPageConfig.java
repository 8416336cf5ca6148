/*
 * Contract for an auth page: set it up, react to resume, release resources.
 */
package com.vellavio.music.onekeylogin;

public interface AuthPageConfig {

    /**
     * 配置拉起页参数
     */
    public void configAuthPage();


    public void onResume();

    /**
     * 释放资源
     */
    public void release();

}
