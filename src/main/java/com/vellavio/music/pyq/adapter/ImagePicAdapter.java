/*
 * Adapter for the image tiles on a publish screen. An item whose image_url equals the literal
 * "default" shows only the background tile. Any other item shows its image, loaded by Glide from a
 * Uri made from the path, with a cancel icon on top. Taps on the tile and on the cancel icon go to
 * the adapter's child-click listener.
 */
package com.vellavio.music.pyq.adapter;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.vellavio.music.R;
import com.vellavio.music.pyq.bean.ParcelableImage;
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
        // Written with the constant first, so a null image_url goes to the else branch instead of
        // throwing here.
        if ("default".equals(item.getImage_url())) {
            helper.bg_iv.setVisibility(View.VISIBLE);
            helper.item_publish_iv.setVisibility(View.GONE);
            helper.item_publish_cancel_iv.setVisibility(View.GONE);
        } else {
            helper.item_publish_cancel_iv.setVisibility(View.VISIBLE);
            helper.bg_iv.setVisibility(View.GONE);
            helper.item_publish_iv.setVisibility(View.VISIBLE);
            // The path is turned into a Uri first. If loading fails, Glide shows
            // platform_default_img in its place.
            Uri uri = FileUtils.INSTANCE.getUriByPath(mContext, item.getImage_url());
            Glide.with(mContext)
                    .load(uri)
                    .error(R.drawable.platform_default_img)
                    .into(helper.item_publish_iv);
        }
        // Registered on every bind for both icons, even the one just set to GONE. A GONE view
        // receives no taps.
        helper.addOnClickListener(R.id.item_publish_defult_iv);
        helper.addOnClickListener(R.id.item_publish_cancel_iv);
    }


    public class Viewholder extends BaseViewHolder {


        @BindView(R.id.item_publish_iv)
        ImageView item_publish_iv;
        @BindView(R.id.item_publish_defult_iv)
        ImageView bg_iv;
        @BindView(R.id.item_publish_cancel_iv)
        ImageView item_publish_cancel_iv;

        public Viewholder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }


    }
}
