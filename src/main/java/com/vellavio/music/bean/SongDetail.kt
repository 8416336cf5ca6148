/*
 * Pairs one Detail with a SongsBean list; equality compares both, including list order.
 */
package com.vellavio.music.bean

data class SongDetail(
    val detail: Detail,
    val songs: List<SongsBean>
)
