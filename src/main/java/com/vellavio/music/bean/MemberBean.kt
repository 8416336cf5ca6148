/*
 * Groups an entry's text, image URL list, like count and flag, comments and a UserInfo.
 */
package com.vellavio.music.bean

data class MemberBean(
    val audit_at: String,
    val comments: List<Comment>,
    val id: Int,
    val image_url: List<String>,
    val like_cnt: Int,
    val liked: Boolean,
    val memo: String,
    val status: String,
    val text: String,
    val uid: String,
    val uuid: String,
    val userInfo: UserInfo
)
