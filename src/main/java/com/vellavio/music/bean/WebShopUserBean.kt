/*
 * Holds token, avatar and name, each optional and null by default.
 */
package com.vellavio.music.bean

data class WebShopUserBean(
    val token:String? = null,
    val avatar: String? = null,
    val name: String? =null
)
