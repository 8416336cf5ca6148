package com.vellavio.music.bean

/**
 * <p>
 *  分享对象
 *
</p> */
data class ShareMomentBean(
    val info: sMomentInfo,
    val url: String
)
