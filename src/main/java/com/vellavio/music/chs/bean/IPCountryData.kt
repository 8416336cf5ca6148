/*
 * Plain record of location strings, nested as the data payload of IPCountry.
 */
package com.vellavio.music.chs.bean

import androidx.annotation.Keep

@Keep
data class IPCountryData(
    val city: String,
    val country: String,
    val county: String,
    val province: String
)
