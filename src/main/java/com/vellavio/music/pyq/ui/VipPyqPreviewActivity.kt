/*
 * Shows one picture full-screen, growing out of the thumbnail that was tapped. start() puts the
 * picture in the intent extra and in the companion field, then launches this screen with a scene
 * transition tied to the thumbnail view and the given transition name. initDataAndEvent() uses
 * Glide to load the picture into the zoomable PhotoView. A tap on the photo, or on the layout
 * around it, calls onBackPressed(), so the screen leaves the same way as pressing back.
 */
package com.vellavio.music.pyq.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityOptionsCompat
import com.vellavio.music.R
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.ui.widgets.SquareImageView
import com.bumptech.glide.Glide
import com.luck.picture.lib.photoview.PhotoView

class VipPyqPreviewActivity : BaseActivity() {

    companion object {

        /**
         * Set by start() just before launching; initDataAndEvent() reads it only when the intent
         * carries no picture, and reading it before any start() call throws. It holds only the
         * most recently requested picture.
         */
        lateinit var mPic: String

        private const val EXTRA_PIC = "pic"

        @JvmStatic
        fun start(context: Context, pic: String, pyqImage: String, imageView: SquareImageView) {
            val intent = Intent(context, VipPyqPreviewActivity::class.java)
            mPic = pic
            intent.putExtra(EXTRA_PIC, pic)
            // The cast means callers must pass an Activity as the context, because any other
            // Context type throws ClassCastException here.
            val activityOptions: ActivityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(context as Activity, imageView, pyqImage)
            context.startActivity(intent, activityOptions.toBundle())
        }
    }

    override fun layoutResId(): Int  = R.layout.activity_vip_pyq_preview_layout

    override fun isShowMusicMenu(): Boolean = false

    override fun isShowMusicMarginBottom(): Boolean = false

    override fun loadData(isRestoreInstance: Boolean) {
    }

    override fun initDataAndEvent() {

        setStatusBarColor(resources.getColor(R.color.transparent))
        // The intent extra comes first, and the shared field is used only when the extra is null.
        Glide.with(this).load(intent.getStringExtra(EXTRA_PIC) ?: mPic).into(findViewById<PhotoView>(R.id.photoView))

        findViewById<PhotoView>(R.id.photoView).setOnPhotoTapListener { _, _, _ ->

            onBackPressed()
        }
        findViewById<CoordinatorLayout>(R.id.preview_parent).setOnClickListener {

            onBackPressed()
        }
    }
}
