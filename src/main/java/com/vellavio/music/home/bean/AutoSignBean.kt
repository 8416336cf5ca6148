/*
 * Immutable reply holding an error code, a message and a repeat flag.
 */
package com.vellavio.music.home.bean

data class AutoSignBean(
    val errcode: Int,
    val msg: String,
    val repeat: Boolean
)
