/*
 * Binds one playlist or album entry into a row of the home music lists. It loads the cover, shows
 * the name and an artist line only when artists are present, and picks a source badge and a hi-res
 * badge. It then builds a sample-rate/bit-depth label from the text fields hz and bit. Each bind
 * resets every view it touches, so a recycled row keeps nothing from its previous item.
 */
package com.vellavio.music.home.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.vellavio.music.R;
import com.vellavio.music.bean.HomePlaylistsBean;
import com.vellavio.music.utils.StringUtil;
import com.apkfuns.logutils.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 首页歌单adapter
 */
public class HomeMusicAdapter extends BaseQuickAdapter<HomePlaylistsBean, BaseViewHolder> {
    /**
     * 默认是大卡片
     */
    public boolean isSmall=false;
    public HomeMusicAdapter() {
        super(R.layout.item_home_music_layout);
    }

    public void setSmall(boolean small) {
        isSmall = small;
    }

    @Override
    protected void convert(BaseViewHolder helper, HomePlaylistsBean item) {
        if(!TextUtils.isEmpty(item.cover_url)){
            // The placeholder shows while the cover loads, and it stays if the load fails.
            RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.lost_logo);
            Glide.with(mContext).load(item.cover_url).apply(requestOptions).into((ImageView) helper.getView(R.id.iv_item_pic));
        }else {
            // Clearing first cancels any Glide request still running for this recycled ImageView,
            // so a late cover from an earlier item cannot overwrite the fallback image.
            Glide.with(mContext).clear((ImageView) helper.getView(R.id.iv_item_pic));
            helper.setImageResource(R.id.iv_item_pic,R.mipmap.lost_logo);
        }
        helper.setText(R.id.tv_item_name,item.name);
        CardView cardView = helper.getView(R.id.card_album_pic);
        if(item.artists!=null&&!TextUtils.isEmpty(item.artists)){
            // In BaseViewHolder, setGone(id, true) makes the view visible and false makes it GONE,
            // so the singer line only takes space when there is text.
            helper.setGone(R.id.tv_item_singer,true);
            helper.setText(R.id.tv_item_singer,item.artists);
        }else {
            helper.setGone(R.id.tv_item_singer,false);
        }
        // Only the source value "sony" gets the hr badge; any other value, null included, gets the
        // mp3 badge.
        if("sony".equals(item.source)){
            helper.setBackgroundRes(R.id.iv_item_ismp3,R.mipmap.icon_music_hr);
        }else {
            helper.setBackgroundRes(R.id.iv_item_ismp3,R.mipmap.icon_music_mp3);
        }
        // Only 0 hides the hi-res badge; any other value shows it.
        if(item.is_hires==0){
            helper.setGone(R.id.iv_item_ishires,false);
        }else {
            helper.setGone(R.id.iv_item_ishires,true);
        }
        // The label is shown first, and only the fallback branch or a parse failure hides it
        // again, so rows without a label also reset a recycled view.
        helper.setGone(R.id.tv_item_hzbit,true);
        StringBuilder hzbit=new StringBuilder();
        // A non-numeric hz or bit makes Double.parseDouble throw NumberFormatException. It is
        // logged, and the label is hidden.
        try{
            // For example, hz "44.1" with bit "24" gives FormatNumTwo("44.1") + "kHz/24bit"; hz
            // "0" with bit "16" falls through to "16bit"; values of 0 or null in both hide the
            // label.
            if(item.hz!=null&& Double.parseDouble(item.hz)>0&&item.bit!=null&& Double.parseDouble(item.bit)>0){
                hzbit.append(StringUtil.FormatNumTwo(item.hz)).append("kHz").append("/").append(item.bit).append("bit");
            }else if(item.hz!=null&& Double.parseDouble(item.hz)>0){
                hzbit.append(StringUtil.FormatNumTwo(item.hz)).append("kHz");
            }else if(item.bit!=null&& Double.parseDouble(item.bit)>0){
                hzbit.append(item.bit).append("bit");
            }else {
                helper.setGone(R.id.tv_item_hzbit,false);
            }
            // This also runs in the hidden case, so a recycled row's old text is replaced with an
            // empty builder.
            helper.setText(R.id.tv_item_hzbit,hzbit);
        }catch (Exception e){
            LogUtils.e(e.getMessage());
            helper.setGone(R.id.tv_item_hzbit,false);
        }

    }
}
