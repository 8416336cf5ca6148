/*
 * Pairs a numeric id with a title string and has no other behavior.
 */
package com.vellavio.music.chs.bean

import androidx.annotation.Keep

@Keep
data class SecurityBean(
    val id: Int,
    val title: String
)
