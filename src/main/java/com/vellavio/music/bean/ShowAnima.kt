package com.vellavio.music.bean

/**
 * <p>
 *     展示控制
 *
</p> */
data class ShowAnima(
    var isShow: Boolean
)
