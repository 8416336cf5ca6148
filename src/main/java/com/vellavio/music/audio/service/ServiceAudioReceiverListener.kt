/*
 * Forwards each broadcast from the audio receiver to the service. An AsyncTask runs doAudioReceive
 * on a background thread instead of inside onReceive.
 */
package com.vellavio.music.audio.service

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import com.vellavio.music.audio.receiver.AudioBroadcastReceiver

internal class ServiceAudioReceiverListener(val service:AudioPlayerService) : AudioBroadcastReceiver.AudioReceiverListener {
    override fun onReceive(context: Context, intent: Intent) {
        object : AsyncTask<String, Int, String>() {

            override fun doInBackground(vararg strings: String): String? {
                service.doAudioReceive(context, intent)
                return null
            }
        }.execute("")
    }
}
