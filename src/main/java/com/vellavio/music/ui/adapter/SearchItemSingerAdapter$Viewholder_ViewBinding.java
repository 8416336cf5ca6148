/*
 * Connects a SearchItemSingerAdapter.Viewholder to the picture, name and description views of its
 * row, and later releases them. Each view is found by resource id in source and cast to its
 * declared type. unbind nulls the same three fields and throws IllegalStateException on a repeat
 * call, because the first call clears target.
 */
package com.vellavio.music.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vellavio.music.R;

public class SearchItemSingerAdapter$Viewholder_ViewBinding implements Unbinder {
  private SearchItemSingerAdapter.Viewholder target;

  public SearchItemSingerAdapter$Viewholder_ViewBinding(SearchItemSingerAdapter.Viewholder target,
      View source) {
    this.target = target;

    target.singer_pic = Utils.findRequiredViewAsType(source, R.id.singer_pic, "field 'singer_pic'", ImageView.class);
    target.singer_name = Utils.findRequiredViewAsType(source, R.id.singer_name, "field 'singer_name'", TextView.class);
    target.singer_dec = Utils.findRequiredViewAsType(source, R.id.singer_dec, "field 'singer_dec'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchItemSingerAdapter.Viewholder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.singer_pic = null;
    target.singer_name = null;
    target.singer_dec = null;
  }
}
