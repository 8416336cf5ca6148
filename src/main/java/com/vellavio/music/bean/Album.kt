/*
 * Immutable album record; the quality fields bit and hz are strings, while is_hires is an integer.
 */
package com.vellavio.music.bean

data class Album(
    val artists: String,
    //无损
    val bit: String,
    val cover_url: String,
    //无损
    val hz: String,
    // 无损“高品质
    val is_hires: Int,
    val name: String,
    val source: String,
    val source_id: String,
    val type: String,
    val uuid: String,
)
