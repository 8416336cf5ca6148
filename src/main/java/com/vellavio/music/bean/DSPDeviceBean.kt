/*
 * Mutable holder whose three fields default to null, allowing construction without arguments.
 */
package com.vellavio.music.bean

data class DSPDeviceBean(
    var model: String? = null,
    var kzbit: String? = null,
    var type: Int? = null
)
