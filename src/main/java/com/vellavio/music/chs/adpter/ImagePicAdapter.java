/*
 * Shows picked images in a grid cell layout, with a placeholder cell marked by the image url
 * "default" and, for a real image, the picture plus a cancel button.
 */
package com.vellavio.music.chs.adpter;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.vellavio.music.R;
import com.vellavio.music.chs.bean.ParcelableImage;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.miracle.view.imageeditor.utils.FileUtils;

public class ImagePicAdapter extends BaseQuickAdapter<ParcelableImage, ImagePicAdapter.Viewholder> {

    public ImagePicAdapter() {
        super(R.layout.platform_item_publish_img);
    }

    @Override
    protected void convert(Viewholder helper, ParcelableImage item) {
        String url = item.getImage_url();
        // The "default" url marks the add placeholder: only bg_iv is shown and no image is loaded.
        if ("default".equals(url)) {
            helper.bg_iv.setVisibility(View.VISIBLE);
            helper.item_publish_iv.setVisibility(View.GONE);
            helper.item_publish_cancel_iv.setVisibility(View.GONE);
        } else {
            helper.item_publish_cancel_iv.setVisibility(View.VISIBLE);
            helper.bg_iv.setVisibility(View.GONE);
            helper.item_publish_iv.setVisibility(View.VISIBLE);

            // The stored path is turned into a Uri through FileUtils before loading; if Glide
            // fails to load it, platform_default_img is shown instead.
            Uri uri = FileUtils.INSTANCE.getUriByPath(mContext, url);

            Glide.with(mContext).load(uri).error(R.mipmap.platform_default_img).into(helper.item_publish_iv);
        }
        // Both child views are registered on every bind, visible or not, so taps reach the base
        // adapter's item-child-click listener together with the row position.
        helper.addOnClickListener(R.id.item_publish_defult_iv);
        helper.addOnClickListener(R.id.item_publish_cancel_iv);
    }

    public class Viewholder extends BaseViewHolder {
        @BindView(R.id.item_publish_defult_iv)
        ImageView bg_iv;
        @BindView(R.id.item_publish_iv)
        ImageView item_publish_iv;
        @BindView(R.id.item_publish_cancel_iv)
        ImageView item_publish_cancel_iv;

        public Viewholder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
