/*
 * Mutable holder for one bottom-dialog entry; only icon is required, and every other field
 * defaults to null.
 */
package com.vellavio.music.bean

import com.vellavio.music.audio.model.AudioInfo

data class BottomDialogBean(
    var text: String? = null,
    var icon: Int,
    var isCollect: Boolean? = null,
    var songBean: SongsBean? = null,
    var source: String? = null,
    var source_id: String? = null,
    var uuid: String? = null,
    var audioInfo: AudioInfo? = null,
)
