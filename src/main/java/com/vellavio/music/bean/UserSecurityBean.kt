/*
 * Pairs a security question's title text with its integer id.
 */
package com.vellavio.music.bean

data class UserSecurityBean(val questionTitle: String, val id: Int)
