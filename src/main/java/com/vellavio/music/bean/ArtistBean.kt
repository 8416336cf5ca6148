/*
 * Immutable artist record: name, cover URL, song count and source identifiers.
 */
package com.vellavio.music.bean

data class ArtistBean(
    val cover_url: String,
    val name: String,
    val song_count: Int,
    val source: String,
    val source_id: String,
    val type: String,
    val uuid: String
)
