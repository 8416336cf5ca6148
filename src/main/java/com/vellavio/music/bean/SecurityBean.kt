package com.vellavio.music.bean

/**
 * <p>
 * 安全中心
</p> */

data class SecurityBean(
    val id: Int,
    val title: String
)
