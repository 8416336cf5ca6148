/*
 * Mutable device name and open flag, both nullable and defaulting to null, so no arguments are
 * needed.
 */
package com.vellavio.music.bean

data class DeviceStatuBean(
    var deviceName: String? = null,
    var deviceOpen: Boolean? = null
)
