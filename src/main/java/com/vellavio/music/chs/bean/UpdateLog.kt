/*
 * One update-log text tagged with a lang string, held in Mac.updateLog.
 */
package com.vellavio.music.chs.bean

import androidx.annotation.Keep

@Keep
data class UpdateLog(
    val lang: String,
    val log: String
)
