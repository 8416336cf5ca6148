/*
 * Lets the user delete their account from a single screen. Tapping the delete button opens a
 * confirmation dialog, and confirming it calls the server's logout endpoint through RxJava while a
 * loading indicator is shown. On success the screen closes and the plain string "destroy_account"
 * is posted on the default EventBus. A non-zero code or a failed request only shows a failure
 * toast and leaves the screen open.
 */
package com.vellavio.music.ui

import android.annotation.SuppressLint
import android.widget.ImageView
import com.vellavio.music.R
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.net.NewBaseResponse
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.utils.DialogUtils
import com.vellavio.music.utils.ToastUtil
import com.ruffian.library.widget.RTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

class AccountCancelActivity : BaseActivity() {
    override fun layoutResId(): Int = R.layout.activity_account_cancel

    override fun initDataAndEvent() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener{
            finish()
        }

        // Nothing is sent until the dialog's confirm button is pressed. The dismiss callback is
        // empty, so cancelling only closes the dialog.
        findViewById<RTextView>(R.id.sure_account_cancel).setOnClickListener{
            DialogUtils.showLogOutDialog(this@AccountCancelActivity,
                    getString(R.string.tip_account_cancel),
                    "",
                    getString(R.string.text_cancel),
                    getString(R.string.delete),
                    object : DialogUtils.OnDialogButtonClick{
                        override fun onConfirmButtonClick() {
                            logout()
                        }

                        override fun onDissmissButtonClick() {

                        }
                    })

        }
    }

    @SuppressLint("CheckResult")
    fun logout(){
        val msg = getString(R.string.text_sumbit_load)
        showLoading(msg)
        // The request runs on the IO scheduler and its result arrives on the main thread, which
        // the toast and finish calls in both consumers need. The returned Disposable is not kept,
        // which is why CheckResult is suppressed.
        RetrofitUtil.obtainApi(ServiceApi::class.java)
            .logout()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<NewBaseResponse<Any>> { response ->
                hideLoading()
                // Only errcode 0 counts as success.
                if(response.errcode == 0){
                    finish()
                    // The event is a bare String, so only EventBus subscribers taking a String
                    // parameter receive it.
                    EventBus.getDefault().post("destroy_account")
                    ToastUtil.showToast(applicationContext, getString(R.string.text_logout_sul))
                }else{
                    ToastUtil.showToast(applicationContext, getString(R.string.text_logout_fail))
                }
            },Consumer{
                // A network or parsing error takes the same failure path as a non-zero errcode.
                ToastUtil.showToast(applicationContext, getString(R.string.text_logout_fail))
                hideLoading()
            })
    }

    override fun loadData(isRestoreInstance: Boolean) {


    }

    /**
     * Both overrides return false, keeping the music menu and its bottom margin off this screen.
     */
    override fun isShowMusicMenu(): Boolean {
      return false
    }

    override fun isShowMusicMarginBottom(): Boolean {
       return false
    }
}
