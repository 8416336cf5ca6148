package com.vellavio.music.chs.bean

/**
 * Holds the product nested in each ByListData entry; prices are strings, while month and downloads
 * are integers.
 */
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
