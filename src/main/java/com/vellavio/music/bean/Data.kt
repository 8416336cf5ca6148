/*
 * Immutable record of four non-null strings: title, subtitle, image URL and link URL.
 */
package com.vellavio.music.bean

data class Data(
    val imageUrl: String,
    val subName: String,
    val title: String,
    val url: String
)
