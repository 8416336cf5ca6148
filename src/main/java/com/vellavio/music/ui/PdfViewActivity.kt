/*
 * Shows a PDF by loading a bundled pdf.js viewer page in a WebView and passing the URL from the
 * "PDFUrl" extra as the viewer's file parameter. The URL is encoded with Uri.encode, so its own
 * query characters stay inside that one parameter. The download icon hands the same URL to an
 * external app through ACTION_VIEW.
 */
package com.vellavio.music.ui

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.widget.ImageView
import com.vellavio.music.R
import com.vellavio.music.base.BaseActivity

class PdfViewActivity : BaseActivity() {

    override fun layoutResId(): Int {
        return R.layout.activity_pdfview
    }

    override fun loadData(isRestoreInstance: Boolean) {

    }


    override fun initDataAndEvent() {
        setStatusBarColor(resources.getColor(R.color.white))

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        val intent = intent
        val extras = intent?.extras
        val pdfurl = extras?.getString("PDFUrl") ?: ""

        val webSetting = findViewById<WebView>(R.id.pdfview).settings
        webSetting.javaScriptEnabled = true
        webSetting.allowFileAccess = true
        webSetting.allowFileAccessFromFileURLs = true
        webSetting.setSupportZoom(true)
        webSetting.builtInZoomControls = true
        // Pinch zoom works without the on-screen zoom buttons.
        webSetting.displayZoomControls = false
        webSetting.allowUniversalAccessFromFileURLs = true // 允许访问文件
        // the bundled pdf.js viewer loads the document given in the "file" parameter
        findViewById<WebView>(R.id.pdfview).loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=" + Uri.encode(pdfurl))


        val pathUrl = pdfurl
        findViewById<ImageView>(R.id.ivDown).setOnClickListener {
            val uri = Uri.parse(pathUrl)
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = uri
            startActivity(intent)
        }
    }


    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }

    override fun isShowMusicMenu(): Boolean {
        return false
    }

}
