/*
 * Pairs an Info with type, url and catId strings, and implements Serializable.
 */
package com.vellavio.music.bean

import java.io.Serializable

data class SongBean(
    val info: Info,
    val type: String,
    val url: String,
    val catId: String
):Serializable
