/*
 * Groups one uuid-identified entry with its App and Mac lists, image URL and remark.
 */
package com.vellavio.music.chs.bean

import androidx.annotation.Keep

@Keep
data class UpgradeDeviceBean(
    val appList: List<App>,
    val imageUrl: String,
    val macList: List<Mac>,
    val name: String,
    val remark: String,
    val uuid: String
)
