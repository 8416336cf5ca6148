/*
 * Hosts one in-app WebView page whose URL and optional title arrive as intent extras set by
 * start(). initDataAndEvent configures the WebView, routes link clicks by scheme, drives the
 * progress bar and header title from the page, and makes the first load with an Authorization
 * header from UserHelper. When the page asks for a file, the chrome client stores its callback in
 * uploadMessage or uploadMessageAboveL and opens an image picker. onActivityResult then answers
 * that callback once and clears it, and onResume answers any callback still pending with null.
 */
package com.vellavio.music.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.vellavio.music.R
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.user.UserHelper
import java.util.HashMap

class MyWebViewActivity : BaseActivity() {

    override fun layoutResId(): Int {
        return R.layout.my_webview
    }

    override fun loadData(isRestoreInstance: Boolean) {

    }

    companion object {
        /**
         * Does nothing when context is null; the "url" and "title" extras set here are the ones
         * initDataAndEvent reads back.
         */
        fun start(context: Context?, url: String?, title: String?) {
            if (context != null) {
                val intent = Intent(context, MyWebViewActivity::class.java)
                intent.putExtra("url", url)
                intent.putExtra("title", title)
                context.startActivity(intent)
            }
        }
    }

    private var mTitle: String? = null
    private var mUrl: String? = null


    override fun initDataAndEvent() {
        mUrl = intent.getStringExtra("url")
        mTitle = intent.getStringExtra("title")
        // With no title extra, the header is left for onReceivedTitle to fill from the page.
        if (!mTitle.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_title).text = mTitle
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<WebView>(R.id.web_view).settings.savePassword = false
        //解决有的人可以js代码获取本地文件，获取sd卡内容问题
        findViewById<WebView>(R.id.web_view).settings.allowFileAccess = false
        findViewById<WebView>(R.id.web_view).settings.allowFileAccessFromFileURLs = false
        findViewById<WebView>(R.id.web_view).settings.allowUniversalAccessFromFileURLs = false

        findViewById<WebView>(R.id.web_view).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.web_view).settings.domStorageEnabled = true

        // 8 * 1024 * 1024 = 8,388,608 bytes for the application cache, which is stored under the
        // app's cache directory set below.
        findViewById<WebView>(R.id.web_view).settings.setAppCacheMaxSize(8 * 1024 * 1024) //设置缓冲大小，我设的是8M

        val cacheDirPath: String = applicationContext.cacheDir.absolutePath


        findViewById<WebView>(R.id.web_view).settings.setAppCachePath(cacheDirPath)

        findViewById<WebView>(R.id.web_view).settings.setAppCacheEnabled(true)

        // An https page shown here never loads http subresources.
        findViewById<WebView>(R.id.web_view).settings.mixedContentMode =
                WebSettings.MIXED_CONTENT_NEVER_ALLOW
        // The page is laid out at its viewport meta width, then zoomed out to fit the screen, with
        // pinch zoom enabled.
        findViewById<WebView>(R.id.web_view).settings.useWideViewPort = true
        findViewById<WebView>(R.id.web_view).settings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.web_view).settings.setSupportZoom(true)
        findViewById<WebView>(R.id.web_view).settings.builtInZoomControls = true

        // Page scripts see this activity as the global object named android; only members marked
        // @JavascriptInterface can be called from the page.
        findViewById<WebView>(R.id.web_view).addJavascriptInterface(this, "android")
        findViewById<WebView>(R.id.web_view).webViewClient = object : WebViewClient() {

            // http and https links load in this same WebView without the extra headers, and any
            // other scheme goes to an external app through ACTION_VIEW. Every branch returns true,
            // including when starting that activity throws, so the WebView never loads the link
            // itself.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

                var urlSuccess = false
                try {
                    if (url != null && (url.startsWith("http:") || url.startsWith("https:"))) {
                        view?.loadUrl(url)
                        urlSuccess = true
                    } else {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                        urlSuccess = true
                    }

                } catch (e: Exception) {
                    urlSuccess = true

                }
                return urlSuccess
            }

            // The base implementation forwards to the String overload above, so both callback
            // paths share the same scheme routing.
            override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
            ): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }
        }

        findViewById<WebView>(R.id.web_view).webChromeClient = object : WebChromeClient() {
            // The bar tracks load percent and hides only at exactly 100; any later progress below
            // 100 shows it again.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                findViewById<ProgressBar>(R.id.pb_loading).progress = newProgress
                if (newProgress == 100) {
                    findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
                } else {
                    findViewById<ProgressBar>(R.id.pb_loading).visibility = View.VISIBLE
                }
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // The page title replaces the header only when no title extra was given and the
                // page title is non-empty.
                if (TextUtils.isEmpty(mTitle) and !TextUtils.isEmpty(title)) {
                    findViewById<TextView>(R.id.tv_title).text = title
                }
            }


            // Returning true commits this activity to calling filePathCallback later, which
            // onActivityResult or onResume does.
            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                uploadMessageAboveL = filePathCallback
                openImageChooserActivity()
                return true
            }

            // file upload callbacks not in the public WebChromeClient API (hidden methods)
            fun openFileChooser(uploadMsg: ValueCallback<Uri>?) {
                // Single-Uri callbacks go to uploadMessage, which onActivityResult answers with
                // one Uri or null.
                uploadMessage = uploadMsg
                openImageChooserActivity()
            }

            fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?) {
                uploadMessage = uploadMsg
                openImageChooserActivity()
            }

            override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?, capture: String?) {
                uploadMessage = uploadMsg
                openImageChooserActivity()
            }

        }

        // These headers go only with this first request; links later loaded through
        // shouldOverrideUrlLoading carry none. If mUrl is null, nothing is loaded.
        var map = HashMap<String, String>()
        map.put("Authorization", UserHelper.authorization)
        map.put("Accept", "application/json")
        mUrl?.let {
            findViewById<WebView>(R.id.web_view).loadUrl(mUrl!!, map)
        }
    }

    private fun openImageChooserActivity() {
        // Only openable image content is offered, and the chooser result comes back under
        // REQUEST_SELECT_FILE.
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)

        i.setType("image/*")
        startActivityForResult(
                Intent.createChooser(i, "Image Chooser"),
                REQUEST_SELECT_FILE
        )
    }

    /**
     * At most one pending page callback of each kind is held; each is cleared after it is
     * answered, so it is called only once.
     */
    private var uploadMessage: ValueCallback<Uri>? = null
    private var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null
    var REQUEST_SELECT_FILE = 100

    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SELECT_FILE) {
            // A result that arrives with no pending callback is dropped.
            if (uploadMessage == null &&
                    uploadMessageAboveL == null
            ) return
            // Cancelled or data-less results become null, which tells the page that no file was
            // picked.
            var result: Uri? = if (data == null || resultCode != Activity.RESULT_OK) null else data.data
            // The array callback takes precedence; the single-Uri one is used only when it alone
            // is pending.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data)
            } else if (uploadMessage != null) {
                uploadMessage?.onReceiveValue(result)
                uploadMessage = null
            }
        }
    }

    private fun onActivityResultAboveL(
            requestCode: Int,
            resultCode: Int,
            intent: Intent?
    ) {
        if (requestCode != REQUEST_SELECT_FILE || uploadMessageAboveL == null) return
        var results: Array<Uri>? = null
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                val dataString = intent.dataString
                val clipData = intent.clipData
                // Multiple picks arrive as clipData and become an array in pick order. If
                // dataString is also set, the single Uri parsed from it replaces that array. Any
                // result other than OK sends null.
                if (clipData != null) {
                    results = Array(clipData.itemCount){
                        val item = clipData.getItemAt(it)
                        item.uri
                    }
                }
                if (dataString != null) results = arrayOf(Uri.parse(dataString))
            }
        }
        uploadMessageAboveL?.onReceiveValue(results)
        uploadMessageAboveL = null
    }


    override fun onResume() {
        super.onResume()
        // onActivityResult runs before onResume, so a pick that was delivered is already cleared
        // here; this only cancels callbacks still pending on return.
        if (uploadMessage != null) {
            uploadMessage?.onReceiveValue(null)
            uploadMessage = null
        }
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL?.onReceiveValue(null)
            uploadMessageAboveL = null
        }
    }

    /**
     * This screen hides the music menu and its bottom margin.
     */
    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }

    override fun isShowMusicMenu(): Boolean {
        return false
    }

}
