/*
 * Implements the bottom dialog's click callbacks; a click on an item at any position is ignored
 * and returns without any effect.
 */
package com.vellavio.music.ui

import android.widget.ImageView
import com.vellavio.music.bean.SongsBean
import com.vellavio.music.ui.widgets.MusicBottomDialog

internal class BottomDialogClickListener : MusicBottomDialog.OnClickBottom {

    override fun onItemClick(pos: Int) {
    }

    override fun onCollectClick(imageView: ImageView, song: SongsBean?) {
        TODO("Not yet implemented")
    }

}
