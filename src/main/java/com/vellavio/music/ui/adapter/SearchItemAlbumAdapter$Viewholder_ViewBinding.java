/*
 * Binds the cover, hi-res badge, album name and artist views of a
 * SearchItemAlbumAdapter.Viewholder from the source view; unbind nulls the four fields and the
 * target, so calling it twice throws IllegalStateException.
 */
package com.vellavio.music.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vellavio.music.R;

public class SearchItemAlbumAdapter$Viewholder_ViewBinding implements Unbinder {
    private SearchItemAlbumAdapter.Viewholder target;

    public SearchItemAlbumAdapter$Viewholder_ViewBinding(SearchItemAlbumAdapter.Viewholder target,
                                                         View source) {
        this.target = target;

        // Each required lookup throws if the id is missing or the view is not of the given type,
        // naming the field in the message.
        target.album_pic = Utils.findRequiredViewAsType(source, R.id.album_pic, "field 'album_pic'", ImageView.class);
        target.hires = Utils.findRequiredViewAsType(source, R.id.hires, "field 'hires'", ImageView.class);
        target.album_name = Utils.findRequiredViewAsType(source, R.id.album_name, "field 'album_name'", TextView.class);
        target.album_dec = Utils.findRequiredViewAsType(source, R.id.album_dec, "field 'album_dec'", TextView.class);
    }

    @Override
    public void unbind() {
        SearchItemAlbumAdapter.Viewholder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.album_pic = null;
        target.hires = null;
        target.album_name = null;
        target.album_dec = null;
    }
}
