/*
 * Mutable share entry holding an icon Int, text, and an optional Umeng SHARE_MEDIA platform that
 * defaults to null.
 */
package com.vellavio.music.bean

import com.umeng.socialize.bean.SHARE_MEDIA

data class ShareItemBean(
    var icon: Int,
    var text: String,
    var platform: SHARE_MEDIA? = null
)
