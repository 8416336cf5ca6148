/*
 * Contract for driving a player and reading back its position and state.
 */
package com.vellavio.music.audio.media

interface IPlayControl {
    fun pause()

    fun resume()

    fun next()
    fun pre()

    val progress: Long

    fun status() :Int
}
