/*
 * Prompt showing a song's name and cover image, with one action that reports to the caller through
 * ClickEvent.check. The image is loaded with Glide, and the dialog does not dismiss itself after
 * the action.
 */
package com.vellavio.music.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.vellavio.music.R
import com.vellavio.music.chs.tool.GlideRoundTransform
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop

class Open24BitDialog(context: Context, strUrl: String,strName : String, event: ClickEvent) :
    Dialog(context, R.style.normaldialog_style) {
    var onClickListener : ClickEvent = event
    var url = strUrl
    var name = strName
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_open_24bit)
        initView()
    }

    private fun initView() {
        val tvName = findViewById<TextView>(R.id.tv_name)
        tvName.text = name
        val iv = findViewById<ImageView>(R.id.iv_song)
        // Glide applies these transforms in order, so the image is center-cropped first and then
        // passed to GlideRoundTransform with 10.
        Glide.with(context)
            .load(url)
            .transform(CenterCrop(), GlideRoundTransform(context, 10))
            .into(iv)
        findViewById<TextView>(R.id.tv_open_24bit).setOnClickListener {
            onClickListener.check()
        }

    }
    interface ClickEvent{
        fun check()
    }
}
