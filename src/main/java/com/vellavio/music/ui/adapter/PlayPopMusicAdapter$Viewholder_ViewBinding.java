/*
 * Binds the five views of a PlayPopMusicAdapter.Viewholder, the playing GIF, the hi-res badge,
 * song name, artist and position text, from the source view, and unbind sets them back to null.
 * The target field also becomes null on unbind, so a second unbind throws IllegalStateException.
 */
package com.vellavio.music.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vellavio.music.R;

public class PlayPopMusicAdapter$Viewholder_ViewBinding implements Unbinder {
    private PlayPopMusicAdapter.Viewholder target;

    public PlayPopMusicAdapter$Viewholder_ViewBinding(PlayPopMusicAdapter.Viewholder target,
                                                      View source) {
        this.target = target;

        // Each lookup throws, naming the field, when its id is absent or of another view type.
        target.play_gif = Utils.findRequiredViewAsType(source, R.id.play_gif, "field 'play_gif'", ImageView.class);
        target.hires = Utils.findRequiredViewAsType(source, R.id.hires, "field 'hires'", ImageView.class);
        target.music_name = Utils.findRequiredViewAsType(source, R.id.music_name, "field 'music_name'", TextView.class);
        target.music_dec = Utils.findRequiredViewAsType(source, R.id.music_dec, "field 'music_dec'", TextView.class);
        target.music_pos = Utils.findRequiredViewAsType(source, R.id.music_pos, "field 'music_pos'", TextView.class);
    }

    @Override
    public void unbind() {
        PlayPopMusicAdapter.Viewholder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.play_gif = null;
        target.hires = null;
        target.music_name = null;
        target.music_dec = null;
        target.music_pos = null;
    }
}
