/*
 * One sign-in entry: whether signed, points, title and whether today.
 */
package com.vellavio.music.home.bean

data class SignLog (
    val hasSign: Boolean,
    val points: Int,
    val title: String,
    val today: Boolean)
