/*
 * Fills the three image fields of ImagePicAdapter.Viewholder from the row view and clears them
 * again on unbind.
 */
package com.vellavio.music.chs.adpter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vellavio.music.R;

public class ImagePicAdapter$Viewholder_ViewBinding implements Unbinder {
  private ImagePicAdapter.Viewholder target;

  public ImagePicAdapter$Viewholder_ViewBinding(ImagePicAdapter.Viewholder target, View source) {
    this.target = target;

    // bg_iv is looked up under item_publish_defult_iv; findRequiredViewAsType throws if that id is
    // missing or is not an ImageView.
    target.bg_iv = Utils.findRequiredViewAsType(source, R.id.item_publish_defult_iv, "field 'bg_iv'", ImageView.class);
    target.item_publish_iv = Utils.findRequiredViewAsType(source, R.id.item_publish_iv, "field 'item_publish_iv'", ImageView.class);
    target.item_publish_cancel_iv = Utils.findRequiredViewAsType(source, R.id.item_publish_cancel_iv, "field 'item_publish_cancel_iv'", ImageView.class);
  }

  @Override
  public void unbind() {
    ImagePicAdapter.Viewholder target = this.target;
    // A second unbind throws because the first one nulls the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bg_iv = null;
    target.item_publish_iv = null;
    target.item_publish_cancel_iv = null;
  }
}
