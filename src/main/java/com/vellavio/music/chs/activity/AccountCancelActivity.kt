/*
 * Lets the user delete their account. A tap on the confirm button opens a dialog, and its confirm
 * button calls logout, which shows a loading indicator and calls the server's logout endpoint. On
 * errcode 0 the screen closes and posts the "destroy_account" event on the default EventBus.
 * AccountManageActivity listens for that event, signs the user out and closes itself.
 */
package com.vellavio.music.chs.activity

import android.widget.ImageView

import com.vellavio.music.BaseActivity
import com.vellavio.music.R
import com.vellavio.music.chs.common.CommonDialog
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.utils.ToastUtil
import com.ruffian.library.widget.RTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

/**
 * des:	账号注销
 */
class AccountCancelActivity : BaseActivity() {

    override fun layoutResId(): Int {
        return R.layout.activity_account_cancel
    }

    override fun initDataAndEvent() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<RTextView>(R.id.sure_account_cancel).setOnClickListener {
            // The dialog's dismiss callback is a no-op, so cancelling just closes the dialog.
            CommonDialog.showLogOutDialog(this, getString(R.string.tip_account_cancel),"",getString(R.string.text_cancel),getString(R.string.delete), object : CommonDialog.OnDialogButtonClick {
                override fun onConfirmButtonClick() {//立即删除
                    logout()
                }

                override fun onDissmissButtonClick() {
                }

            })
        }
    }

    private fun logout() {
        val loadingStr = getString(R.string.text_sumbit_load)
        // The loading indicator is hidden in both the success and the error branch.
        showLoading(loadingStr)
        RetrofitUtil.obtainApi(ServiceApi::class.java)
            .logout()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ baseBean ->
                hideLoading()
                // Any errcode other than 0 is treated as failure and only a toast is shown.
                if (baseBean.errcode == 0) {//注销成功
                    finish()
                    // Subscribers such as AccountManageActivity react to this string by logging
                    // out and finishing.
                    EventBus.getDefault().post("destroy_account")
                    ToastUtil.showToast(getString(R.string.text_logout_sul))

                } else {
                    ToastUtil.showToast(getString(R.string.text_logout_fail))
                }
            }, { throwable ->
                ToastUtil.showToast(getString(R.string.text_logout_fail))
                hideLoading()
            })
    }

}
