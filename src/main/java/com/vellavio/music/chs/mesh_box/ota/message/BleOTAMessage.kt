/*
 * Marks the common base type for messages in the BLE OTA update exchange.
 */
package com.vellavio.music.chs.mesh_box.ota.message

abstract class BleOTAMessage
