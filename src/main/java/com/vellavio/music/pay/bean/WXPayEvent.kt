/*
 * Carries one PayStatus, whose isVip can still change through the shared reference.
 */
package com.vellavio.music.pay.bean

data class WXPayEvent(val status: PayStatus)
