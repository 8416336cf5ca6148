/*
 * Locates the cover, name and count views of one FindSongListAdapter.ViewHolder by id and stores
 * them in the holder. unbind nulls all three and forgets the holder, so a second unbind is
 * rejected.
 */
package com.vellavio.music.home.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vellavio.music.R;

public class FindSongListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FindSongListAdapter.ViewHolder target;

  /**
   * Each of the three lookups throws if its id is missing from source or the view has the wrong
   * type.
   */
  public FindSongListAdapter$ViewHolder_ViewBinding(FindSongListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.iv_song_pic = Utils.findRequiredViewAsType(source, R.id.iv_song_pic, "field 'iv_song_pic'", ImageView.class);
    target.tv_song_list_name = Utils.findRequiredViewAsType(source, R.id.tv_song_list_name, "field 'tv_song_list_name'", TextView.class);
    target.song_cnt = Utils.findRequiredViewAsType(source, R.id.song_cnt, "field 'song_cnt'", TextView.class);
  }

  @Override
  public void unbind() {
    FindSongListAdapter.ViewHolder target = this.target;
    // Throws on repeat calls, since target is nulled below on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_song_pic = null;
    target.tv_song_list_name = null;
    target.song_cnt = null;
  }
}
