/*
 * Pairs a list of MyPlaylists with a list of HomePlaylistsBean.
 */
package com.vellavio.music.bean

data class HomeBean(
    val myPlaylists: List<MyPlaylists>,
    val recentlyRecord: List<HomePlaylistsBean>
)
