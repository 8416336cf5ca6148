/*
 * Shows a once-per-key explanation banner at the top of an activity's window. The type key is
 * first checked against a stored boolean flag. On API 23 and above, the key maps to a title and
 * body string pair, which are shown in a popup, and then the key's flag is stored so later calls
 * return early. At most one popup is tracked at a time: each show closes the previous popup before
 * building a new one. The companion holds the keys and one shared instance, so every caller uses
 * the same popup field.
 */
package com.vellavio.music.chs.dialog

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import com.vellavio.music.base.BaseApp
import com.vellavio.music.R
import com.vellavio.music.utils.SharedPreferencesUtil as SPUtil
import com.vellavio.music.utils.ToastUtil

class AuthorityDialog {

    /**
     * The popup shown last. It is replaced on each show so that dismissAuthority can close it.
     */
    private var popupAuthority: PopupAuthority? = null


    fun showAuthorityToast(activity: Activity?, type: String) {
        val applicationContext = BaseApp.getInstance().applicationContext
        // A true flag means this key's banner was already handled once, so the method returns
        // before showing anything.
        if (SPUtil.getsInstance().getBoolean(type, false)) {
            return
        }
        // Below API 23 neither the banner nor the flag is touched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (type == ath_microphone) {
                showAuthorityToast(
                    activity,
                    applicationContext.getString(R.string.ath_microphone_tip),
                    applicationContext.getString(R.string.ath_microphone_content)
                )
            } else if (type == ath_location) {
                showAuthorityToast(
                    activity,
                    applicationContext.getString(R.string.ath_location_tip),
                    applicationContext.getString(R.string.ath_location_content)
                )
            } else if (type == ath_storage) {
                showAuthorityToast(
                    activity,
                    applicationContext.getString(R.string.ath_storage_tip),
                    applicationContext.getString(R.string.ath_storage_content)
                )
            } else if (type == ath_camera) {
                showAuthorityToast(
                    activity,
                    applicationContext.getString(R.string.ath_camera_tip),
                    applicationContext.getString(R.string.ath_camera_content)
                )
            } else if (type == ath_bluetooth) {
                showAuthorityToast(
                    activity,
                    applicationContext.getString(R.string.ath_bluetooth_tip),
                    applicationContext.getString(R.string.ath_bluetooth_content)
                )
            }
            // The flag is stored after the branch whether or not a popup appeared. This includes
            // keys that match no branch and a null or finishing activity, so such a key is skipped
            // from then on.
            SPUtil.getsInstance().put(type, true)
        }
    }

    /**
     * Shows the given text directly, with no once-only flag check. It returns quietly when the
     * activity is null or finishing, since the popup needs a live window.
     */
    fun showAuthorityToast(activity: Activity?, title: String?, content: String?) {
        if (activity == null || activity.isFinishing) return
        try {
            // Closes any earlier banner first so that only one stays on screen.
            dismissAuthority()
            popupAuthority = PopupAuthority(activity)
            popupAuthority!!.setContent(title, content)
            popupAuthority!!.showAsDropDown()
        } catch (e: Exception) {
            // Errors from inflating or showing are turned into a toast of the exception message
            // instead of propagating.
            ToastUtil.showToast(e.message)
        }
    }


    fun dismissAuthority() {
        if (popupAuthority != null && popupAuthority!!.isShowing) {
            popupAuthority!!.dismiss()
        }
    }

    /**
     * A full-width popup that wraps its height. It is focusable and touchable outside, with a
     * transparent background, so a touch outside closes it.
     */
    private inner class PopupAuthority(activity: Activity) :
        PopupWindow(activity) {

        private val popView: View = (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.toast_authority_layout, null)

        private val tvTitle: TextView = popView.findViewById(R.id.tv_toast_title)
        private val tvContent: TextView = popView.findViewById(R.id.tv_toast_content)

        init {
            contentView = popView
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            isFocusable = true
            isTouchable = true
            isOutsideTouchable = true
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        fun setContent(title: String?, content: String?) {
            tvTitle.text = title ?: ""
            tvContent.text = content ?: ""
        }

        /**
         * Places the popup at the top gravity with zero offsets through showAtLocation, not
         * relative to an anchor view.
         */
        fun showAsDropDown() {
            showAtLocation(popView, Gravity.TOP, 0, 0)
        }
    }

    /**
     * These values also serve as the preference names for the shown flags, so changing one makes
     * that banner eligible to show again.
     */
    companion object {
        @JvmField
        var ath_microphone: String = "ath_microphone"
        @JvmField
        var ath_location: String = "ath_location"
        @JvmField
        var ath_storage: String = "ath_storage"
        @JvmField
        var ath_camera: String = "ath_camera"
        @JvmField
        var ath_bluetooth: String = "ath_bluetooth"

        val instance: AuthorityDialog
            get() = sInstance

        /**
         * Created once with the companion; instance always returns this object.
         */
        private val sInstance: AuthorityDialog = AuthorityDialog()
    }

}
