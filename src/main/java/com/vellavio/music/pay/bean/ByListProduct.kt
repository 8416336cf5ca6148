/*
 * A purchasable product: prices and discount are Strings, while downloads and month are Ints.
 */
package com.vellavio.music.pay.bean

data class ByListProduct(
    val discount: String,
    val downloads: Int,
    val market_price: String,
    val month: Int,
    val name: String,
    val price: String,
    val source: String,
    val source_id: String,
    val uuid: String
)
