/*
 * Hosts the shop web page in a WebView, choosing the start URL from the JUMP_TYPE argument and
 * sending the user's authorization header with that first load. A WebViewClient sends payment URLs
 * to WeChat or the Alipay SDK, hands non-http schemes to other apps, and loads everything else in
 * place. After each page finishes, it pushes the user info, the senses-back flag and the mall
 * state into the page through JavaScript calls. The page calls back through the methods exposed
 * under the name "android", which share the payment flags and the stored WeChatPayment URL with
 * RefreshPayStatus. File chooser callbacks wait in two fields until onActivityResult or onResume
 * answers them.
 */
package com.vellavio.music.home.ui

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.net.http.SslError
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.alipay.sdk.app.H5PayCallback
import com.alipay.sdk.app.PayTask
import com.alipay.sdk.util.H5PayResultModel
import com.vellavio.medialibrary.constants.PreferencesConstants
import com.vellavio.music.R
import com.vellavio.music.base.BaseApp
import com.vellavio.music.base.BaseFragment
import com.vellavio.music.base.application.HPApplication
import com.vellavio.music.bean.ShareBean
import com.vellavio.music.bean.ShareGoodsBean
import com.vellavio.music.bean.WebShopUserBean
import com.vellavio.music.bean.sInfo
import com.vellavio.music.onekeylogin.OneKeyLoginActivity
import com.vellavio.music.ui.PdfViewActivity
import com.vellavio.music.ui.widgets.ShareBottomDialog
import com.vellavio.music.user.UserHelper
import com.vellavio.music.utils.ImageUtil
import com.vellavio.music.utils.JUtils
import com.vellavio.music.utils.ToastUtil
import com.vellavio.music.utils.VoiceWakeuperUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.flyco.tablayout.CommonTabLayout
import com.google.gson.Gson
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.socialize.UMShareAPI
import kotlinx.android.synthetic.main.my_webview.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

class ShoppMallFragment : BaseFragment() {

    /**
     * JUMP_TYPE and JUMP_BEAN are argument keys. MY_SHOP, SHOP_WAKEUP and SHOP_SENSES are values
     * of JUMP_TYPE that loadUrl tests. Any other value, including an empty one, loads the shop
     * home. For SHOP_WAKEUP and SHOP_SENSES, JUMP_BEAN carries the URL to open.
     */
    companion object{
        @JvmField
        var JUMP_TYPE = "JUMP_TYPE"
        @JvmField
        var JUMP_BEAN = "JUMP_BEAN"
        var MY_SHOP = "MY_SHOP"
        var SHOP_MAIN = "SHOP_MAIN"
        var SHOP_WAKEUP = "SHOP_WAKEUP"
        @JvmField
        var SHOP_SENSES = "SHOP_SENSES"
    }


    /**
     * FINISH_SHOP_SENSES is recomputed on every finished page in SHOP_SENSES mode.
     * FINISH_SHOP_SENSES_PLAY is only set, by RefreshPayStatus. While either is true, the page
     * gets setSensesBack('true') and goBack does not consume the back press.
     */
    var FINISH_SHOP_SENSES = false
    var FINISH_SHOP_SENSES_PLAY = false
    /**
     * payMentStatus records whether a payment app or SDK was engaged. paySelectActive is 1 for
     * Alipay and 2 for WeChat, and is reset to 0 by onResume. Both values are appended to the
     * status URL that RefreshPayStatus loads.
     */
    var payMentStatus = false
    var paySelectActive = 0

    override fun initDataAndEvent() {
        if (!isAdded) return

        // Resizing the window keeps form fields in the page above the soft keyboard, and the
        // keyboard stays hidden when the fragment opens.
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )
        // Paired with the unregister call in onDestroy. Registration is needed so onEvent can
        // reload the page after the user info changes.
        EventBus.getDefault().register(this)
        // Read before loadUrl and before any page callback, because both branch on type.
        type = arguments?.getString(JUMP_TYPE, "") ?: ""
        title_bar.visibility = View.GONE

        web_view.settings.savePassword = false
        web_view.settings.allowFileAccess = false
        web_view.settings.allowFileAccessFromFileURLs = false
        web_view.settings.allowUniversalAccessFromFileURLs = false
        // With LOAD_NO_CACHE, every load fetches from the network, so order and payment pages are
        // never shown stale.
        web_view.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        web_view.settings.javaScriptEnabled = true
        web_view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        web_view.settings.domStorageEnabled = true//开启本地存储
        web_view.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        web_view.settings.useWideViewPort = true
        web_view.settings.loadWithOverviewMode = true
        web_view.settings.setSupportZoom(true)
        web_view.settings.builtInZoomControls = true
        // Exposes every @JavascriptInterface method of this fragment to page script as the object
        // "android".
        web_view.addJavascriptInterface(this, "android")
        web_view.webViewClient = object : WebViewClient() {

            // Checks run in this order: the WeChat pay host, then any URL containing "alipay",
            // then non-http schemes, then a plain load in this WebView. Each handled branch
            // returns true, so the WebView never navigates on its own. An exception returns false,
            // which lets the WebView load the URL itself.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                try {
                    if (url!!.contains("https://wx.tenpay.com")) {
                        // This is set before the install check, so onResume refreshes the pay
                        // status even when WeChat turned out to be missing.
                        paySelectActive = 2

                        try {
                            if ((JUtils.isWxAppInstalledAndSupported(BaseApp.getInstance().applicationContext))) {
                                payMentStatus = true
                                val extraHeaders = HashMap<String, String>()
                                extraHeaders["Referer"] = "https://shop.store-front.example/"
                                // The pay URL is reloaded with a Referer header naming the shop
                                // home, rather than being followed directly.
                                view!!.loadUrl(url, extraHeaders)
                            } else {
                                ToastUtil.showToast(
                                    BaseApp.getInstance().applicationContext,
                                    getString(R.string.text_not_installed_wx)
                                )
                                payMentStatus = false
                            }

                            // Both install outcomes cancel the original navigation. If the check
                            // throws, control falls through to the alipay and scheme tests below.
                            return true

                        } catch (e: java.lang.Exception) {
                            payMentStatus = false
                        }

                    }

                    if (url!!.contains("alipay")) {
                        payMentStatus = true
                        paySelectActive = 1
                        val payTask = PayTask(activity)
                        // payInterceptorWithUrl returns true when the SDK takes over the URL and
                        // will report back through onPayResult. When it returns false, an http(s)
                        // URL is simply loaded in the WebView.
                        if (!payTask.payInterceptorWithUrl(url, true, object : H5PayCallback {
                                override fun onPayResult(result: H5PayResultModel) {
                                    activity?.runOnUiThread {
                                        // runOnUiThread moves the result onto the main thread
                                        // before RefreshPayStatus touches the WebView. For
                                        // example, with WeChatPayment "X?id=1" the loaded URL is
                                        // "X?id=1&payMentStatus=true&paySelectActive=1".
                                        RefreshPayStatus(
                                            "$WeChatPayment&payMentStatus=${payMentStatus}" +
                                                    "&paySelectActive=${paySelectActive}"
                                        )
                                    }
                                }
                            })
                        ) {
                            if (url.startsWith("http") || url.startsWith("https")) {
                                if (TextUtils.isEmpty(url)) {
                                    return true
                                }

                                view?.loadUrl(url)
                            }
                        }

                        return true
                    }


                    // Any other scheme goes to an external app. If no app can handle it,
                    // startActivity throws and the outer catch returns false.
                    if (!url.startsWith("http:") && !url.startsWith("https:")) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                        return true
                    } else {
                        view?.loadUrl(url)
                        return true
                    }
                } catch (e: Exception) {
                    return false
                }

            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Any SSL error aborts the load; the page is never shown with a bad certificate.
                handler?.cancel() // 证书无效时不加载页面

            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {

                super.onPageStarted(view, url, favicon)

            }


            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The main tab bar shows only on the shop home, with or without the "#/" suffix,
                // and is hidden on every deeper page.
                if (activity is MainActivity) {
                    var isShoppMallShow =
                        url.equals("https://shop.store-front.example/#/") || url.equals("https://shop.store-front.example/")
                    (activity as MainActivity).findViewById<CommonTabLayout>(R.id.common_tablayout_main).visibility =
                        if (isShoppMallShow) View.VISIBLE else View.GONE
                }

                // The page always receives setUserInfo. It gets empty fields when there is no
                // token or the page is off the shop origin. Otherwise it gets the token, avatar
                // and name, as Gson JSON wrapped in single quotes.
                if (TextUtils.isEmpty(UserHelper.authorization) || !isShopPage(url)) {
                    requireView().findViewById<WebView>(R.id.web_view)?.loadUrl(
                        "javascript:setUserInfo('${
                            Gson().toJson(
                                WebShopUserBean(
                                    "", "", ""
                                )
                            )
                        }')"
                    )
                } else {
                    requireView().findViewById<WebView>(R.id.web_view)?.loadUrl(
                        "javascript:setUserInfo('${
                            Gson().toJson(
                                WebShopUserBean(
                                    UserHelper.authorization,
                                    UserHelper.getUserinfo()?.avatar_url,
                                    UserHelper.getUserinfo()?.name
                                )
                            )
                        }')"
                    )
                }
                if (type.equals(SHOP_SENSES)) {
                    // In senses mode, the flag is true only while the finished URL equals the
                    // JUMP_BEAN URL exactly. A null URL makes it false.
                    FINISH_SHOP_SENSES = if (url != null) url.equals(arguments?.getString(JUMP_BEAN, "") ?: "") else false
                    if (FINISH_SHOP_SENSES || FINISH_SHOP_SENSES_PLAY) {
                        requireView().findViewById<WebView>(R.id.web_view)?.loadUrl(
                            "javascript:setSensesBack('true')"
                        )
                    } else {
                        requireView().findViewById<WebView>(R.id.web_view)?.loadUrl(
                            "javascript:setSensesBack('false')"
                        )
                    }
                }
                if (url != null && url.contains("myMall")) {
                    // The page receives the string "true" or "false", telling it whether the
                    // fragment was opened as MY_SHOP.
                    var isMallShop = type.equals(MY_SHOP)

                    requireView().findViewById<WebView>(R.id.web_view)?.loadUrl(
                        "javascript:setManllState('$isMallShop')"
                    )
                }

            }


        }
        web_view.webChromeClient = object : WebChromeClient() {


            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Progress below 100 shows the bar and 100 hides it, so the bar reappears with
                // each new navigation.
                if (requireView().findViewById<ProgressBar>(R.id.pb_loading) == null) return
                requireView().findViewById<ProgressBar>(R.id.pb_loading).progress = newProgress
                if (newProgress == 100) {
                    requireView().findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
                } else {
                    requireView().findViewById<ProgressBar>(R.id.pb_loading).visibility = View.VISIBLE
                }
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)

            }


            // These two legacy overloads do not keep the callback. A pick made through them is
            // dropped by onActivityResult, because both callback fields are null.
            fun openFileChooser(uploadMsg: ValueCallback<Uri>?) {
                openImageChooserActivity()
            }

            fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?) {
                openImageChooserActivity()
            }

            override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?, capture: String?) {
                this@ShoppMallFragment.uploadMessage = uploadMsg
                openImageChooserActivity()
            }


            // Returning true commits the fragment to calling filePathCallback later.
            // onActivityResultAboveL answers it with the choice, or onResume answers it with null.
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: WebChromeClient.FileChooserParams?
            ): Boolean {
                uploadMessageAboveL = filePathCallback
                openImageChooserActivity()
                return true
            }

        }
        loadUrl()
    }

    /**
     * A URL counts as a shop page when its scheme, host and port match an allowed home; the path
     * and fragment are ignored. For example, a goods page under "#/goods" on the shop host
     * matches, since both ports parse as -1. In wakeup and senses modes, the JUMP_BEAN origin is
     * allowed too.
     */
    private fun isShopPage(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        val page = Uri.parse(url)
        val homes = mutableListOf("https://shop.store-front.example/")
        if (type == SHOP_WAKEUP || type == SHOP_SENSES) {
            arguments?.getString(JUMP_BEAN, "")?.let { if (it.isNotEmpty()) homes.add(it) }
        }
        return homes.any {
            val home = Uri.parse(it)
            // The host check skips entries that Uri cannot parse into a host, such as an empty or
            // relative string.
            home.host != null &&
                    home.scheme.equals(page.scheme, ignoreCase = true) &&
                    home.host.equals(page.host, ignoreCase = true) &&
                    home.port == page.port
        }
    }

    /**
     * At most one of these is set per pick. Each is cleared after it is answered, so no callback
     * is answered twice.
     */
    private var uploadMessage: ValueCallback<Uri>? = null
    private var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null
    /**
     * The request code ties the chooser result back to onActivityResult.
     */
    var REQUEST_SELECT_FILE = 100

    private fun openImageChooserActivity() {

        // Only openable image content is offered, through the system chooser.
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "image/*"

        startActivityForResult(Intent.createChooser(i, "Image Chooser"), REQUEST_SELECT_FILE)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == REQUEST_SELECT_FILE) {
            // Nothing is pending, for example after a legacy overload that did not store its
            // callback, so the result is ignored.
            if (uploadMessage == null && uploadMessageAboveL == null)
                return

            // A cancelled pick or a missing intent yields null, which tells the page that no file
            // was chosen.
            val result = if (intent == null || resultCode != Activity.RESULT_OK) null else intent!!.data
            // The array callback takes priority. The single-Uri callback gets the result only when
            // no array callback is waiting.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent)
            } else if (uploadMessage != null) {
                uploadMessage!!.onReceiveValue(result)
                uploadMessage = null
            }
        }
    }

    /**
     * 将选择结果交给 Array<Uri> 类型的回调
     */
    private fun onActivityResultAboveL(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode != REQUEST_SELECT_FILE || uploadMessageAboveL == null)
            return

        var results: Array<Uri>? = null

        // Anything other than RESULT_OK leaves results null, which the WebView treats as a cancel.
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                val dataString = intent.dataString
                val clipData = intent.clipData
                if (clipData != null) {
                    // Several selected items arrive through clipData and become one Uri each.
                    results = Array(clipData.itemCount) { i ->
                        val item = clipData.getItemAt(i)
                        item.uri
                    }
                }
                // When a dataString is present, it replaces the clip array with a single Uri.
                if (dataString != null)
                    results = arrayOf(Uri.parse(dataString))
            }
        }

        // The callback is answered exactly once and then dropped.
        uploadMessageAboveL!!.onReceiveValue(results)
        uploadMessageAboveL = null
    }

    override fun onResume() {
        super.onResume()
        // 从微信支付返回后刷新支付状态
        if( paySelectActive == 2){
            paySelectActive = 0
            RefreshPayStatus(
                "$WeChatPayment&payMentStatus=${payMentStatus}" +
                        "&paySelectActive=${paySelectActive}"
            )
        }

        // onActivityResult runs before onResume, so a callback still set here had no result
        // delivered. It is answered with null, which cancels it.
        if (uploadMessage != null) {
            uploadMessage!!.onReceiveValue(null)
            uploadMessage = null
        }
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL!!.onReceiveValue(null)
            uploadMessageAboveL = null
        }
    }

    /**
     * Returns true when the back press was handed to the page's routePath(); false lets the caller
     * handle it. It returns false in senses mode once either finish flag is set, on the shop home,
     * or when there is no history.
     */
    public fun goBack(): Boolean {
        if (requireView().findViewById<WebView>(R.id.web_view) == null) return false
        if ((FINISH_SHOP_SENSES || FINISH_SHOP_SENSES_PLAY)) {
        } else if(!requireView().findViewById<WebView>(R.id.web_view).url.equals("https://shop.store-front.example/#/")
            && !requireView().findViewById<WebView>(R.id.web_view).url.equals("https://shop.store-front.example/")
            && requireView().findViewById<WebView>(R.id.web_view).canGoBack()) {
            requireView().findViewById<WebView>(R.id.web_view).loadUrl("javascript: routePath()")
            return true
        }
        return false
    }

    fun RefreshPayStatus(url: String) {
        // The page is blanked first, and 500 ms later the status URL is loaded on the UI thread.
        // Handler() binds to the calling thread's looper, and every call site here runs on the
        // main thread.
        requireView().findViewById<WebView>(R.id.web_view).removeAllViews()
        requireView().findViewById<WebView>(R.id.web_view).loadUrl("about:blank")
        Handler().postDelayed(object: Runnable {
            override fun run() {
                activity?.run {
                    runOnUiThread {
                        if (type.equals(SHOP_SENSES)) {
                            // Setting this makes the next finished page receive
                            // setSensesBack('true'), and it stops goBack from routing.
                            FINISH_SHOP_SENSES_PLAY=true
                        }
                        this@ShoppMallFragment.requireView().findViewById<WebView>(R.id.web_view).loadUrl(url)
                    }
                }
            }
        }, 500)
    }

    /**
     * The page sets this base URL through the method of the same name. It stays empty until the
     * page calls it, and RefreshPayStatus appends the pay parameters to it.
     */
    var WeChatPayment = ""
    @JavascriptInterface
    fun WeChatPayment(URL: String) {
        WeChatPayment = URL
    }

    @JavascriptInterface
    fun copyMethods(orderNo: String) {
        // Puts the order number on the system clipboard as plain text.
        val cmb = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cmb.setPrimaryClip(ClipData.newPlainText("Label", orderNo))
    }


    /**
     * The argument is ignored; any call opens the login screen. JavaScript interface calls arrive
     * off the main thread, hence runOnUiThread.
     */
    @JavascriptInterface
    fun checkLoginStatus(string: String) {
        activity?.runOnUiThread {
            startActivity(Intent(activity, OneKeyLoginActivity::class.java))
        }
    }

    /**
     * Accepts page status reports and does nothing with them.
     */
    @JavascriptInterface
    fun getPageStatus(json: String) {
    }

    /**
     * Delivered on the main thread. When the user info changes, the page is reloaded so the new
     * Authorization header is sent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        if (event.equals(UserHelper.REFRESH_USER_INFO)) {
            loadUrl()
        }
    }

    /***
     * 退出当前页面
     */
    @JavascriptInterface
    fun back() {
        // Finishes the whole host activity, not only this fragment.
        activity?.finish()
    }

    /**
     * 商品分享
     */
    @JavascriptInterface
    fun mallShareProductDetails(json: String) {
        // A missing data object or null fields become empty strings in the ShareBean. The WeChat
        // check runs before any dialog is built.
        val shareGoodsBean = Gson().fromJson(json, ShareGoodsBean::class.java)
        val shareGoodsData = shareGoodsBean.data
        if ((!JUtils.isWxAppInstalledAndSupported(BaseApp.getInstance().applicationContext))) {
            ToastUtil.showToast(
                BaseApp.getInstance().applicationContext,
                getString(R.string.text_not_installed_wx)
            )
            return
        }
        activity?.let {
            activity?.runOnUiThread {
                ShareBottomDialog(it,
                    ShareBean(
                        sInfo(
                            shareGoodsData?.subName ?: "",
                            shareGoodsData?.imageUrl ?: "",
                            shareGoodsData?.title ?: ""
                        ), shareGoodsData?.url ?: ""
                    )
                ).show()
            }

        }
    }

    /***
     * 保存图片或查看PDF
     */
    @JavascriptInterface
    fun storeData(json: String) {
        // The storage explanation is shown first and dismissed once the permission answer arrives.
        // The JSON is read only after both storage permissions are granted.
        activity?.runOnUiThread {
            activity?.run {
                // 显示存储权限说明
                VoiceWakeuperUtils.instance.showAuthorityToast(
                    this,
                    PreferencesConstants.ath_storage
                )
                RxPermissions(this).run {
                    request(
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE
                    )?.subscribe { aBoolean ->
                        // 关闭权限说明
                        VoiceWakeuperUtils.instance.dimissAuthority()
                        if (aBoolean) {
                            try {
                                val jsonObject = JSONObject(json)
                                // The JSON carries "type" and "path". Only type "pdf" opens the
                                // viewer; any other or missing type saves the path as an image.
                                // Malformed JSON is only printed.
                                val type = jsonObject.optString("type")
                                val url = jsonObject.optString("path")
                                if (type.equals("pdf")) {
                                    seePDF(url)
                                }else {
                                    SaveImge(url)
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }

                        } else {
                            ToastUtil.showToast(
                                HPApplication.getInstance(),
                                getString(R.string.text_missing_storage_write_permissions)
                            )
                        }
                    }
                }
            }

        }
    }

    fun seePDF(pdfUrl: String) {
        val intent = Intent(context, PdfViewActivity::class.java)
        // PdfViewActivity receives the URL under the extra "PDFUrl".
        intent.putExtra("PDFUrl", pdfUrl)
        activity?.startActivity(intent)
    }

    fun SaveImge(imgUrl: String) {
        // Glide decodes the URL into a bitmap tied to the activity's lifecycle and saves it to the
        // gallery when ready. A failed load saves nothing and shows no message.
        Glide.with(requireActivity()).asBitmap().load(imgUrl)
            .into(object : CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    ImageUtil.saveImageToGallery(resource)


                }

            })

    }

    /**
     * Stays "" until initDataAndEvent reads JUMP_TYPE; with "" the home URL is loaded.
     */
    var type = ""
    fun loadUrl() {
        // These headers go only with this top-level request, not with later navigations inside the
        // page.
        val extraHeaders = HashMap<String, String>()
        extraHeaders["Authorization"] = UserHelper.authorization
        extraHeaders["Accept"] = "application/json"
        if(type == MY_SHOP) {
            requireView().findViewById<WebView>(R.id.web_view).loadUrl(
                "https://shop.store-front.example/#/myMall/true",
                extraHeaders
            )
        } else if(type == SHOP_WAKEUP) {
            // Wakeup and senses modes open the JUMP_BEAN URL directly. A missing argument yields
            // an empty URL string.
            requireView().findViewById<WebView>(R.id.web_view).loadUrl(
                "${arguments?.getString(JUMP_BEAN, "") ?: ""}",
                extraHeaders
            )
        } else if(type == SHOP_SENSES) {
            requireView().findViewById<WebView>(R.id.web_view).loadUrl(
                "${arguments?.getString(JUMP_BEAN, "") ?: ""}",
                extraHeaders
            )
        } else {
            requireView().findViewById<WebView>(R.id.web_view).loadUrl(
                "https://shop.store-front.example/",
                extraHeaders
            )
        }
    }

    override fun initDataAndEventLazy() {
    }

    override fun layoutResId(): Int {
        return R.layout.my_webview
    }


    /**
     * Undoes the EventBus registration and frees the share SDK's hold on the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this);
        var umShareAPI: UMShareAPI = UMShareAPI.get(activity);
        umShareAPI.release();
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The WebView is looked up once: after it leaves its parent, the view's lookup no longer finds it.
        val webView: WebView? = requireView().findViewById(R.id.web_view)
        if (webView != null) {
            val parent: ViewParent? = webView.parent
            // The WebView is detached from its parent before destroy(), so no layout still holds
            // it.
            if (parent != null) {
                (parent as ViewGroup).removeView(webView)
            }
            webView.run {
                // Loading is stopped and JavaScript disabled first, so no page script runs or
                // calls the bridge while the view is torn down.
                stopLoading()
                getSettings().setJavaScriptEnabled(false)
                clearHistory()
                removeAllViews()
                destroy()
            }
        }
    }
}
