/*
 * Playlist summary data; every field is nullable and defaults to null.
 */
package com.vellavio.music.bean

data class MyPlaylists(
    val cover: String? = null,
    val name: String? = null,
    val song_count: Int? = null,
    val uuid: String? = null
)
