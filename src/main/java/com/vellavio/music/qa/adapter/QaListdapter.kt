/*
 * Binds each Q&A entry to its row: name, text, avatar, a grid of its images and a list of its
 * replies. Every bind builds new adapters for both nested lists, so a recycled row never keeps
 * another entry's images or replies. Tapping an image opens the full-screen preview with the
 * transition name "pyqImage". Tapping a reply asks the hosting QaListActivity to open its input
 * for this entry's uuid and row position.
 */
package com.vellavio.music.qa.adapter

import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellavio.music.R
import com.vellavio.music.pyq.adapter.VipPyqImageAdapter
import com.vellavio.music.pyq.ui.VipPyqPreviewActivity
import com.vellavio.music.qa.bean.QaListBean
import com.vellavio.music.qa.ui.QaListActivity
import com.vellavio.music.ui.widgets.SquareImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class QaListdapter : BaseQuickAdapter<QaListBean.DataBean, BaseViewHolder>(R.layout.item_qa_list_layout) {

    override fun convert(helper: BaseViewHolder, item: QaListBean.DataBean) {

        helper.setText(R.id.tv_name, item.user.name)
        helper.setText(R.id.tv_note, item.text)

        Glide.with(mContext)
            .load(item.user.avatar_url)
            .into(helper.getView<ImageView>(R.id.avatar))
        val picList = helper.getView<RecyclerView>(R.id.pic_list)

        // The column count follows the image count: one image gets 1 column, two get 2, and any
        // other count, zero included, gets 3, so four images fill one row of 3 and a second row of
        // 1.
        when {
            item.image_urls.size == 1 -> {
                picList.layoutManager = GridLayoutManager(mContext, 1)
            }
            item.image_urls.size == 2 -> {
                picList.layoutManager = GridLayoutManager(mContext, 2)
            }
            else -> {
                picList.layoutManager = GridLayoutManager(mContext, 3)
            }
        }
        val imAdapater = VipPyqImageAdapter(item.image_urls)
        picList.adapter = imAdapater
        // The tapped URL is passed on, together with the cell's SquareImageView (id pic), which
        // serves as the shared element for the transition.
        imAdapater.setOnItemClickListener { _, view, position ->
                    VipPyqPreviewActivity.start(
                            mContext,
                            imAdapater.data[position],
                            "pyqImage",
                            view.findViewById<SquareImageView>(R.id.pic)
                    )
                }

        val listView = helper.getView<RecyclerView>(R.id.replies_list)
        listView.layoutManager = LinearLayoutManager(mContext)
        val replyAdapter = QaRepliesAdapter(item.replies)
        listView.adapter = replyAdapter
        // The cast means this adapter works only inside QaListActivity, and helper.position gives
        // the row this holder showed when it was bound.
        replyAdapter.setOnItemClickListener { _, _, _ ->

            (mContext as QaListActivity).showInputLyaout(item.uuid, helper.position)
        }
    }
}
