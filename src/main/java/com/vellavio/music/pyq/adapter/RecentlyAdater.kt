package com.vellavio.music.pyq.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellavio.music.R

/**
 * The "mine" entries of the home page (my likes, play history): one label a row; the page tells
 * the rows apart by their text.
 */
class RecentlyAdater : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_recently) {
    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.tv_name, item)
    }
}
