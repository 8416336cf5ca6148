package com.vellavio.music.chs.bean

/**
 * Holds one entry of a ByListResponseBean: amount, payment channel, status and subject, with its
 * product nested as a ByListProduct.
 */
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
