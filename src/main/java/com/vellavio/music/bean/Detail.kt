/*
 * Immutable record of one item's details; every field is non-null, and collected is its only
 * boolean.
 */
package com.vellavio.music.bean

data class Detail(
    val colcnt: Int,
    val collected: Boolean,
    val cover_url: String,
    val intro: String,
    val name: String,
    val source: String,
    val source_id: String,
    val icon: String,
    val uuid: String
)
