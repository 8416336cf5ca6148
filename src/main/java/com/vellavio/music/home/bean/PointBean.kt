/*
 * Immutable summary of sign days, sign log entries and user points.
 */
package com.vellavio.music.home.bean

data class PointBean(
    val signDays: Int,
    val signLog: List<SignLog>,
    val userPoints: Int
)
