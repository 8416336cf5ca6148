/*
 * Binds the single cover ImageView of a PlayDetailListAdapter.ViewHolder from the source view, and
 * unbind nulls it; a second unbind throws IllegalStateException.
 */
package com.vellavio.music.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vellavio.music.R;

public class PlayDetailListAdapter$ViewHolder_ViewBinding implements Unbinder {
    private PlayDetailListAdapter.ViewHolder target;

    public PlayDetailListAdapter$ViewHolder_ViewBinding(PlayDetailListAdapter.ViewHolder target, View source) {
        this.target = target;

        // Throws if play_detail_pic is missing or not an ImageView, naming the field.
        target.play_detail_pic = Utils.findRequiredViewAsType(source, R.id.play_detail_pic, "field 'play_detail_pic'", ImageView.class);
    }

    @Override
    public void unbind() {
        PlayDetailListAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.play_detail_pic = null;
    }
}
