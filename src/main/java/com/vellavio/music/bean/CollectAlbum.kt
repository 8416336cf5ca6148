/*
 * Immutable record of one collected album; every field is non-null, with counts and the hires flag
 * held as integers.
 */
package com.vellavio.music.bean

data class CollectAlbum(
    val bit: String,
    val cover_url: String,
    val hz: String,
    val intro: String,
    val is_hires: Int,
    val musiccount: Int,
    val name: String,
    val source: String,
    val source_id: String,
    val uuid: String,
    val artists:String
)
