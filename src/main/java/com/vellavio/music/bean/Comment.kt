/*
 * Pairs a comment's text with the user who posted it.
 */
package com.vellavio.music.bean

data class Comment(
    val text: String, // 评论内容
    val userInfo: UserInfo // 用户信息
)
