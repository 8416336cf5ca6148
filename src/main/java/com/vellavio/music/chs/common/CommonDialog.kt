/*
 * Builds the app's pop-up dialogs: each method inflates a layout into a Dialog styled with
 * AlertDialogStyle, fills or hides its text views, and wires the buttons to an OnDialogButtonClick
 * listener. showLogOutDialog and showUpgradeDialog show the dialog themselves, while
 * showLoadingDialog and showSureDialog return it for the caller to show. Window size is set from
 * screen metrics through setDialogWidth or setDialogWidAndHei, which write the dialog window's
 * layout attributes. The remaining helpers test whether an activity is gone or in front, and turn
 * a URLSpan into a clickable span that opens an agreement page in MyWebViewActivity.
 */
package com.vellavio.music.chs.common

import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.vellavio.music.R
import com.vellavio.music.ui.MyWebViewActivity
import com.vellavio.music.utils.DisplayUtil

object CommonDialog {
    /**
     * 加载进度框
     */
    fun showLoadingDialog(
        activity: Activity,
        content: String
    ): Dialog? {

        // Returns the dialog without showing it, so the caller owns show() and dismiss(). Touching
        // outside the dialog does not close it.
        val inflater = LayoutInflater.from(activity)
        val v = inflater.inflate(R.layout.dialog_loading, null)
        val tvContent = v.findViewById<View>(R.id.tv_content) as TextView
        val builder = Dialog(activity, R.style.AlertDialogStyle)
        builder.setContentView(v)
        builder.setCanceledOnTouchOutside(false)
        tvContent.text = content
        val window = builder.window!!
        if (null != window) {
            // Clears the decor view's default padding so the layout fills the fixed-size window.
            window.decorView.setPadding(0, 0, 0, 0)
            val lp = window.attributes
            // Fixed 100 by 100 dp box converted to pixels, independent of screen size.
            lp.width = DisplayUtil.dpTopx(activity, 100)
            lp.height = DisplayUtil.dpTopx(activity, 100)
            window.attributes = lp
        }
        return builder
    }

    /**
     * Shows the dialog at once and returns nothing. Each text part is hidden when it is null or
     * empty. Title, message and confirm label are parsed as HTML, while the cancel label is set as
     * plain text.
     */
    fun showLogOutDialog(
        activity: Activity,
        title: String?,
        msg: String?,
        cancel: String?,
        confirm: String?,
        click: OnDialogButtonClick
    ) {
        val inflater = LayoutInflater.from(activity)
        val v = inflater.inflate(R.layout.dialog_logout, null)
        val txtTitle = v.findViewById<View>(R.id.txt_title) as TextView
        val txtMsg = v.findViewById<View>(R.id.txt_msg) as TextView
        val btnNeg = v.findViewById<View>(R.id.btn_neg) as TextView
        val btnPos = v.findViewById<View>(R.id.btn_pos) as TextView
        //自定义布局应该在这里添加，要在dialog.show()的前面
        val dialog = Dialog(activity, R.style.AlertDialogStyle)
        dialog.setContentView(v)
        if (TextUtils.isEmpty(title)) {
            txtTitle.visibility = View.GONE
        } else {
            txtTitle.text = Html.fromHtml(title)
        }
        if (TextUtils.isEmpty(msg)) {
            txtMsg.visibility = View.GONE
        } else {
            txtMsg.text = Html.fromHtml(msg)
        }
        if (TextUtils.isEmpty(cancel)) {
            btnNeg.visibility = View.GONE
        } else {
            btnNeg.text = cancel
        }
        if (TextUtils.isEmpty(confirm)) {
            btnPos.visibility = View.GONE
        } else {
            btnPos.text = Html.fromHtml(confirm)
        }
        // Both buttons dismiss first and then report, so the callback runs with the dialog already
        // closed. An outside tap, enabled below, closes the dialog without any callback.
        btnNeg.setOnClickListener {
            dialog.dismiss()
            click.onDissmissButtonClick()
        }

        btnPos.setOnClickListener {
            dialog.dismiss()
            click.onConfirmButtonClick()
        }
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
        // Runs after show(), so the new attributes resize the visible window to 80% of the display
        // width.
        setDialogWidth(dialog, .8f, activity)
    }

    /**
     * 确认框
     */

    fun showSureDialog(
        activity: Activity,
        title: String?,
        msg: String?,
        confirm: String?,
        cancel: String?,
        click: OnDialogButtonClick
    ): Dialog {
        // Unlike showLogOutDialog, the title and message are set as plain text and are not hidden
        // when empty. The confirm and cancel parameters come in swapped order. The dialog is
        // returned unshown, so the caller must call show().
        val inflater = LayoutInflater.from(activity)
        val v = inflater.inflate(R.layout.dialog_sure, null)
        val btnNeg = v.findViewById<View>(R.id.btn_neg) as TextView
        val btnPos = v.findViewById<View>(R.id.btn_pos) as TextView
        val txtTitle = v.findViewById<View>(R.id.txt_title) as TextView
        val txtMsg = v.findViewById<View>(R.id.txt_msg) as TextView
        txtTitle.text = title
        txtMsg.text = msg

        //自定义布局应该在这里添加，要在dialog.show()的前面
        val dialog = Dialog(activity, R.style.AlertDialogStyle)
        dialog.setContentView(v)
        if (TextUtils.isEmpty(cancel)) {
            btnNeg.visibility = View.GONE
        } else {
            btnNeg.text = cancel
        }
        if (TextUtils.isEmpty(confirm)) {
            btnPos.visibility = View.GONE
        } else {
            btnPos.text = Html.fromHtml(confirm)
        }

        btnNeg.setOnClickListener {
            dialog.dismiss()
            click.onDissmissButtonClick()
        }

        btnPos.setOnClickListener {
            dialog.dismiss()
            click.onConfirmButtonClick()
        }

        // Outside taps are ignored, so the buttons are the way to close it, and each reports the
        // choice after dismissing.
        dialog.setCanceledOnTouchOutside(false)
        // The width is written to the window attributes before show(), and it is kept when the
        // caller later shows the dialog.
        setDialogWidth(dialog, .8f, activity)

        return dialog
    }

    /**
     * 更新框
     */
    fun showUpgradeDialog(
        activity: Activity,
        content: String,
        url: String,
        click: OnDialogButtonClick
    ) {
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.dialog_upgrade, null)
        val btnCancel = view.findViewById<View>(R.id.iv_cancel) as ImageView
        val btnUpgrade = view.findViewById<View>(R.id.tv_upgrade) as TextView
        val txtDesc = view.findViewById<View>(R.id.txt_msg) as TextView

        //自定义布局应该在这里添加，要在dialog.show()的前面
        val dialog = Dialog(activity, R.style.AlertDialogStyle)
        dialog.setContentView(view)

        txtDesc.text = content

        // This flag lets the dismiss listener tell a confirm from any other close. The close icon,
        // an outside tap or back all reach onDissmissButtonClick through the listener. The upgrade
        // button sets the flag first, so only onConfirmButtonClick fires.
        var isConfirmClick = false
        dialog.setOnDismissListener { di ->
            if (!isConfirmClick) {
                click.onDissmissButtonClick()
            }
        }

        btnCancel.setOnClickListener {
            isConfirmClick = false
            dialog.dismiss()
        }

        btnUpgrade.setOnClickListener {
            isConfirmClick = true
            // Here the callback runs before dismiss, while the dialog is still showing, which is
            // the reverse of the other dialogs.
            click.onConfirmButtonClick()
            dialog.dismiss()
        }

        dialog.setCanceledOnTouchOutside(true)
        if (dialog.window != null) {
            // A transparent window background lets the layout's own background define the visible
            // shape instead of the theme's.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog.show()

        setDialogWidth(dialog, .8f, activity)
    }

    /**
     * Sets the width to a fraction of the default display's pixel width. For example, widPer 0.8
     * on a 1080 px wide display gives 864 px. The height is left unchanged, and nothing happens
     * when the dialog has no window.
     */
    fun setDialogWidth(dialog: Dialog, widPer: Float, activity: Activity) {

        val windowManager = activity.windowManager
        val display = windowManager.defaultDisplay

        val dm = DisplayMetrics()
        display.getMetrics(dm)

        val window = dialog.window
        if (null != window) {
            val lp = window.attributes
            lp.width = (dm.widthPixels * widPer).toInt()
            window.attributes = lp
        }
    }

    /**
     * A null or finishing activity counts as destroyed. From API 17 on, isDestroyed decides the
     * result; below that, a live, non-finishing activity counts as not destroyed.
     */
    fun isDestroy(mActivity: Activity?): Boolean {
        if (mActivity == null || mActivity.isFinishing) {
            return true
        }
        return if (Build.VERSION.SDK_INT >= 17) {
            mActivity.isDestroyed
        } else {
            false
        }
    }

    /**
     * Compares className exactly, as a fully qualified name, with the top activity of the first
     * task returned by getRunningTasks(1). An empty className or an empty task list gives false.
     */
    fun isForeground(context: Context, className: String): Boolean {
        if (TextUtils.isEmpty(className)) {
            return false
        }
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val list = am.getRunningTasks(1)
        if (list.size > 0) {
            val cpn = list[0].topActivity
            if (className == cpn?.className) {
                return true
            }
        }
        return false
    }

    /**
     * Adds a ClickableSpan over exactly the range and with the flags of urlSpan. On click, a URL
     * containing privacy.html opens the privacy page with the privacy title. Any other non-empty
     * URL opens the user agreement page, and an empty URL does nothing.
     */
    private fun setLinkClickable(
        activity: Activity,
        clickableHtmlBuilder: SpannableStringBuilder,
        urlSpan: URLSpan
    ) {
        val start = clickableHtmlBuilder.getSpanStart(urlSpan)
        val end = clickableHtmlBuilder.getSpanEnd(urlSpan)
        val flags = clickableHtmlBuilder.getSpanFlags(urlSpan)
        val clickable = object : ClickableSpan() {
            override fun onClick(view: View) {
                val url = urlSpan.url
                if (!TextUtils.isEmpty(url)) {
                    if (url.contains("privacy.html")) {
                        MyWebViewActivity.start(
                            activity,
                            "https://tunes.example//privacy.html",
                            activity.getString(R.string.text_privacy_agree)
                        )
                    } else {
                        MyWebViewActivity.start(
                            activity,
                            "https://tunes.example//useragreement.html",
                            activity.getString(R.string.text_user_agree)
                        )
                    }

                }

            }

            // Keeps ClickableSpan's default link drawing.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
            }

        }
        clickableHtmlBuilder.setSpan(clickable, start, end, flags)
    }

    /**
     * Like setDialogWidth, but it also sets the height from the display height. For example, 0.8
     * and 0.5 on a 1080 by 1920 display give 864 by 960 px. It returns without change if the
     * activity is finishing or destroyed.
     */
    fun setDialogWidAndHei(
        dialog: Dialog, widPer: Float, heiPer: Float,
        activity: Activity
    ) {
        if (activity.isFinishing) {
            return
        }
        if (activity.isDestroyed) {
            return
        }

        val windowManager = activity.windowManager
        val display = windowManager.defaultDisplay

        val dm = DisplayMetrics()
        display.getMetrics(dm)

        val window = dialog.window
        if (null != window) {
            val lp = window.attributes
            lp.width = (dm.widthPixels * widPer).toInt()
            lp.height = (dm.heightPixels * heiPer).toInt()
            window.attributes = lp
        }

    }

    /**
     * Variant listener with only a confirm callback.
     */
    interface OnDialogSureClick {
        fun onConfirmButtonClick()
    }

    /**
     * Callback pair used by the three button dialogs here. onDissmissButtonClick covers the
     * negative button, and in the upgrade dialog it also covers any close that is not a confirm.
     */
    interface OnDialogButtonClick {

        fun onConfirmButtonClick()

        fun onDissmissButtonClick()
    }
}
