/*
 * One entry of UpgradeDeviceBean.macList, bundling version strings, URLs and a list of UpdateLog
 * texts, each tagged by lang.
 */
package com.vellavio.music.chs.bean

import androidx.annotation.Keep

@Keep
data class Mac(
    val coverUrl: String,
    val description: String,
    val id: Int,
    val macName: String,
    val mcuVersion: String,
    val name: String,
    val pcUrl: String,
    val updateLog: List<UpdateLog>,
    val uuid: String,
    val version: String
)
