/*
 * Shows the about screen: the installed version, a masked device id, the agent id and links to
 * three agreement pages. On start it asks the server for the latest Android version and, if an
 * update is needed, shows a "new" badge. Only after that answer arrives is the version row given a
 * click listener through setVersionClick. The badge's visibility is the state the listener reads
 * on each tap to choose between opening the download page and a toast.
 */
package com.vellavio.music.chs.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.vellavio.music.BaseActivity
import com.vellavio.music.R
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.utils.StringUtil
import com.vellavio.music.utils.ToastUtil
import com.vellavio.music.utils.UpdateUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * des:	关于页面
 */

class AboutActivity : BaseActivity() {

    override fun layoutResId(): Int {
        return R.layout.activity_about
    }

    /**
     * The suppression covers the format call below, which fills the version name into a localized
     * template.
     */
    @SuppressLint("StringFormatInvalid")
    override fun initDataAndEvent() {
        setStatusBarColor(resources.getColor(R.color.transparent))
        val tv_text = findViewById<TextView>(R.id.tv_text)
        var text = getString(R.string.text_current_version)
        // The version name is read from the package manager for this app's own package.
        val currentVer = packageManager.getPackageInfo(packageName, 0).versionName
        tv_text.text = String.format(text,currentVer)
        findViewById<TextView>(R.id.tv_agent_id).text = StringUtil.agentID.toString()
        // Fires the version check early; the badge and version-row listener are set only when the
        // response arrives.
        checkUpAppVersion()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        findViewById<TextView>(R.id.vip_agreement).setOnClickListener {
            MyWebViewActivity.start(this, "https://tunes-portal.example//vipuseragreement.html", getString(R.string.text_mb_agree))
        }

        findViewById<TextView>(R.id.user_agreement).setOnClickListener {
            MyWebViewActivity.start(this, "https://tunes-portal.example//useragreement.html", getString(R.string.text_user_agree))
        }

        findViewById<TextView>(R.id.private_agreement).setOnClickListener {
            MyWebViewActivity.start(this, "https://tunes-portal.example//privacy.html", getString(R.string.text_privacy_agree))
        }

        try {
            val deviceId: String = StringUtil.getUDID(this)
            // Keeps four characters at each end with a fixed eight asterisks between, e.g.
            // "ABCDEFGHIJ" becomes "ABCD********GHIJ". For ids of 5 to 7 characters the two slices
            // overlap. Ids of 4 characters or fewer leave the view's text unchanged.
            if (!TextUtils.isEmpty(deviceId) && deviceId.length > 4) {//截取前四位和后四位, *号补足
                val len: Int = deviceId.length
                val start: String = deviceId.substring(0, 4)
                val end: String = deviceId.substring(len - 4, len)
                findViewById<TextView>(R.id.tv_device_id).text = start + "********" + end
            }
        } catch (e: Exception) {
            throw Exception(e)
        }
    }

    /**
     * Each call replaces the previous listener; ver is appended as the download page's query
     * value.
     */
    private fun setVersionClick(ver:String){
        findViewById<LinearLayout>(R.id.layout_version).setOnClickListener {
            // The badge's visibility, not ver, decides the action, so the empty ver passed when no
            // update is needed is never used in a URL.
            if (findViewById<ImageView>(R.id.iv_version_new).visibility == View.VISIBLE) {
                val url = "https://tunes-portal.example/appdownload.html?v=" + ver
                val viewIntent = Intent(
                    "android.intent.action.VIEW",
                    Uri.parse(url + "")
                )
                startActivity(viewIntent)
            } else {
                ToastUtil.showToast(getString(R.string.mesh_update_latest_version))
            }
        }
    }


    /**
     * 检测新版本
     */
    @SuppressLint("CheckResult")
    fun checkUpAppVersion() {
        // Network call runs on the io scheduler and the result is handled on the main thread,
        // since it touches views.
        RetrofitUtil.obtainApi(ServiceApi::class.java)
            .getApkVersion()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ appVersionBean ->
                if (appVersionBean.code == 0) {
                    if (UpdateUtil.needUpdate(this, appVersionBean.data.android)) {
                        findViewById<ImageView>(R.id.iv_version_new).visibility = View.VISIBLE
                        setVersionClick(appVersionBean.data.android)
                    } else {
                        findViewById<ImageView>(R.id.iv_version_new).visibility = View.GONE
                        setVersionClick("")
                    }
                }
            }, { throwable ->
            })
    }
}
