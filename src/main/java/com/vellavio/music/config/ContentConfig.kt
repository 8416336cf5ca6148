/*
 * Shared string constants naming content kinds; PLAYLIST is sent to filter searches and play
 * history.
 */
package com.vellavio.music.config

object ContentConfig {

    const val SONG = "song"

    const val ALBUM = "album"

    const val ARTIST = "artist"

    const val PLAYLIST = "playlist"

    const val URL = "url"

    const val BUYVIP = "buyvip"


    const val alpineImage = "alpineImage"
    const val alpineSingerImage = "alpineSingerImage"
}
