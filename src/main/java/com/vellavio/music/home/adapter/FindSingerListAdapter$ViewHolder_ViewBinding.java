/*
 * Assigns the picture and name views of one FindSingerListAdapter.ViewHolder after finding them by
 * id in the row view. unbind sets both back to null and drops the holder, and it cannot be called
 * again afterwards.
 */
package com.vellavio.music.home.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vellavio.music.R;

public class FindSingerListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FindSingerListAdapter.ViewHolder target;

  /**
   * Throws if either view is absent from source or has another class, naming the field concerned.
   */
  public FindSingerListAdapter$ViewHolder_ViewBinding(FindSingerListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.iv_singer_pic = Utils.findRequiredViewAsType(source, R.id.iv_singer_pic, "field 'iv_singer_pic'", ImageView.class);
    target.tv_singer_list_name = Utils.findRequiredViewAsType(source, R.id.tv_singer_list_name, "field 'tv_singer_list_name'", TextView.class);
  }

  @Override
  public void unbind() {
    FindSingerListAdapter.ViewHolder target = this.target;
    // Reached with null when the bindings were already cleared, which makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_singer_pic = null;
    target.tv_singer_list_name = null;
  }
}
