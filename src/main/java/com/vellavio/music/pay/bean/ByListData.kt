/*
 * One purchase record with its status, payment channel and nested product; every other field is a
 * String.
 */
package com.vellavio.music.pay.bean

data class ByListData(
    val amount: String,
    val payment_channel: String,
    val payment_channle_id: String,
    val product: ByListProduct,
    val product_id: String,
    val product_type: String,
    val status: String,
    val status_name: String,
    val subject: String,
    val uuid: String
)
