/*
 * Pairs an sInfo value with a URL string as one immutable share payload.
 */
package com.vellavio.music.bean

data class ShareBean(
    val info: sInfo,
    val url: String
)
