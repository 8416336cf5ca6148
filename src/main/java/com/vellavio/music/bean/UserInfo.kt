/*
 * Holds user fields, all nullable and null by default; created_at, avatar and name are mutable.
 */
package com.vellavio.music.bean

data class UserInfo(
    var created_at: String? = null,
    var avatar: String? = null,
    val car_modal: String? = null,
    var name: String? = null,
    val product: String? = null,
    val type: String? = null,
    val uuid: String? = null,
    val vipStatus: Int? = null
)
