/*
 * Acknowledgement for the start command, carrying the accept or refuse status.
 */
package com.vellavio.music.chs.mesh_box.ota.message

class StartCommandAckMessage(status: Int): CommandAckMessage(status) {
}
