/*
 * Binds each NewMenuBean to a list row. It loads the cover, sets the name in a color picked by the
 * constructor's type, chooses a badge from source and is_hires, and builds a sample-rate and
 * bit-depth label. Rows are reused, so visibility and images are set on every bind.
 */
package com.vellavio.music.chs.adpter

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.vellavio.music.R
import com.vellavio.music.bean.NewMenuBean
import com.vellavio.music.utils.StringUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ItemMenuMoreAdapter(type: String) : BaseQuickAdapter<NewMenuBean, BaseViewHolder>(R.layout.item_menu_more_layout) {

    var type = type

    override fun convert(helper: BaseViewHolder, item: NewMenuBean) {
        if (!TextUtils.isEmpty(item.cover_url)){
            var options = RequestOptions().placeholder(R.mipmap.lost_logo)
            Glide.with(mContext).load(item.cover_url).apply(options).into(helper.getView<View>(R.id.iv_item_pic) as ImageView)
        }else{
            // Cancels any pending load on the reused view so that a cover meant for an earlier row
            // cannot land here.
            Glide.with(mContext).clear(helper.getView<View>(R.id.iv_item_pic))
            helper.setImageResource(R.id.iv_item_pic, R.mipmap.lost_logo)
        }
        helper.setText(R.id.tv_item_name,item.name)
        if (type == "his-res"){
            helper.setTextColor(R.id.tv_item_name,Color.parseColor("#FFFFFF"))
        }else{
            helper.setTextColor(R.id.tv_item_name,Color.parseColor("#000000"))
        }
        helper.setGone(R.id.tv_item_singer,false)

        if ("sony"== item.source){
            helper.setBackgroundRes(R.id.iv_item_ismp3,R.mipmap.icon_music_hr)
        }else{
            helper.setBackgroundRes(R.id.iv_item_ismp3,R.mipmap.icon_music_mp3)
        }

        if (item.is_hires == 0){
            helper.setGone(R.id.iv_item_ishires,false)
        }else{
            helper.setGone(R.id.iv_item_ishires,true)
        }

        helper.setGone(R.id.tv_item_hzbit,true)
        var stringBuilder = StringBuilder()

        if (item.hz == null){
            item.hz = "0"
        }
        if (item.bit == null){
            item.bit = "0"
        }

        // When both are positive, for example bit "24", the label is the formatted hz, then
        // "kHz/", then "24bit".
        if (item.hz != null && item.hz.toDouble() > 0 && item.bit != null && item.bit.toDouble() > 0){
            stringBuilder.append(StringUtil.FormatNumTwo(item.hz)).append("kHz/").append(item.bit).append("bit")
            helper.setText(R.id.tv_item_hzbit, stringBuilder)
            return
        }

        // When only one is positive, only that part is shown: hz "0" and bit "16" give "16bit".
        // When neither is positive, the label is hidden and set empty.
        if (item.hz != null && item.hz.toDouble() > 0){
            stringBuilder.append(StringUtil.FormatNumTwo(item.hz)).append("kHz")
        }else if (item.bit != null && item.bit.toDouble() > 0){
            stringBuilder.append(item.bit).append("bit")
        }else{
            helper.setGone(R.id.tv_item_hzbit, false)
        }
        helper.setText(R.id.tv_item_hzbit, stringBuilder)
    }
}
