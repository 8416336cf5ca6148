/*
 * Holds four non-null location strings: city, country, county and province.
 */
package com.vellavio.music.bean

data class IPCountryData(
    val city: String,
    val country: String,
    val county: String,
    val province: String
)
