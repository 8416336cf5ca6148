/*
 * Looks up the cover image and title views of one FindAlbumListAdapter.ViewHolder within the row
 * view and stores them in the holder. unbind nulls both fields and drops the holder reference, and
 * it may run only once.
 */
package com.vellavio.music.home.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vellavio.music.R;

public class FindAlbumListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FindAlbumListAdapter.ViewHolder target;

  /**
   * Throws when either id is missing from source or the view is not of the expected type.
   */
  public FindAlbumListAdapter$ViewHolder_ViewBinding(FindAlbumListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.iv_album_pic = Utils.findRequiredViewAsType(source, R.id.iv_album_pic, "field 'iv_album_pic'", ImageView.class);
    target.tv_album_list_name = Utils.findRequiredViewAsType(source, R.id.tv_album_list_name, "field 'tv_album_list_name'", TextView.class);
  }

  @Override
  public void unbind() {
    FindAlbumListAdapter.ViewHolder target = this.target;
    // A repeated unbind throws here, since target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_album_pic = null;
    target.tv_album_list_name = null;
  }
}
