/*
 * Holds shared string keys for passing a bin URI, a scanned device and a scan result.
 */
package com.vellavio.music.chs.mesh_box.ota

class BleOTAConstants {
    companion object{
        const val KEY_BIN_URI = "bin_uri"
        const val KEY_SCAN_DEVICE = "scan_device"
        const val KEY_SCAN_RESULT = "scan_result"
    }
}
