/*
 * Shows the playlist-creation layout as its own screen, with a transparent status bar and with the
 * music menu and its bottom margin turned off. It loads no data, and start launches it from any
 * Context.
 */
package com.vellavio.music.home.ui

import android.content.Context
import android.content.Intent

import com.vellavio.music.R
import com.vellavio.music.base.BaseActivity

class CreatePlayListActivity : BaseActivity() {

    override fun layoutResId() = R.layout.dialog_create_play_list_layout

    override fun initDataAndEvent() {
        setStatusBarColor(resources.getColor(R.color.transparent))
    }

    override fun loadData(isRestoreInstance: Boolean) {
    }

    override fun isShowMusicMenu() = false
    override fun isShowMusicMarginBottom() = false

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, CreatePlayListActivity::class.java))
        }
    }
}
