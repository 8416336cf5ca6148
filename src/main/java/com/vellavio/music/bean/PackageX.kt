package com.vellavio.music.bean

/**
 * 套餐
 */
data class PackageX(
    val itunes_product_id: String,
    val market_price: String,
    val name: String,
    val price: String,
    val tips: String,
    val uuid: String,
    var select: Boolean,
    var is_exclusive: Boolean
)
