/*
 * Payment outcome: success is fixed, while isVip is mutable and defaults to false.
 */
package com.vellavio.music.pay.bean

data class PayStatus(
    val success: Boolean,
    var isVip: Boolean = false
)
