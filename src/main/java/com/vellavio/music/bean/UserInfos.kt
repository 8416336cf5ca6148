/*
 * Pairs a user's avatar with a name, both required non-null.
 */
package com.vellavio.music.bean

data class UserInfos(val avatar: String,val name: String)
