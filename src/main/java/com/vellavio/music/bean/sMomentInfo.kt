package com.vellavio.music.bean

/**
 * The moment a share shows: its picture, its text and who posted it.
 */
data class sMomentInfo(
    val imageUrl: String,
    val text: String,
    val username: String
)
