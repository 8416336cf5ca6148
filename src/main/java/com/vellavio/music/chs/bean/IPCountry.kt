/*
 * Wraps a numeric code and message around an IPCountryData payload.
 */
package com.vellavio.music.chs.bean

import androidx.annotation.Keep

@Keep
data class IPCountry(
    val code: Int,
    val `data`: IPCountryData,
    val message: String
)
