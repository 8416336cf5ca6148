package com.vellavio.music.bean

/**
 * <p>
 *  最近听过
 *
</p> */
data class RecentlyRecord(
    val artists: String,
    val bit: String,
    val cover_url: String,
    val hz: String,
    val intro: String,
    val is_hires: Int,
    val name: String,
    val source: String,
    val source_id: String,
    val type: String,
    val uuid: String
)
