/*
 * Carries account and password as plain strings, with no checks applied.
 */
package com.vellavio.music.chs.bean

import androidx.annotation.Keep

@Keep
data class LoginBean(
    val account: String,
    val password: String
)
