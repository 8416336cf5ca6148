/*
 * Looks up the three views of one CollectItemSingerAdapter.Viewholder by id within its item view
 * and stores them in the holder's fields. unbind later nulls those fields and drops the holder
 * reference, so each binding can be cleared only once.
 */
package com.vellavio.music.collect.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vellavio.music.R;

public class CollectItemSingerAdapter$Viewholder_ViewBinding implements Unbinder {
  private CollectItemSingerAdapter.Viewholder target;

  /**
   * Each lookup throws if source has no view with that id or the view has another type, and the
   * message names the field.
   */
  public CollectItemSingerAdapter$Viewholder_ViewBinding(CollectItemSingerAdapter.Viewholder target,
      View source) {
    this.target = target;

    target.singer_pic = Utils.findRequiredViewAsType(source, R.id.singer_pic, "field 'singer_pic'", ImageView.class);
    target.singer_name = Utils.findRequiredViewAsType(source, R.id.singer_name, "field 'singer_name'", TextView.class);
    target.singer_dec = Utils.findRequiredViewAsType(source, R.id.singer_dec, "field 'singer_dec'", TextView.class);
  }

  @Override
  public void unbind() {
    CollectItemSingerAdapter.Viewholder target = this.target;
    // A second unbind throws here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.singer_pic = null;
    target.singer_name = null;
    target.singer_dec = null;
  }
}
