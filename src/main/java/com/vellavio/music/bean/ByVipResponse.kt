/*
 * Mutable order result holding the order id, product id and payment, all required.
 */
package com.vellavio.music.bean

data class ByVipResponse(
    var orderid: String, var product_id: String, var payment: String,
)
