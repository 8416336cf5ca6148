/*
 * Binds the three ImageViews of a publish-image tile to the holder's fields, and clears them on
 * unbind. Required lookups throw if a view is missing or has the wrong type.
 */
package com.vellavio.music.pyq.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vellavio.music.R;

public class ImagePicAdapter$Viewholder_ViewBinding implements Unbinder {
  private ImagePicAdapter.Viewholder target;

  public ImagePicAdapter$Viewholder_ViewBinding(ImagePicAdapter.Viewholder target,
      View source) {
    this.target = target;

    // The field bg_iv is bound to the view with id item_publish_defult_iv.
    target.bg_iv = Utils.findRequiredViewAsType(source, R.id.item_publish_defult_iv, "field 'bg_iv'", ImageView.class);
    target.item_publish_iv = Utils.findRequiredViewAsType(source, R.id.item_publish_iv, "field 'item_publish_iv'", ImageView.class);
    target.item_publish_cancel_iv = Utils.findRequiredViewAsType(source, R.id.item_publish_cancel_iv, "field 'item_publish_cancel_iv'", ImageView.class);
  }

  @Override
  public void unbind() {
    ImagePicAdapter.Viewholder target = this.target;
    // A second unbind throws, because target has already been nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bg_iv = null;
    target.item_publish_iv = null;
    target.item_publish_cancel_iv = null;
  }
}
