/*
 * Holds one song's fields immutably; Serializable lets Java object streams write and read
 * instances whole.
 */
package com.vellavio.music.bean

import java.io.Serializable

data class SongInfor(val album_name: String, val artist: String,val bit: String,val cover_url: String,val hz: String, val isVip: Boolean,val isSVip: Boolean, val publish_at: String,
val quantity: String,val song_name: String,val lyricsUrl: String): Serializable
