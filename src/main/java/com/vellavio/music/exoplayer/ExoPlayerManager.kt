/*
 * Opens a 44.1 kHz, 16-bit stereo AudioTrack for media use, starts it and writes one buffer of
 * zero samples, then keeps the track open until release. Each setDataSource call releases the
 * previous track first, so at most one is held. release stops and frees the track and clears the
 * reference.
 */
package com.vellavio.music.exoplayer

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack

/**
 * XMOS 小米手机：播放前先打开一次音频输出 (一段静音)，唤醒外接解码器
 */
object ExoPlayerManager {

    private const val SAMPLE_RATE = 44100

    private var audioTrack: AudioTrack? = null

    fun setDataSource() {
        release()
        // getMinBufferSize can return a negative error code, and coerceAtLeast(4096) below keeps
        // both the track buffer and the silence array at a usable size in that case too.
        val bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT)
        val track = AudioTrack.Builder()
            .setAudioAttributes(AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build())
            .setAudioFormat(AudioFormat.Builder()
                .setSampleRate(SAMPLE_RATE)
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)
                .build())
            .setBufferSizeInBytes(bufferSize.coerceAtLeast(4096))
            .build()
        audioTrack = track
        // Playback starts before the write, so the bytes are output as they arrive; zero bytes are
        // silence in 16-bit PCM.
        track.play()
        val silence = ByteArray(bufferSize.coerceAtLeast(4096))
        track.write(silence, 0, silence.size)
    }

    fun release() {
        // Safe call: with no track held, release does nothing except clear the field.
        audioTrack?.run {
            stop()
            release()
        }
        audioTrack = null
    }
}
