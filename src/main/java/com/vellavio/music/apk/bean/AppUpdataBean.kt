package com.vellavio.music.apk.bean

import java.io.Serializable

/**
 * 新版本安装包信息
 */
data class AppUpdataBean(
    var apk_url: String? = null,
    var version: String? = null,
    var updatelog: String? = null
) : Serializable
