/*
 * Pairs a playlistid with a songid, both non-null strings.
 */
package com.vellavio.music.bean

data class Pivot(
    val playlistid: String,
    val songid: String
)
