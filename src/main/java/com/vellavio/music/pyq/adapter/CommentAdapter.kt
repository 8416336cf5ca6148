/*
 * Binds each Comment to an item_comment row by filling in the commenter's name, time and comment
 * text, and by loading the avatar URL through Glide.
 */
package com.vellavio.music.pyq.adapter

import android.widget.ImageView
import com.vellavio.music.R
import com.vellavio.music.bean.Comment
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CommentAdapter : BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.item_comment) {
    override fun convert(helper: BaseViewHolder, item: Comment) {
        helper.setText(R.id.tv_name, item.userInfo.name)
        helper.setText(R.id.tv_time, item.userInfo.created_at)

        // mContext is the adapter's context, which Glide uses to tie the image request to its
        // lifecycle.
        Glide.with(mContext).load(item.userInfo.avatar).into(helper.getView<ImageView>(R.id.avator))

        helper.setText(R.id.tv_comment, item.text)
    }
}
