/*
 * Binds each question row: it sets the author name, text and avatar, then fills two nested lists,
 * one of images and one of replies. Each list gets a fresh layout manager and adapter on every
 * bind. Tapping an image opens VipPyqPreviewActivity with the tapped view. Tapping any reply asks
 * the hosting QaListActivity to show its input for this question's uuid and row position.
 */
package com.vellavio.music.chs.adpter

import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellavio.music.R
import com.vellavio.music.chs.activity.QaListActivity
import com.vellavio.music.chs.activity.VipPyqPreviewActivity
import com.vellavio.music.chs.bean.QaListBean
import com.vellavio.music.view.SquareImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class QaListdapter : BaseQuickAdapter<QaListBean.DataBean, BaseViewHolder>(R.layout.item_qa_list_layout) {
    override fun convert(helper: BaseViewHolder, item: QaListBean.DataBean) {
        helper!!.setText(R.id.tv_name,item!!.user.name)
        helper!!.setText(R.id.tv_content,item!!.text)
        Glide.with(mContext).load(item.user.avatar_url)
            .into(helper.getView<ImageView>(R.id.avatar))
        val imgList =  helper.getView<RecyclerView>(R.id.pic_list)
        // The column count follows the image count: one image gets 1 column, two get 2, and any
        // other count, including zero, gets 3.
        if (item.image_urls.size == 1){
            imgList.layoutManager = GridLayoutManager(mContext, 1)
        }else if (item.image_urls.size == 2){
            imgList.layoutManager = GridLayoutManager(mContext, 2)
        }else{
            imgList.layoutManager = GridLayoutManager(mContext, 3)
        }
        val imgAdaper = VipPyqImageAdapter(item.image_urls)
        imgList.adapter = imgAdaper
        // Passes the tapped cell's URL and its SquareImageView to VipPyqPreviewActivity.start.
        imgAdaper.setOnItemClickListener { adapter, view, position ->
            val url = imgAdaper.data.get(position)
            val squareImageView: SquareImageView = view.findViewById(R.id.pic)
            VipPyqPreviewActivity.start(mContext,url,"pyqImage", squareImageView)
        }
        val repliesList = helper.getView<RecyclerView>(R.id.replies_list)
        repliesList.layoutManager = LinearLayoutManager(mContext);
        var replies = item.replies
        val repliesAdapter = QaRepliesAdapter(replies)
        repliesList.adapter = repliesAdapter
        repliesAdapter.setOnItemClickListener { adapter, view, position ->
            val qaListActivity = mContext as QaListActivity
            qaListActivity.showInputLyaout(item.uuid,helper.position)
        }
    }

}
