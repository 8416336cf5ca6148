/*
 * Carries two required text fields: an expiry description and a VIP description.
 */
package com.vellavio.music.bean

data class VipDesc(val expireDesc: String,val vipDesc: String)
