/*
 * Wraps one IPCountryData payload with an integer code and a message.
 */
package com.vellavio.music.bean

data class IPCountry(
    val code: Int,
    val data: IPCountryData,
    val message: String
)
