/*
 * A bottom-anchored menu dialog in which each row closes the dialog and opens a screen: settings,
 * driving playback, about, code scanning, a Q&A send screen and account management. The Q&A and
 * account rows check UserHelper.isLogin() and open OneKeyLoginActivity instead when no user is
 * logged in. The class also holds a USB permission helper. It registers mUsbReceiver for a private
 * permission action, then asks mUsbManager to request permission, and the receiver removes itself
 * when the result broadcast arrives. show() sets the window geometry before the dialog appears.
 */
package com.vellavio.music.ui.widgets

import android.app.Dialog
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import com.vellavio.music.R
import com.vellavio.music.home.ui.AboutActivity
import com.vellavio.music.chs.activity.AccountManageActivity
import com.vellavio.music.onekeylogin.OneKeyLoginActivity
import com.vellavio.music.qa.ui.QaSendActivity
import com.vellavio.music.qrcode.ScanCodeActivity
import com.vellavio.music.ui.DrivingPlayDetailActivity
import com.vellavio.music.ui.SettingActivity
import com.vellavio.music.user.UserHelper
import com.ruffian.library.widget.RLinearLayout

/**
 * mContext is used for every activity launch and for registering and unregistering mUsbReceiver,
 * so the same context must be used for both calls.
 */
class SettingDialog(var mContext: Context, themeResId: Int) : Dialog(mContext, themeResId) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_setting_dialog)
        // Tapping outside the panel dismisses it, the same as the ll_cancel row.
        setCanceledOnTouchOutside(true)

        findViewById<RLinearLayout>(R.id.ll_cancel).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.tv_setting).setOnClickListener {
            dismiss()
            mContext.startActivity(
                Intent(mContext, SettingActivity::class.java
            ))
        }
        findViewById<TextView>(R.id.tv_driving_mode).setOnClickListener {
            val intent = Intent(mContext, DrivingPlayDetailActivity::class.java)
            mContext.startActivity(intent)
            dismiss()
        }

        findViewById<TextView>(R.id.vip_agreement).setOnClickListener {
            dismiss()
            // When no user is logged in, this row opens the login screen and the Q&A screen is not
            // started.
            if (UserHelper.isLogin()) {
                val intent = Intent(mContext, QaSendActivity::class.java)
                // SEND_TYPE tells QaSendActivity which send mode to open in, here SEND_QA_SEND.
                intent.putExtra(QaSendActivity.SEND_TYPE, QaSendActivity.SEND_QA_SEND)
                mContext.startActivity(intent)
            } else {
                mContext.startActivity(Intent(mContext, OneKeyLoginActivity::class.java))
            }
        }
        findViewById<TextView>(R.id.qr_code).setOnClickListener {
            dismiss()
            // ScanCodeActivity.start builds and launches its own intent from mContext.
            ScanCodeActivity.start(mContext)
        }
        findViewById<TextView>(R.id.tv_about).setOnClickListener {
            val intent = Intent(mContext, AboutActivity::class.java)
            mContext.startActivity(intent)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_account_manage).setOnClickListener {
            // This uses the same login gate as the Q&A row, but the dialog is dismissed after the
            // launch instead of before it.
            if (UserHelper.isLogin()) {
                val intent = Intent(mContext, AccountManageActivity::class.java)
                mContext.startActivity(intent)
            } else {
                mContext.startActivity(Intent(mContext, OneKeyLoginActivity::class.java))
            }
            dismiss()
        }
    }

    /**
     * The PendingIntent and the IntentFilter both use this one action string, so the receiver
     * matches only the result broadcast created by getUsbPermission.
     */
    private val ACTION_USB_PERMISSION = "com.android.usb.USB_PERMISSION"
    var mUsbManager:UsbManager?=null

    /**
     * Handles the broadcast sent through the PendingIntent once the user answers the system
     * permission prompt.
     */
    private val mUsbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val action = intent.action
            if (ACTION_USB_PERMISSION == action) {
                synchronized(this) {
                    // The receiver unregisters on the first permission result, so each
                    // getUsbPermission call pairs with exactly one result. Attach and detach
                    // broadcasts skip this branch and leave it registered.
                    mContext.unregisterReceiver(this)
                    val usbDevice = intent
                        .getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                    // The granted flag reads as false when the broadcast carries no
                    // EXTRA_PERMISSION_GRANTED.
                    intent.getBooleanExtra(
                        UsbManager.EXTRA_PERMISSION_GRANTED,
                        false
                    )
                }
            }
        }
    }

    private fun getUsbPermission(mUSBDevice: UsbDevice) {
        Log.d("LLPP", "开始申请USB权限")
        // The broadcast PendingIntent uses request code 0 and a plain action intent, so every
        // request reuses the same intent identity.
        val mPermissionIntent: PendingIntent =
            PendingIntent.getBroadcast(
                mContext, 0,
                Intent(ACTION_USB_PERMISSION), 0
            )
        val filter = IntentFilter(ACTION_USB_PERMISSION).apply {
            addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        }
        // Registration happens before requestPermission so the receiver is already listening when
        // the result broadcast arrives.
        mContext.registerReceiver(mUsbReceiver, filter)


        // If mUsbManager is null, the safe call skips the request and no result broadcast comes,
        // so the receiver stays registered.
        mUsbManager?.requestPermission(
            mUSBDevice,
            mPermissionIntent
        ) //该代码执行后，系统弹出一个对话框，请求用户授予权限
    }

    override fun show() {
        val window = window
        if (window != null) {
            // Clearing the decor padding lets MATCH_PARENT reach the screen edges, which makes the
            // panel span the full width at the bottom.
            window.decorView.setPadding(0, 0, 0, 0)
            val layoutParams = window.attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.gravity = Gravity.BOTTOM
            window.attributes = layoutParams
        }

        // The attributes are set before super.show() so the dialog first appears already in its
        // final size and position.
        super.show()
    }

}
