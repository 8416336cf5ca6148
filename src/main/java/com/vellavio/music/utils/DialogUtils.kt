/*
 * Builds the app's pop-up dialogs from layout resources, styles them with AlertDialogStyle and
 * sizes each window to a fraction of the screen through setDialogWidth or setDialogWidAndHei.
 * Button dialogs wire both buttons to dismiss first and then call the matching method on an
 * OnDialogButtonClick. The methods that return a Dialog (loading, flow, location, URL) leave it
 * unshown, so the caller must call show(). The logout, exchange, sign-in and upgrade dialogs show
 * themselves. The URL-switch dialog stores a choice in UrlConfig and then ends the whole process
 * through exitApp.
 */
package com.vellavio.music.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Handler
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.vellavio.music.R
import com.vellavio.music.utils.DisplayUtil
import com.vellavio.music.config.UrlConfig
import com.vellavio.music.ui.MyWebViewActivity
import kotlin.system.exitProcess

/**
 * @Index dialog 封装工具类
 */
object DialogUtils {
    var upgradeMemberDialog: Dialog? = null

    /**
     * @Index loading 框
     */
    fun showLoadingDialog(activity: Activity, content: String): Dialog {
        // The view is inflated with no parent, so the root's layout size is not applied and the
        // window size is set explicitly below.
        val inflater = LayoutInflater.from(activity).inflate(R.layout.dialog_loading, null)
        val textView = inflater.findViewById<View>(R.id.txt_msg) as TextView
        val dialog = Dialog(activity, R.style.AlertDialogStyle)
        dialog.setContentView(inflater)
        // Outside taps do not close it, so the caller must dismiss it once the work it covers is
        // done.
        dialog.setCanceledOnTouchOutside(false)
        textView.text = content
        val window = dialog.window!!
        if (window != null) {
            window.decorView.setPadding(0, 0, 0, 0)
            val lp = window.attributes
            // Fixed square of 100 dp on each side, converted to pixels for this activity's
            // density.
            lp.width = DisplayUtil.dpTopx(activity, 100)
            lp.height = DisplayUtil.dpTopx(activity, 100)
            window.attributes = lp
        }
        return dialog
    }

    /**
     * @Index 注销销毁框
     */
    fun showLogOutDialog(
        activity: Activity,
        title: String?,
        msg: String?,
        cancel: String?,
        confirm: String?,
        click: OnDialogButtonClick
    ) {
        // Each text argument that is null or empty hides its view. Title, message and confirm
        // label are parsed as HTML, while the cancel label is set as plain text.
        val inflater =
            LayoutInflater.from(activity).inflate(R.layout.dialog_logout, null)
        val txt_title = inflater.findViewById<View>(R.id.txt_title) as TextView
        val txt_msg = inflater.findViewById<View>(R.id.txt_msg) as TextView
        val btn_neg = inflater.findViewById<View>(R.id.btn_neg) as TextView
        val btn_pos = inflater.findViewById<View>(R.id.btn_pos) as TextView
        val dialog = Dialog(activity, R.style.AlertDialogStyle)
        dialog.setContentView(inflater)
        if (TextUtils.isEmpty(title)) {
            txt_title.visibility = View.GONE
        } else {
            txt_title.text = Html.fromHtml(title)
        }
        if (TextUtils.isEmpty(msg)) {
            txt_msg.visibility = View.GONE
        } else {
            txt_msg.text = Html.fromHtml(msg)
        }
        if (TextUtils.isEmpty(cancel)) {
            btn_neg.visibility = View.GONE
        } else {
            btn_neg.text = cancel
        }
        if (TextUtils.isEmpty(confirm)) {
            btn_pos.visibility = View.GONE
        } else {
            btn_pos.text = Html.fromHtml(confirm)
        }
        // Dismisses before notifying, so the dialog is already closing when the callback runs.
        btn_neg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (click != null) {
                    dialog.dismiss()
                    click.onDissmissButtonClick()
                }
            }
        })
        btn_pos.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (click != null) {
                    dialog.dismiss()
                    click.onConfirmButtonClick()
                }
            }
        })
        // The width is applied only after show(). For example, on a 1080 px wide screen, 0.8f
        // gives 864 px.
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
        setDialogWidth(dialog, 0.8f, activity)
    }

    /**
     * @Index 兑换
     */
    fun showExchangeDialog(
        activity: Activity,
        cancel: String?,
        confirm: String?,
        click: OnDialogButtonClick
    ) {
        // Uses the same layout as showFlowDialog, but only the button labels are set; title and
        // message keep whatever the layout holds.
        val inflater =
            LayoutInflater.from(activity).inflate(R.layout.dialog_exchange_sure, null)
        val btn_neg = inflater.findViewById<View>(R.id.btn_neg) as TextView
        val btn_pos = inflater.findViewById<View>(R.id.btn_pos) as TextView
        val dialog = Dialog(activity, R.style.AlertDialogStyle)
        dialog.setContentView(inflater)
        if (TextUtils.isEmpty(cancel)) {
            btn_neg.visibility = View.GONE
        } else {
            btn_neg.text = cancel
        }
        if (TextUtils.isEmpty(confirm)) {
            btn_pos.visibility = View.GONE
        } else {
            btn_pos.text = Html.fromHtml(confirm)
        }
        btn_neg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (click != null) {
                    dialog.dismiss()
                    click.onDissmissButtonClick()
                }
            }
        })
        btn_pos.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (click != null) {
                    dialog.dismiss()
                    click.onConfirmButtonClick()
                }
            }
        })
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
        setDialogWidth(dialog, 0.8f, activity)
    }

    /**
     * @Index 流量提示
     */
    fun showFlowDialog(
        activity: Activity,
        title: String?,
        msg: String?,
        confirm: String?,
        cancel: String?,
        click: OnDialogButtonClick
    ): Dialog {
        // Title and message are set as plain text, unlike the HTML parsing in showLogOutDialog.
        val inflater =
            LayoutInflater.from(activity).inflate(R.layout.dialog_exchange_sure, null)
        val btn_neg = inflater.findViewById<View>(R.id.btn_neg) as TextView
        val btn_pos = inflater.findViewById<View>(R.id.btn_pos) as TextView
        val txt_title = inflater.findViewById<View>(R.id.txt_title) as TextView
        val txt_msg = inflater.findViewById<View>(R.id.txt_msg) as TextView
        txt_title.text = title
        txt_msg.text = msg
        val dialog = Dialog(activity, R.style.AlertDialogStyle)
        dialog.setContentView(inflater)
        if (TextUtils.isEmpty(cancel)) {
            btn_neg.visibility = View.GONE
        } else {
            btn_neg.text = cancel
        }
        if (TextUtils.isEmpty(confirm)) {
            btn_pos.visibility = View.GONE
        } else {
            btn_pos.text = Html.fromHtml(confirm)
        }
        btn_neg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (click != null) {
                    dialog.dismiss()
                    click.onDissmissButtonClick()
                }
            }
        })
        btn_pos.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (click != null) {
                    dialog.dismiss()
                    click.onConfirmButtonClick()
                }
            }
        })
        // Outside taps are ignored, so the choice comes from a button. The back key can still
        // cancel, since cancelable is left at its default, and then neither callback runs.
        dialog.setCanceledOnTouchOutside(false)
        // Width is set on the unshown dialog; the attributes stay on the window when the caller
        // later shows it.
        setDialogWidth(dialog, 0.8f, activity)
        return dialog
    }

    /**
     * @Index 定位
     */
    fun showLocationDialog(
        activity: Activity,
        msg: String?,
        confirm: String?,
        cancel: String?,
        click: OnDialogButtonClick
    ): Dialog {
        // Here msg goes into the title view, and both button labels are parsed as HTML.
        val inflater =
            LayoutInflater.from(activity).inflate(R.layout.dialog_location, null)
        val btnso = inflater.findViewById<View>(R.id.btn_sure) as TextView
        val txt_title = inflater.findViewById<View>(R.id.txt_title) as TextView
        val btncl = inflater.findViewById<View>(R.id.btn_cancel) as TextView
        txt_title.text = msg
        val dialog = Dialog(activity, R.style.AlertDialogStyle)
        dialog.setContentView(inflater)
        if (TextUtils.isEmpty(confirm)) {
            btnso.visibility = View.GONE
        } else {
            btnso.text = Html.fromHtml(confirm)
        }
        if (TextUtils.isEmpty(cancel)) {
            btncl.visibility = View.GONE
        } else {
            btncl.text = Html.fromHtml(cancel)
        }
        btncl.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (click != null) {
                    dialog.dismiss()
                    click.onDissmissButtonClick()
                }
            }
        })
        btnso.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (click != null) {
                    dialog.dismiss()
                    click.onConfirmButtonClick()
                }
            }
        })
        dialog.setCanceledOnTouchOutside(false)
        setDialogWidth(dialog, 0.8f, activity)
        return dialog
    }

    /**
     * @Index 切换接口环境，切换后退出应用
     */
    fun showUrlDialog(activity: Activity): Dialog {
        val inflater =
            LayoutInflater.from(activity).inflate(R.layout.dialog_change_url, null)
        val tx_url_product = inflater.findViewById<View>(R.id.txt) as TextView
        val tx_url_test = inflater.findViewById<View>(R.id.txt1) as TextView
        val tx_url_dev = inflater.findViewById<View>(R.id.txt2) as TextView
        val etContent = inflater.findViewById<View>(R.id.et_input) as EditText
        val btnSon = inflater.findViewById<View>(R.id.btn_sure) as Button
        // Only the first row gets a fixed label here; the other rows keep their layout text.
        tx_url_product.text = "https://app-portal.example/"
        val dialog = Dialog(activity, R.style.AlertDialogStyle)
        dialog.setContentView(inflater)
        // Tapping the txt1 row stores PRODUCT with an empty custom address, then ends the app one
        // second later.
        tx_url_test.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                UrlConfig.config(UrlConfig.ReleaseUrlType.PRODUCT, "")
                // The no-argument Handler binds to the looper of the thread handling the click,
                // which is the UI thread, so the dismiss and exit run there after 1000 ms.
                Handler().postDelayed(
                    object : Runnable {
                        override fun run() {
                            dialog.dismiss()
                            exitApp(activity)
                        }
                    }, 1000
                )
            }
        })
        // Tapping the txt2 row stores TEST with an empty custom address, followed by the same
        // delayed exit.
        tx_url_dev.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                UrlConfig.config(UrlConfig.ReleaseUrlType.TEST, "")
                Handler().postDelayed(
                    object : Runnable {
                        override fun run() {
                            dialog.dismiss()
                            exitApp(activity)
                        }
                    }, 1000
                )
            }
        })
        // The button stores DEV together with the address typed into et_input. It is the only
        // choice that passes a non-empty second argument.
        btnSon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                UrlConfig.config(UrlConfig.ReleaseUrlType.DEV, etContent.text.toString())
                Handler().postDelayed(
                    object : Runnable {
                        override fun run() {
                            dialog.dismiss()
                            exitApp(activity)
                        }
                    }, 1000
                )
            }
        })
        dialog.setCanceledOnTouchOutside(true)
        setDialogWidth(dialog, 0.8f, activity)
        return dialog
    }

    /**
     * @Index 退出应用
     */
    fun exitApp(context: Activity) {
        // Finishes the activity, asks ActivityManager to kill background processes for this
        // package, then exitProcess(0) ends the current process, so nothing after it runs.
        context.finish()
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        if (activityManager != null) {
            activityManager.killBackgroundProcesses(context.packageName)
        }
        exitProcess(0)
    }

    /**
     * @Index 设置弹窗宽度
     * @param dialog
     * @param widPer
     * @param activity
     */
    fun setDialogWidth(
        dialog: Dialog,
        widPer: Float,
        activity: Activity
    ) {
        // Reads the default display's metrics and changes only the window width. The width is
        // widthPixels × widPer, truncated toward zero: 1080 × 0.75f gives 810 px. Height stays as
        // the style sets it.
        val wm = activity.windowManager
        val metrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(metrics)
        val window = dialog.window
        if (window != null) {
            val lp = window.attributes
            lp.width = (metrics.widthPixels * widPer).toInt()
            window.attributes = lp
        }
    }

    /**
     * @Index 签到成功显示积分
     * @param activity
     * @param point
     */
    @SuppressLint("StringFormatInvalid")
    fun showAutoSignDialog(activity: Activity, point: String) {
        val inflater =
            LayoutInflater.from(activity).inflate(R.layout.dialog_signed, null)
        val sureView = inflater.findViewById<TextView>(R.id.tv_sure)
        val txtPoint = inflater.findViewById<TextView>(R.id.txt_point)
        // The string resource is used as a format pattern, and point fills its placeholder. The
        // lint suppression above covers the check on that format.
        val msg = activity.getString(R.string.text_signed_point)
        val content = String.format(msg, point)
        txtPoint.text = content
        val dialog = Dialog(
            activity,
            R.style.AlertDialogStyle
        )
        dialog.setContentView(inflater)
        // The only button just dismisses; no callback is reported to the caller.
        sureView.setOnClickListener { dialog.dismiss() }
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
        setDialogWidth(dialog, 0.75f, activity)
    }

    /**
     * @Index 升级成为会员
     * @param activity
     * @param tip
     * @param textsubmit
     */
    fun showUpgradeMemberDialog(activity: Activity, tip: String, textsubmit: String, click: OnDialogSureClick) {
        // Three guards run in order and each returns silently: the activity must still be alive,
        // it must be the top activity of the running task, and FastClickUtils must not report a
        // rapid repeat.
        if (isDestroy(activity)) {
            return
        }
        val className = activity.javaClass.name
        if (!isForeground(activity, className)) {
            return
        }
        if (FastClickUtils.isMemberDialogFastClick()) return
        val inflater =
            LayoutInflater.from(activity).inflate(R.layout.dialog_upgrade_member, null)
        val txt_tip = inflater.findViewById<TextView>(R.id.txt_tip)
        val txt_sure = inflater.findViewById<TextView>(R.id.txt_sure)
        val txt_cancel = inflater.findViewById<TextView>(R.id.txt_cancel)
        txt_tip.text = tip
        txt_sure.text = textsubmit
        val dialog = Dialog(activity, R.style.AlertDialogStyle)
        dialog.setContentView(inflater)
        txt_cancel.setOnClickListener { dialog.dismiss() }
        // Unlike the other dialogs, this one calls the confirm callback before dismissing.
        txt_sure.setOnClickListener {
            click?.onConfirmButtonClick()
            dialog.dismiss()
        }
        dialog.setCanceledOnTouchOutside(true)
        // Width is set before show(), at 75% of the screen width.
        setDialogWidth(dialog, 0.75f, activity)
        if (!dialog.isShowing) dialog.show()
    }

    //判断 Activity 是否已结束或销毁
    @SuppressLint("NewApi")
    fun isDestroy(mActivity: Activity?): Boolean {
        // Returns true for null, finishing or destroyed activities. isDestroyed exists only from
        // API 17, and the SDK_INT check short-circuits so it is never called on older versions.
        return mActivity == null || mActivity.isFinishing || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed)
    }

    /**
     * 判断指定类名的 Activity 是否处于前台栈顶
     */
    fun isForeground(context: Context, className: String): Boolean {
        // Empty names give false. getRunningTasks(1) returns at most the most recent task, and its
        // top activity's class name must equal className exactly. Since Android 5.0 this call is
        // limited to the caller's own tasks.
        if (TextUtils.isEmpty(className)) return false
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val list = am.getRunningTasks(1)
        if (list != null && list.size > 0) {
            val cpn = list[0].topActivity
            if (className == cpn?.className) {
                return true
            }
        }
        return false
    }

    /**
     * Single-button callback, used only by showUpgradeMemberDialog.
     */
    interface OnDialogSureClick {
        fun onConfirmButtonClick()
    }

    /**
     * Two-button callback. The dialogs in this object invoke either method only after the dialog
     * has been dismissed.
     */
    interface OnDialogButtonClick {
        fun onDissmissButtonClick()
        fun onConfirmButtonClick()
    }

    /**
     * @Index 设置协议跳转连接
     */
    private fun setLinkClickable(
        activity: Activity,
        clickableHtmlBuilder: SpannableStringBuilder,
        urlSpan: URLSpan
    ) {
        // Wraps the range already covered by urlSpan in a ClickableSpan with the same start, end
        // and flags, so the new span covers exactly the linked text. The URLSpan itself is not
        // removed.
        val start = clickableHtmlBuilder.getSpanStart(urlSpan)
        val end = clickableHtmlBuilder.getSpanEnd(urlSpan)
        val flags = clickableHtmlBuilder.getSpanFlags(urlSpan)
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val url = urlSpan.url
                if (!TextUtils.isEmpty(url)) {
                    // A URL containing "privacy.html" opens the privacy page with the privacy
                    // title. Any other non-empty URL opens the user agreement page. An empty URL
                    // does nothing.
                    if (url.contains("privacy.html")) {
                        MyWebViewActivity.start(
                            activity,
                            "https://app-portal.example//privacy.html",
                            activity.getString(R.string.text_privacy_agree)
                        )
                    } else {
                        MyWebViewActivity.start(
                            activity,
                            "https://app-portal.example//useragreement.html",
                            activity.getString(R.string.text_user_agree)
                        )
                    }
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
            }
        }
        // The span is added on top of the builder's existing spans at the positions read above.
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags)
    }

    /**
     * @Index 设置弹窗宽度和高度
     * @param dialog
     * @param widPer
     * @param heiPer
     * @param activity
     */
    fun setDialogWidAndHei(
        dialog: Dialog,
        widPer: Float,
        heiPer: Float,
        activity: Activity
    ) {
        // Returns early without resizing if the activity is finishing or destroyed.
        if (activity.isFinishing || activity.isDestroyed) return
        val wm = activity.windowManager
        val metrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(metrics)
        val window = dialog!!.window
        if (window != null) {
            val lp = window.attributes
            // Both sides scale with the screen. For example, on 1080 × 1920 px with widPer 0.9f
            // and heiPer 0.5f, the window becomes 972 × 960 px.
            lp.width = (metrics.widthPixels * widPer).toInt()
            lp.height = (metrics.heightPixels * heiPer).toInt()
            window.attributes = lp
        }
    }
}
