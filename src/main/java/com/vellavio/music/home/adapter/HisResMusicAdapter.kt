/*
 * Binds a home feed as a RecyclerView multi-item adapter: it maps four numeric item types to
 * layouts and, in convert, fills each row from a HomeMusicMultiItemBean's list, wiring taps to
 * detail, more-list, web or login screens. Types 5, 7 and 8 each show one fixed element of the
 * list (first, second and first). Type 6 hosts a nested horizontal list. Most detail launches pass
 * a source, a source id, the "his-res" tag and a view.
 */
package com.vellavio.music.home.adapter

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellavio.music.R
import com.vellavio.music.bean.HomePlaylistsBean
import com.vellavio.music.chs.activity.PlayMenuMoreListActivity
import com.vellavio.music.home.bean.HomeMusicMultiItemBean
import com.vellavio.music.onekeylogin.OneKeyLoginActivity
import com.vellavio.music.ui.AlbumListDetailActivity
import com.vellavio.music.ui.MyWebViewActivity
import com.vellavio.music.ui.PlayListDetailActivity
import com.vellavio.music.user.UserHelper
import com.vellavio.music.utils.MultiLanguageUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ruffian.library.widget.RView

class HisResMusicAdapter(data: MutableList<HomeMusicMultiItemBean>) : BaseMultiItemQuickAdapter<HomeMusicMultiItemBean, BaseViewHolder>(data) {

    /**
     * These numbers are the same ones convert switches on, so adding a row type means registering
     * a layout here and adding a branch there.
     */
    init {
        // top banner
        addItemType(5, R.layout.item_his_res_music_top_banner_layout)
        // horizontal music list
        addItemType(6, R.layout.item_his_res_music_list_layout)
        // middle banner
        addItemType(7, R.layout.item_home_music_middle_banner_layout)
        // free music
        addItemType(8, R.layout.item_home_music_free_layout)
    }

    override fun convert(helper: BaseViewHolder, item: HomeMusicMultiItemBean?) {
        // Dispatching on the view type rather than the item means each branch only touches ids
        // that exist in its registered layout.
        when (helper.itemViewType) {
            5 -> {
                item?.list?.let {
                    // A null or empty list binds nothing, so the banner keeps whatever the holder
                    // last showed.
                    if (it.size > 0) {
                        val bean = it[0]
                        Glide.with(mContext).load(bean.cover_url).centerCrop().into(helper.getView<View>(R.id.iv_top_banner) as ImageView)
                        helper.setText(R.id.tv_top_banner_title, bean.name)
                        helper.setText(R.id.tv_top_banner_artists, bean.artists)
                        helper.setText(R.id.tv_top_banner_intro, bean.intro)
                        helper.getView<RView>(R.id.view_top_banner_play).setOnClickListener {
                            AlbumListDetailActivity.start(mContext, bean?.source ?: "", bean?.source_id
                                    ?: "", "his-res", helper.getView(R.id.iv_top_banner))
                        }
                    }
                }
            }

            6 -> {
                // Non-Chinese locales get enTitle. The chosen title is also reused below as the
                // heading passed to the more-list screen.
                val title = if (!MultiLanguageUtil.getInstance().isZh) item!!.enTitle else item!!.cnTitle
                helper.setText(R.id.tv_list_title, title)
                helper.setVisible(R.id.tv_list_more, item.hasMore ?: false)
                val rv = helper.getView<RecyclerView>(R.id.rv_his_res_music)
                // A new horizontal layout manager and inner adapter are created on every bind, so
                // the nested list always shows the current item's list rather than a recycled one.
                rv.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
                val adapter = HiResMusicAdapter()
                rv.adapter = adapter
                adapter.setNewData(item?.list ?: ArrayList())
                // Position p indexes item.list, the same list handed to the inner adapter. A type
                // equal to "album" opens album detail; any other value, including null (nullable
                // equals on null returns false), opens playlist detail.
                adapter.setOnItemClickListener { adapter, view, p ->
                    val bean = item?.list?.get(p)
                    if (bean?.type.equals("album")) {
                        AlbumListDetailActivity.start(mContext, bean?.source
                                ?: "", bean?.source_id ?: "",
                                "his-res", view?.findViewById(R.id.iv_item_pic))
                    } else {
                        PlayListDetailActivity.start(mContext, bean?.source ?: "",
                                bean?.source_id ?: "", "his-res", view?.findViewById(R.id.iv_item_pic))
                    }
                }
                helper.getView<View>(R.id.tv_list_more).setOnClickListener {
                    PlayMenuMoreListActivity.start(mContext, title
                            ?: "", item?.attribute ?: "", "his-res")
                }
            }

            7 -> {
                // At least two elements are needed because this banner shows the second one; for
                // example, a list of size 1 leaves it unbound.
                if (item?.list != null && item?.list!!.size > 1) {
                    val playlist = item?.list!![1]
                    Glide.with(mContext).load(playlist.cover_url).centerCrop().apply(RequestOptions().placeholder(R.mipmap.lost_logo)).into(helper.getView<View>(R.id.iv_home_middle_banner) as ImageView)
                    helper.getView<View>(R.id.iv_home_middle_banner).setOnClickListener {
                        // This always opens album detail whatever the element's type. Calling
                        // findViewById on the clicked view returns that view itself, since its own
                        // id matches.
                        AlbumListDetailActivity.start(mContext, playlist.source, playlist.source_id, "his-res", it.findViewById(R.id.iv_home_middle_banner))
                    }
                }
            }

            8 -> {
                val title = if (!MultiLanguageUtil.getInstance().isZh) item!!.enTitle else item!!.cnTitle
                helper.setText(R.id.tv_list_title, title)
                // hasMore sets the default visibility first. A linkInfo on the first element then
                // overrides it: the label is forced visible, relabelled (title "Join" shows "Join
                // >") and given its own click.
                helper.setVisible(R.id.tv_list_more, item.hasMore ?: false)
                if (item.list != null && item.list!!.size > 0) {
                    val playlist = item?.list!![0]
                    val linkInfoBean = playlist?.linkInfo
                    linkInfoBean?.let {
                        val tvListMore = helper.getView<TextView>(R.id.tv_list_more)
                        tvListMore.visibility = View.VISIBLE
                        tvListMore.text = "${linkInfoBean.title} >"
                        tvListMore.setOnClickListener {
                            // Logged-in users open linkUrl in the web view with the link title;
                            // anyone else is sent to the login screen instead.
                            if (UserHelper.isLogin()) {
                                MyWebViewActivity.start(mContext, linkInfoBean.linkUrl, linkInfoBean.title)
                            } else {
                                mContext.startActivity(Intent(mContext, OneKeyLoginActivity::class.java))
                            }
                        }
                    }
                    Glide.with(mContext).load(playlist.cover_url).centerCrop().apply(RequestOptions().placeholder(R.mipmap.lost_logo)).into(helper.getView<View>(R.id.iv_home_middle_banner) as ImageView)
                    helper.getView<View>(R.id.iv_home_middle_banner).setOnClickListener {
                        // This is the same album versus playlist split as the nested list, applied
                        // to the first element.
                        if (playlist?.type.equals("album")) {
                            AlbumListDetailActivity.start(mContext, playlist?.source
                                    ?: "", playlist?.source_id ?: "",
                                    helper.getView(R.id.iv_home_middle_banner))
                        } else {
                            PlayListDetailActivity.start(mContext, playlist?.source
                                    ?: "", playlist?.source_id ?: "", "his-res", helper.getView(R.id.iv_item_pic))
                        }
                    }
                }
            }
        }
    }
}
