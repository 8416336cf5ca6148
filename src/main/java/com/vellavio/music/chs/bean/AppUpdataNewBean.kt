package com.vellavio.music.chs.bean

/**
 * 服务器上的最新版本号 (android)
 */
data class AppUpdataNewBean(var android: String = "")
