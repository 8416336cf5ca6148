/*
 * Base for OTA command acknowledgements that carry a status, either accept or refuse as defined
 * below.
 */
package com.vellavio.music.chs.mesh_box.ota.message

abstract class CommandAckMessage(val status: Int): BleOTAMessage(){
    companion object {
        /**
         * 同意更新
         */
        const val STATUS_ACCEPT: Int = 0

        /**
         * 拒绝更新
         */
        const val STATUS_REFUSE: Int = 1
    }
}
