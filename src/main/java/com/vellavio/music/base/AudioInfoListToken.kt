/*
 * Captures the generic type MutableList<AudioInfo> so Gson can deserialize audio lists.
 */
package com.vellavio.music.base

import com.vellavio.music.audio.model.AudioInfo
import com.google.gson.reflect.TypeToken

class AudioInfoListToken : TypeToken<MutableList<AudioInfo>>()
