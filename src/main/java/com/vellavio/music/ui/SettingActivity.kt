/*
 * Settings screen that shows the language choice, cache size, a screen-awake toggle, logout and a
 * location-restore action, all wired up in initDataAndEvent. The activity registers with EventBus
 * there and unregisters in onDestroy. While registered, onEvent closes the screen when it receives
 * the string "destroy_account" (after logging out and destroying the account) or "reset_success".
 * Logout clears the user, posts a refresh event, sends connection-state and refresh broadcasts and
 * disconnects before closing. It also defines a receiver for a USB permission reply.
 */
package com.vellavio.music.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.view.View
import android.view.WindowManager

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.vellavio.medialibrary.constants.PreferencesConstants
import com.vellavio.music.R
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.chs.bluetooth.ServiceOfCom
import com.vellavio.music.home.ui.MainActivity
import com.vellavio.music.user.UserHelper
import com.vellavio.music.utils.DataCleanManager
import com.vellavio.music.utils.DialogUtils
import com.vellavio.music.utils.LanguageType
import com.vellavio.music.utils.SharedPreferencesUtil
import com.vellavio.music.utils.ToastUtil
import com.luck.picture.lib.tools.SPUtils

import kotlinx.android.synthetic.main.activity_setting.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingActivity : BaseActivity() {
    /**
     * Action string that mUsbReceiver matches against incoming intents.
     */
    private val ACTION_USB_PERMISSION = "com.android.usb.USB_PERMISSION"

    /**
     * On the first matching intent, the receiver unregisters itself from mContext, so each
     * registration handles only one permission reply.
     */
    private val mUsbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val action = intent.action
            if (ACTION_USB_PERMISSION == action) {
                // Locks on the receiver object itself.
                synchronized(this) {
                    mContext.unregisterReceiver(this)
                    val device =
                        intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                    intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                }
            }
        }
    }

    override fun layoutResId(): Int {
        return R.layout.activity_setting
    }

    override fun initDataAndEvent() {
        setStatusBarColor(resources.getColor(R.color.transparent))
        EventBus.getDefault().register(this)
        // The stored "SHOW_LANGUAGE" int defaults to follow-system. Any value other than English
        // or simplified Chinese shows the auto label.
        when (SharedPreferencesUtil.getsInstance().getInt("SHOW_LANGUAGE", LanguageType.LANGUAGE_FOLLOW_SYSTEM)) {
            LanguageType.LANGUAGE_EN -> miv_language.setRightText(getString(R.string.text_lan_en))
            LanguageType.LANGUAGE_CHINESE_SIMPLIFIED -> miv_language.setRightText(getString(R.string.text_lan_ch))
            else -> miv_language.setRightText(getString(R.string.text_lan_auto))
        }
        iv_back.setOnClickListener { finish() }
        // The logout row is offered only to a logged-in user.
        login_out.visibility = if (UserHelper.isLogin()) View.VISIBLE else View.GONE
        // The cache size is read when the screen opens and read again after clearing.
        miv_clear.setRightText(DataCleanManager.getCacheSize(this))
        miv_clear.setOnClickListener {
            // Both caches are cleared before the size is read again, so the label reflects both.
            DataCleanManager.cleanExternalCache(this)
            DataCleanManager.cleanInternalCache(this)
            miv_clear.setRightText(DataCleanManager.getCacheSize(this))
            ToastUtil.showToast(this, "清理完成")
        }
        miv_language.setOnClickListener {
            startActivity(Intent(this, LanguageSettingActivity::class.java))
        }
        // The saved state is applied before the listener is attached, so restoring it does not run
        // the listener or write UserHelper.screenWakey again.
        if (UserHelper.screenWakey) {
            cb_screen_wakey.isChecked = true
        } else {
            cb_screen_wakey.isChecked = false
        }

        // Each change adds or clears keep-screen-on for this window and saves the choice in
        // UserHelper.screenWakey.
        cb_screen_wakey.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                UserHelper.screenWakey = true;
            } else {
                window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                UserHelper.screenWakey = false;
            }
        }

        // 注销
        login_out.setOnClickListener {
            val title: String? = getString(R.string.title_logout)
            val content: String? = getString(R.string.content_logout)
            DialogUtils.showLogOutDialog(
                this@SettingActivity,
                title,
                content,
                getString(R.string.text_cancel),
                getString(R.string.text_logout_sure),
                object : DialogUtils.OnDialogButtonClick {
                    override fun onDissmissButtonClick() {

                    }

                    override fun onConfirmButtonClick() {
                        // The user is cleared before the refresh event is posted, so subscribers
                        // see the logged-out state.
                        UserHelper.loginOut()
                        EventBus.getDefault().post(UserHelper.REFRESH_USER_INFO)
                        val intent = Intent()
                        // System-wide broadcast that reports the connection state as false.
                        intent.action = "android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver"
                        intent.putExtra("msg", "BoardCast_MeshBox_Connection_State")
                        intent.putExtra("state", false)
                        mContext.sendBroadcast(intent)
                        ServiceOfCom.disconnectSet()
                        // finish only marks the activity for closing; the refresh broadcasts below
                        // still run.
                        finish()
                        val intent4 =
                            Intent("android.intent.action.CART_BROADCAST")
                        intent4.putExtra("data", "refresh")
                        val localBroadcastManager = LocalBroadcastManager.getInstance(mContext)
                        localBroadcastManager.sendBroadcast(intent4)
                        // The same intent goes out both locally and system-wide, so receivers
                        // registered either way get it.
                        mContext.sendBroadcast(intent4)
                    }
                })
        }

        // 定位
        miv_location.setOnClickListener {
            // Empty title, so the dialog shows only the tip text.
            val title = ""
            val content: String? = getString(R.string.restore_location_tip)
            DialogUtils.showLogOutDialog(
                this,
                title,
                content,
                getString(R.string.text_cancel),
                getString(R.string.text_sure),
                object : DialogUtils.OnDialogButtonClick {
                    override fun onDissmissButtonClick() {
                        // nothing
                    }

                    override fun onConfirmButtonClick() {
                        // The restore flag is stored before the restart, so it is already saved
                        // when MainActivity starts.
                        SPUtils.getInstance().put(PreferencesConstants.ADDRESS_RESTORE, true);
                        val intent = Intent(this@SettingActivity.mContext, MainActivity::class.java)
                        // NEW_TASK with CLEAR_TASK removes every activity in the task, this one
                        // included, so MainActivity starts alone.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(intent)
                    }

                })
        }
    }

    override fun loadData(isRestoreInstance: Boolean) {

    }

    override fun isShowMusicMenu(): Boolean {
        return false
    }

    /**
     * Paired with the register call in initDataAndEvent, so a destroyed screen receives no more
     * events.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Events are plain strings delivered on the main thread; strings other than the two handled
     * ones are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        if (event == "destroy_account") {
            UserHelper.loginOut()
            UserHelper.destroyAccount()
            finish()
        } else if (event == "reset_success") {
            finish()
        }
    }

    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }

    companion object {

        lateinit var mUsbManager: UsbManager

        /**
         * Opens this screen from any Context.
         */
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }
}
