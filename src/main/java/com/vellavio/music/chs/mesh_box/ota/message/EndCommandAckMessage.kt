/*
 * Acknowledgement for the end command, carrying the accept or refuse status.
 */
package com.vellavio.music.chs.mesh_box.ota.message

class EndCommandAckMessage(status: Int): CommandAckMessage(status) {
}
