/*
 * Immutable coupon record; price and duration are kept as strings.
 */
package com.vellavio.music.home.bean

data class CouponBean(
    val duration: String,
    val name: String,
    val price: String,
    val type: Int,
    val use_desc: String,
    val uuid: String
)
