/*
 * Keeps one shared object that sets up the Umeng share platform and loads share content from the
 * server to show a share dialog. Both fetch methods send the request on an IO thread and handle
 * the reply on the main thread. When the context is a BaseActivity, they show the loading
 * indicator before the request and hide it on both success and error. A dialog opens only when the
 * reply has errcode 0; any other code or an error just ends the loading state.
 */
package com.vellavio.music

import android.content.Context
import android.os.Handler

import com.vellavio.music.base.BaseActivity
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.ui.widgets.ShareBottomDialog
import com.umeng.socialize.PlatformConfig

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class UmInitConfig {
    private var handler: Handler? = null

    companion object {
        @JvmField
        val instance: UmInitConfig = UmInitConfig()

        fun getInstance() = instance
    }

    /**
     * The context parameter is not read; this only sets the file provider authority and the WeChat
     * key pair in PlatformConfig.
     */
    fun UMinit(context: Context) {
        PlatformConfig.setFileProvider("com.vellavio.music.fileprovider")
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET")
    }

    /**获取分享内容并弹出分享框*/
    fun getShareContent(mContext: Context, type: String, source: String? = "", source_id: String? = "", uuid: String? = "") {
        if (mContext is BaseActivity) {
            mContext.showLoading()
        }
        // Null source, source_id and uuid are sent as empty strings, and empty strings are also
        // their defaults, so the API always gets non-null arguments.
        RetrofitUtil.obtainApi(ServiceApi::class.java).shareInfo(type, source ?: "", source_id ?: "", uuid ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t ->
                    if (mContext is BaseActivity) {
                        mContext.hideLoading()
                    }
                    if (t.errcode == 0) {
                        // t.data goes in as the dialog's second argument, while
                        // getShareMomentContent passes null there and its data as the third.
                        ShareBottomDialog(mContext, t.data).show()
                    }
                }, {
                    if (mContext is BaseActivity) {
                        mContext.hideLoading()
                    }
                })
    }

    /**获取动态分享内容并弹出分享框*/
    fun getShareMomentContent(mContext: Context, type: String, uuid: String?) {
        if (mContext is BaseActivity) {
            mContext.showLoading()
        }
        RetrofitUtil.obtainApi(ServiceApi::class.java).shareMomentContent(type, uuid ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t ->
                    if (mContext is BaseActivity) {
                        mContext.hideLoading()
                    }
                    if (t.errcode == 0) {
                        ShareBottomDialog(mContext, null, t.data).show()
                    }
                }, {
                    if (mContext is BaseActivity) {
                        mContext.hideLoading()
                    }
                })
    }
}
