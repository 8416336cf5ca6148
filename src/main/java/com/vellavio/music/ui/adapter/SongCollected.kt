package com.vellavio.music.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.vellavio.music.audio.model.AudioInfo

/**
 * Sets the liked flag of every row that holds the song [source]/[sourceId] and redraws the list.
 * The song lists put a flag back this way when a like or unlike request fails.
 */
fun BaseQuickAdapter<AudioInfo, *>.setSongCollected(source: String, sourceId: String, collected: Boolean) {
    data.filter { it.songsBean?.source == source && it.songsBean?.source_id == sourceId }.forEach { it.songsBean?.collected = collected }
    notifyDataSetChanged()
}
