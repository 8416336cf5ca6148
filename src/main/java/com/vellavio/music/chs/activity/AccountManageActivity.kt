/*
 * Shows the account management screen: phone, email and account name rows read from UserHelper's
 * user info, plus links to reset the password and delete the account. Each empty field shows a
 * "bind now" label, and tapping a row opens BindAccountActivity with a bind type and a
 * bind-or-modify flag. The screen registers on the default EventBus in initDataAndEvent and
 * unregisters in onDestroy. While registered, "bind_success" re-reads the user info into the rows,
 * and "destroy_account" logs out, destroys the account state and closes the screen.
 */
package com.vellavio.music.chs.activity

import android.content.Intent
import android.text.TextUtils
import android.widget.ImageView

import com.vellavio.music.base.BaseActivity
import com.vellavio.music.R
import com.vellavio.music.login.BindAccountActivity
import com.vellavio.music.login.ResetPasswordActivity
import com.vellavio.music.ui.AccountCancelActivity
import com.vellavio.music.ui.widgets.MySettingItemView
import com.vellavio.music.user.UserHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * des:	账号管理
 */
class AccountManageActivity : BaseActivity() {
    /**
     * Trimmed username; empty means no account name is bound yet, which decides whether the
     * account row is clickable.
     */
    var account: String = ""

    /**
     * Intentionally empty; all setup happens in initDataAndEvent.
     */
    override fun loadData(isRestoreInstance: Boolean) {
    }

    override fun isShowMusicMenu(): Boolean = false

    override fun isShowMusicMarginBottom(): Boolean = false

    override fun layoutResId(): Int {
        return R.layout.activity_account_manage
    }

    override fun initDataAndEvent() {
        // Must stay paired with the unregister in onDestroy so the bus drops this activity once it
        // is gone.
        EventBus.getDefault().register(this)
        setStatusBarColor(resources.getColor(R.color.color_f5f5f5))

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<MySettingItemView>(R.id.tv_cancel_account).setOnClickListener {
            startActivity(Intent(this, AccountCancelActivity::class.java))
        }
        findViewById<MySettingItemView>(R.id.tv_reset_account).setOnClickListener {
            startActivity(Intent(this, ResetPasswordActivity::class.java))
        }

        // The phone row reads the user info's email property and the email row its e_mail
        // property; a null user info yields an empty string.
        var phone: String = UserHelper.getUserinfo()?.email?.trim() ?: ""
        var email: String = UserHelper.getUserinfo()?.e_mail?.trim() ?: ""
        account = UserHelper.getUserinfo()?.username?.trim() ?: ""
        findViewById<MySettingItemView>(R.id.miv_phone).setRightText(if (TextUtils.isEmpty(phone)) getString(R.string.bind_immediately) else phone)
        findViewById<MySettingItemView>(R.id.miv_email).setRightText(if (TextUtils.isEmpty(email)) getString(R.string.bind_immediately) else email)
        if (!TextUtils.isEmpty(account)) {
            findViewById<MySettingItemView>(R.id.miv_account).setRightText(account)
            // Only reached when an account name exists.
            findViewById<MySettingItemView>(R.id.miv_account).getGoneArrow()
        } else {
            findViewById<MySettingItemView>(R.id.miv_account).setRightText(getString(R.string.bind_immediately))
        }

        // 绑定类型: 1 手机, 2 邮箱, 3 账号
        findViewById<MySettingItemView>(R.id.miv_phone).setOnClickListener {
            // isBind is true when the field is currently empty, so an empty phone opens binding
            // and a filled one opens modification.
            goToBindAccount(1, TextUtils.isEmpty(UserHelper.getUserinfo()?.email?.trim()))
        }
        findViewById<MySettingItemView>(R.id.miv_email).setOnClickListener {
            goToBindAccount(2, TextUtils.isEmpty(UserHelper.getUserinfo()?.e_mail?.trim()))
        }
        findViewById<MySettingItemView>(R.id.miv_account).setOnClickListener {
            // Once an account name is set, tapping this row does nothing; it can only be bound,
            // never modified.
            if(TextUtils.isEmpty(account)) {
                goToBindAccount(3, true)
            }
        }
    }


    /**
     * type is 1 for phone, 2 for email or 3 for account; both values travel as extras under
     * UserHelper's keys.
     */
    fun goToBindAccount(type: Int, isBind: Boolean) {
        var intent = Intent(this, BindAccountActivity::class.java)
        intent.putExtra(UserHelper.BIND_TYPE, type)
        intent.putExtra(UserHelper.BIND_OR_MODIFY,isBind)
        startActivity(intent)
    }

    /**
     * Delivered on the main thread because the handler updates views and finishes the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        // Re-reads the user info with the same rules as initDataAndEvent, so the rows reflect a
        // binding made in BindAccountActivity.
        if (event.equals("bind_success")) {
            var phone: String = UserHelper.getUserinfo()?.email?.trim() ?: ""
            var email: String = UserHelper.getUserinfo()?.e_mail?.trim() ?: ""
            account = UserHelper.getUserinfo()?.username?.trim() ?: ""

            findViewById<MySettingItemView>(R.id.miv_phone).setRightText(if (TextUtils.isEmpty(phone)) getString(R.string.bind_immediately) else phone)
            findViewById<MySettingItemView>(R.id.miv_email).setRightText(if (TextUtils.isEmpty(email)) getString(R.string.bind_immediately) else email)
            if (!TextUtils.isEmpty(account)) {
                findViewById<MySettingItemView>(R.id.miv_account).setRightText(account)
                findViewById<MySettingItemView>(R.id.miv_account).getGoneArrow()
            } else {
                findViewById<MySettingItemView>(R.id.miv_account).setRightText(getString(R.string.bind_immediately))
            }
        } else if (event.equals("destroy_account")) {
            // Clears the login first, then the account data, then closes this screen; this comes
            // after AccountCancelActivity reports a successful deletion.
            UserHelper.loginOut()
            UserHelper.destroyAccount()
            this.finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
