/*
 * Shows a web page in a WebView, with the URL and title read from the extras written by start. A
 * progress bar tracks loading, and the title falls back to the page's own title. http and https
 * links stay in the WebView, while other schemes go to the system as ACTION_VIEW. For file inputs,
 * the chrome client stores the page's callback and opens an image picker; onActivityResult
 * delivers the pick, and onResume answers any callback still pending with null.
 */
package com.vellavio.music.chs.activity

import android.app.Activity
import android.content.ClipData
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

import com.vellavio.music.BaseActivity
import com.vellavio.music.R
import com.bravitra.music.user.UserHelper
import kotlinx.android.synthetic.main.my_webview.*

import java.util.HashMap

class MyWebViewActivity : BaseActivity() {

    companion object {
        /**
         * A null context does nothing. A null url or title is stored anyway and reads back as
         * null.
         */
        fun start(context: Context?, url: String?, title: String?) {
            context?.let {
                val intent = Intent(context, MyWebViewActivity::class.java)
                intent.putExtra("url", url)
                intent.putExtra("title", title)
                context.startActivity(intent)
            }
        }
    }


    private var mUrl: String? = null
    private var mTitle: String? = null
    /**
     * Each callback is set to null once a value is delivered, so the page gets exactly one answer
     * per chooser.
     */
    private var uploadMessage: ValueCallback<Uri>? = null
    private var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null
    var REQUEST_SELECT_FILE = 100
    override fun initDataAndEvent() {
        mUrl = intent.getStringExtra("url")
        mTitle = intent.getStringExtra("title")

        if (!mTitle.isNullOrEmpty()) {
            tv_title.text = mTitle
        }

        iv_back.setOnClickListener { finish() }

        web_view.settings.savePassword = false
        // File access is off while JavaScript and DOM storage are on. Mixed content is never
        // allowed, so an https page cannot load http resources.
        web_view.settings.allowFileAccess = false
        web_view.settings.allowFileAccessFromFileURLs = false
        web_view.settings.allowUniversalAccessFromFileURLs = false
        web_view.settings.javaScriptEnabled = true
        web_view.settings.domStorageEnabled = true
        web_view.settings.setAppCacheMaxSize(8L * 1024 * 1024);
        val appCachePath: String = applicationContext.cacheDir.absolutePath
        web_view.settings.setAppCachePath(appCachePath);
        web_view.settings.setAppCacheEnabled(true);
        web_view.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        //自适应屏幕
        web_view.settings.useWideViewPort = true
        web_view.settings.loadWithOverviewMode = true

        //开启缩放功能
        web_view.settings.supportZoom = true
        web_view.settings.builtInZoomControls = true

        // Makes this activity visible to page scripts under the name android. Only methods marked
        // with JavascriptInterface are callable.
        web_view.addJavascriptInterface(this, "android")

        web_view.webViewClient = object : WebViewClient() {
            // Every branch returns true, so the WebView never handles a URL itself. A null url
            // reaches Uri.parse and throws, and a scheme with no handling app makes startActivity
            // throw; the catch swallows both.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return try {
                    if (null != url && (url.startsWith("http:") || url.startsWith("https:"))) {
                        if (view != null) {
                            view.loadUrl(url)
                        }
                        true
                    } else {
                        val intent = Intent("android.intent.action.VIEW", Uri.parse(url))
                        startActivity(intent)
                        true
                    }
                } catch (e: Exception) {
                    true
                }
            }

            // The base implementation passes the request's URL to the string overload above, so
            // both entry points share the same routing.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }
        }

        web_view.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                pb_loading.progress = newProgress
                // At 100 the bar hides, and any lower value shows it again, so a new navigation
                // brings it back.
                if (newProgress == 100) {
                    pb_loading.visibility = View.GONE
                } else {
                    pb_loading.visibility = View.VISIBLE
                }
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // A title from the extras wins; the page's title is used only when none was given.
                if (TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(title)) {
                    tv_title.text = title
                }
            }

            // These overloads override nothing; they match the single-Uri chooser hooks used by
            // older platform versions, and each stores that callback.
            fun openFileChooser(uploadMsg: ValueCallback<Uri>?) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?, capture: String?) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            override
            // Returning true commits to answering filePathCallback later, either with the pick or
            // with null from onResume.
            fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }

        }

        val extraHeaders = HashMap<String, String>()
        // Only this first load sends these headers; links followed later through
        // shouldOverrideUrlLoading load without them.
        extraHeaders.put("Authorization", UserHelper.getAuthorization())
        extraHeaders.put("Accept", "application/json")

        mUrl?.let {
            web_view.loadUrl(it, extraHeaders)
        }
    }

    private fun openImageChooserActivity() {
        val i = Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.type = "image/*";
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), REQUEST_SELECT_FILE);
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SELECT_FILE) {
            // Returns when no page is waiting. A cancelled pick or a missing Intent gives null,
            // meaning no file was chosen.
            if (uploadMessage == null && uploadMessageAboveL == null) return;
            var result: Uri? = if (data == null || resultCode != Activity.RESULT_OK) null else data.data
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage?.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    private fun onActivityResultAboveL(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode != REQUEST_SELECT_FILE || uploadMessageAboveL == null)
            return;

        // results stays null unless the pick succeeded with an Intent. clipData fills the array,
        // but a non-null dataString then replaces it; for example, two clip items plus a
        // dataString give a one-element array.
        var results: Array<Uri>? = null
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                val dataString: String? = intent.dataString
                val clipData: ClipData? = intent.clipData
                if (clipData != null) {
                    var size = clipData.itemCount
                    results = Array(size) { i ->
                        val item: ClipData.Item = clipData.getItemAt(i)
                        item.uri
                    }
                }
                if (dataString != null)
                    results = arrayOf(Uri.parse(dataString));
            }
        }
        uploadMessageAboveL?.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * onActivityResult runs before this, so any callback still set here is answered with null and
     * the page does not wait.
     */
    override fun onResume() {
        super.onResume()
        if (uploadMessage != null) {
            uploadMessage?.onReceiveValue(null);
            uploadMessage = null;
        }

        if (uploadMessageAboveL != null) {
            uploadMessageAboveL?.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
    }

    override fun layoutResId(): Int {
        return R.layout.my_webview
    }
}
