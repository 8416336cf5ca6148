/*
 * Connects the two TextViews of ItemMyPlayListAdapter.Viewholder to their views in an item layout,
 * and releases them again. The constructor assigns both fields, and unbind nulls them and the
 * target reference, so it may be called only once.
 */
package com.vellavio.music.home.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vellavio.music.R;

public class ItemMyPlayListAdapter$Viewholder_ViewBinding implements Unbinder {
  private ItemMyPlayListAdapter.Viewholder target;

  public ItemMyPlayListAdapter$Viewholder_ViewBinding(ItemMyPlayListAdapter.Viewholder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not a TextView, so a
    // layout change surfaces at bind time.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.song_cnt = Utils.findRequiredViewAsType(source, R.id.song_cnt, "field 'song_cnt'", TextView.class);
  }

  @Override
  public void unbind() {
    ItemMyPlayListAdapter.Viewholder target = this.target;
    // A second call finds target already null and throws, which enforces one unbind per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.song_cnt = null;
  }
}
