/*
 * Menu entry data where only bit and hz can be reassigned after construction.
 */
package com.vellavio.music.bean

data class NewMenuBean(
    var bit: String,
    val cover_url: String,
    var hz: String,
    val is_hires: Int,
    val name: String,
    val source: String,
    val source_id: String,
    val type: String,
    val uuid: String
)
