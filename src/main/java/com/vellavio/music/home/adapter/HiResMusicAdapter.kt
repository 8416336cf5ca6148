/*
 * Fills each hi-res playlist row from a HomePlaylistsBean: cover, name, optional artists, a source
 * badge, a hi-res badge, and a sample-rate/bit-depth label. Glide loads the cover, and when there
 * is no URL it clears any pending load first. The label is built from the hz and bit strings, and
 * which values appear depends on which of them are positive.
 */
package com.vellavio.music.home.adapter

import android.text.TextUtils
import android.widget.ImageView
import com.vellavio.music.R
import com.vellavio.music.bean.HomePlaylistsBean
import com.vellavio.music.utils.StringUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class HiResMusicAdapter :
    BaseQuickAdapter<HomePlaylistsBean, BaseViewHolder>(R.layout.item_his_res_music_layout) {
    override fun convert(helper: BaseViewHolder, item: HomePlaylistsBean) {
        if (!TextUtils.isEmpty(item.cover_url)) {
            Glide.with(mContext).load(item.cover_url).apply(
                RequestOptions()
                    .placeholder(R.mipmap.lost_logo)
            ).into(helper.getView<ImageView>(R.id.iv_item_pic))
        } else {
            // Clearing cancels any load still running for this recycled view, so an earlier row's
            // cover cannot replace the placeholder later.
            Glide.with(mContext).clear(helper.getView<ImageView>(R.id.iv_item_pic))
            helper.setImageResource(R.id.iv_item_pic, R.mipmap.lost_logo)
        }
        helper.setText(R.id.tv_item_name, item.name)
        if (item.artists != null && !TextUtils.isEmpty(item.artists)) {
            // In this helper, setGone(id, true) makes the view visible and false makes it gone.
            helper.setGone(R.id.tv_item_singer, true)
            helper.setText(R.id.tv_item_singer, item.artists)
        } else {
            helper.setGone(R.id.tv_item_singer, false)
        }
        // Only a source equal to "sony" gets the HR badge, and every other value, including null,
        // gets the MP3 badge.
        if ("sony" == item.source) {
            helper.setBackgroundRes(R.id.iv_item_ismp3, R.mipmap.icon_music_hr)
        } else {
            helper.setBackgroundRes(R.id.iv_item_ismp3, R.mipmap.icon_music_mp3)
        }
        if (item.is_hires == 0) {
            helper.setGone(R.id.iv_item_ishires, false)
        } else {
            helper.setGone(R.id.iv_item_ishires, true)
        }
        // The label is shown first, and only the case where neither value is positive hides it
        // again.
        helper.setGone(R.id.tv_item_hzbit, true);
        val hzbit = StringBuilder()
        // hz and bit are strings parsed as doubles, so when present they must be numeric, because
        // parseDouble throws otherwise. For example, bit "24" with a positive hz gives the
        // FormatNumTwo form of hz followed by "kHz/24bit".
        if (item.hz != null && java.lang.Double.parseDouble(item.hz!!) > 0 && item.bit != null && java.lang.Double.parseDouble(
                item.bit!!
            ) > 0
        ) {
            hzbit.append(StringUtil.FormatNumTwo(item.hz!!)).append("kHz/").append(item.bit)
                .append("bit")
            helper.setText(R.id.tv_item_hzbit, hzbit)
        } else {
            // With only hz positive, the label shows just the formatted rate followed by "kHz".
            if (item.hz != null && java.lang.Double.parseDouble(item.hz!!) > 0) {
                hzbit.append(StringUtil.FormatNumTwo(item.hz!!)).append("kHz")
                helper.setText(R.id.tv_item_hzbit, hzbit)
            } else {
                // With only bit positive, for example "24", the label reads "24bit". With neither
                // positive, the label is hidden and its text becomes empty.
                if (item.bit != null && java.lang.Double.parseDouble(item.bit!!) > 0) {
                    hzbit.append(item.bit).append("bit")
                } else
                    helper.setGone(R.id.tv_item_hzbit, false)
            }
            // This runs for every case in the else branch, so the hz-only text is set twice and
            // the hidden label gets an empty string.
            helper.setText(R.id.tv_item_hzbit, hzbit);
        }
    }
}
