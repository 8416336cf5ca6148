/*
 * Single shared audio focus listener whose callback takes no action on any focus change.
 */
package com.vellavio.music.audio.service

import android.media.AudioManager

internal object AudioFocusListener : AudioManager.OnAudioFocusChangeListener {
    override fun onAudioFocusChange(focusChange: Int) {
    }
}
