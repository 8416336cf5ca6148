/*
 * Connects a SearchItemMusicAdapter.Viewholder to the six views of its row layout, and later
 * releases them. The constructor looks up each view by resource id in source and assigns it, cast
 * to its expected type, into the holder's package-visible fields. unbind clears those same fields
 * and may be called only once.
 */
package com.vellavio.music.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vellavio.music.R;

public class SearchItemMusicAdapter$Viewholder_ViewBinding implements Unbinder {
  private SearchItemMusicAdapter.Viewholder target;

  public SearchItemMusicAdapter$Viewholder_ViewBinding(SearchItemMusicAdapter.Viewholder target,
      View source) {
    this.target = target;

    target.sq = Utils.findRequiredViewAsType(source, R.id.sq, "field 'sq'", ImageView.class);
    target.cd = Utils.findRequiredViewAsType(source, R.id.cd, "field 'cd'", ImageView.class);
    target.bit24 = Utils.findRequiredViewAsType(source, R.id.bit24, "field 'bit24'", ImageView.class);
    target.play_gif = Utils.findRequiredViewAsType(source, R.id.play_gif, "field 'play_gif'", ImageView.class);
    target.music_name = Utils.findRequiredViewAsType(source, R.id.music_name, "field 'music_name'", TextView.class);
    target.music_dec = Utils.findRequiredViewAsType(source, R.id.music_dec, "field 'music_dec'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchItemMusicAdapter.Viewholder target = this.target;
    // After the first unbind, target is already null, so a second call fails here with
    // IllegalStateException instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sq = null;
    target.cd = null;
    target.bit24 = null;
    target.play_gif = null;
    target.music_name = null;
    target.music_dec = null;
  }
}
