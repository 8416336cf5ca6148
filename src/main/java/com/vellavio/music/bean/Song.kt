/*
 * Holds one track's record as a data class, so equality, hashCode, copy and toString all use its
 * twenty-one constructor properties, the nested Pivot included.
 */
package com.vellavio.music.bean

/**
 * Every property is a read-only non-null val; only id and collected are not strings.
 */
data class Song(
    val albumid: String,
    val albumimg: String,
    val artist: String,
    val artistid: String,
    val collected: Boolean,
    val created_at: String,
    val disk: String,
    val id: Int,
    val lyrics: String,
    val name: String,
    val pivot: Pivot,
    val playtime: String,
    val playurl: String,
    val price: String,
    val product_id: String,
    val source: String,
    val source_albumid: String,
    val source_id: String,
    val technology: String,
    val updated_at: String,
    val uuid: String
)
