package com.vellavio.music.bean

/**
 * What a share shows: the subtitle (artists), the picture and the title.
 */
data class sInfo(
    val artists: String,
    val cover_url: String,
    val name: String
)
