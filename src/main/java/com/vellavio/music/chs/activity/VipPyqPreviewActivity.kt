/*
 * Shows one picture full screen, zoomable, with a shared-element animation from a thumbnail. start
 * passes the picture both as the "pic" intent extra and in the static mPic, then launches with a
 * scene transition built from the tapped view. On init, Glide loads the extra, or mPic if the
 * extra is absent, into the PhotoView. Tapping the photo or its parent layout goes back.
 */
package com.vellavio.music.chs.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityOptionsCompat
import com.vellavio.music.BaseActivity
import com.vellavio.music.R
import com.vellavio.music.view.SquareImageView
import com.bumptech.glide.Glide
import com.luck.picture.lib.photoview.PhotoView

class VipPyqPreviewActivity : BaseActivity() {

	companion object {
		lateinit var mPic: String

		@JvmStatic
		fun start(context: Context, pic: String, pyqImage: String, imageView: SquareImageView) {
			val intent = Intent(context, VipPyqPreviewActivity::class.java)
			// The picture goes through an intent extra so it survives a process restart; the static
			// field is also set before startActivity.
			intent.putExtra("pic", pic)
			mPic = pic
			val compat: ActivityOptionsCompat
			// The cast requires an Activity context; any other Context throws ClassCastException.
			// pyqImage becomes the shared element name for imageView.
			compat = ActivityOptionsCompat.makeSceneTransitionAnimation(context as Activity, imageView, pyqImage)
			context.startActivity(intent, compat.toBundle())
		}
	}

	override fun layoutResId(): Int {
		return R.layout.activity_vip_pyq_preview_layout
	}

	override fun initDataAndEvent() {
		setStatusBarColor(resources.getColor(R.color.transparent))
		Glide.with(this).load(intent.getStringExtra("pic") ?: mPic).into(findViewById<PhotoView>(R.id.photoView))
		// The photo tap calls onBackPressed, as the parent click does, so both exit the same way
		// as the back key.
		findViewById<PhotoView>(R.id.photoView).setOnPhotoTapListener { view, x, y -> onBackPressed() }
		findViewById<CoordinatorLayout>(R.id.preview_parent).setOnClickListener {
			onBackPressed()
		}
	}

}
