/*
 * Builds the About screen: it fills in the app version from the package manager, the agent id and
 * a masked device id. It wires three rows to open agreement pages in MyWebViewActivity and asks
 * ServiceApi for the latest Android version. The badge and the version-row click are set only once
 * that request answers on the main thread, so until then the row has no click listener from this
 * class. When an update is needed, the badge is shown and tapping the row opens a download page in
 * an external viewer; otherwise tapping shows a toast.
 */
package com.vellavio.music.home.ui

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.vellavio.music.R
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.ui.MyWebViewActivity
import com.vellavio.music.utils.StringUtil
import com.vellavio.music.utils.ToastUtil
import com.vellavio.music.utils.UpdateUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AboutActivity : BaseActivity() {
    override fun layoutResId(): Int {
        return R.layout.activity_about
    }

    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }

    override fun isShowMusicMenu(): Boolean {
        return false
    }
    override fun loadData(isRestoreInstance: Boolean) {
    }
    override fun initDataAndEvent() {
        setStatusBarColor(resources.getColor(R.color.transparent))
        var tv_text  = findViewById<TextView>(R.id.tv_text)
        var content = getString(R.string.text_current_version)
        var info = packageManager.getPackageInfo(packageName, 0)
        // The resource string is used as a format pattern with versionName as its only argument.
        var text  = String.format(content, info.versionName)
        tv_text.text = text
        var agent_id  = findViewById<TextView>(R.id.tv_agent_id)
        var agentId = StringUtil.agentID
        agent_id.text = "${agentId}"
        checkUpAppVersion()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }


        findViewById<TextView>(R.id.vip_agreement).setOnClickListener {
            MyWebViewActivity.start(mContext,"https://app-vendor.example//vipuseragreement.html",mContext.getString(R.string.text_mb_agree))
        }
        findViewById<TextView>(R.id.user_agreement).setOnClickListener { 
            MyWebViewActivity.start(mContext,"https://app-vendor.example//useragreement.html",mContext.getString(R.string.text_user_agree))
        }
        findViewById<TextView>(R.id.private_agreement).setOnClickListener { 
            MyWebViewActivity.start(mContext,"https://app-vendor.example//privacy.html",mContext.getString(R.string.text_privacy_agree))
        }
        try {
            var udid =  StringUtil.getUDID(this@AboutActivity)
            // Show only the first and last four characters of the device id
            if(!TextUtils.isEmpty(udid) && udid.length > 4){
                // Example: a 10-character id ABCDEFGHIJ shows as ABCD********GHIJ; with 5 to 7
                // characters the two halves overlap, so ABCDEF becomes ABCD********CDEF.
                var firstFour = udid.substring(0, 4)
                var lastFour = udid.substring(udid.length - 4, udid.length)
                findViewById<TextView>(R.id.tv_device_id).text = "${firstFour}********${lastFour}"
            }
        } catch (e: Exception) {
            // Any failure while reading the id is rethrown wrapped, so it escapes initDataAndEvent
            // instead of leaving the field blank.
            throw Exception(e)
        }
    }

    private fun setVersionClick(version:String){
        findViewById<LinearLayout>(R.id.layout_version).setOnClickListener {
            var iv_new = findViewById<ImageView>(R.id.iv_version_new)
            // The choice uses the badge's visibility at click time, which checkUpAppVersion sets,
            // not the version argument.
            if (iv_new.visibility == View.VISIBLE){
                var url = "https://app-vendor.example/appdownload.html?v="+version
                mContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("" + url)))
            }else{

                ToastUtil.showToast(mContext,"当前已是最新版本")
            }
        }
    }
    fun checkUpAppVersion(){
        RetrofitUtil.obtainApi(ServiceApi::class.java).getApkVersion()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

                // Non-zero codes and the empty error callback leave the badge and the row
                // untouched.
                if (it.code == 0){
                    if (UpdateUtil.needUpdate(this@AboutActivity,it.data.android)){
                        var iv_new = findViewById<ImageView>(R.id.iv_version_new)
                        iv_new.visibility = View.VISIBLE
                        setVersionClick(it.data.android)
                    }else{
                        var iv_new = findViewById<ImageView>(R.id.iv_version_new)
                        iv_new.visibility = View.GONE
                        setVersionClick("")
                    }

                }

            },{
            })


    }

}
