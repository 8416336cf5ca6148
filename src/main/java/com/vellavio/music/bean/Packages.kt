/*
 * Groups PackageX entries and albums under one name, description and vipType.
 */
package com.vellavio.music.bean

data class Packages(
    val albums: List<HomePlaylistsBean>,
    val desc: String,
    val name: String,
    val packageList: List<PackageX>,
    val vipType: Int
)
