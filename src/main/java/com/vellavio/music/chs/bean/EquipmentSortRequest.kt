/*
 * Holds an ordered list of mac ID strings, serialized by Gson under the key macIds.
 */
package com.vellavio.music.chs.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class EquipmentSortRequest(
    @SerializedName("macIds")
    val macIds: List<String>
)
