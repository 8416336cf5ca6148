/*
 * Carries an account and a password as two non-null strings.
 */
package com.vellavio.music.bean

data class LoginBean(
    val account: String,
    val password: String
)
