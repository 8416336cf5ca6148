/*
 * Drives a profile screen: it wires navigation from the header and menu rows, fills the header
 * with the signed-in user's data, and toggles update badges. initDataAndEvent attaches the click
 * handlers, and actions that need an account go through login() when UserHelper reports no
 * session. getUserInfo runs on the lazy first load and again on every onResume, either fetching
 * the profile or showing logged-out placeholders. checkUpAppVersion runs on each resume and
 * whenever the fragment becomes visible, so both paths can trigger it repeatedly.
 */
package com.vellavio.music.chs.fragment

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.vellavio.music.BaseFragment
import com.vellavio.music.R
import com.vellavio.music.chs.activity.AboutActivity
import com.vellavio.music.chs.activity.AccountManageActivity
import com.vellavio.music.chs.activity.QaSendActivity
import com.vellavio.music.chs.activity.ScanCodeActivity
import com.vellavio.music.chs.activity.SettingActivity
import com.vellavio.music.chs.activity.UserInfoActivity
import com.vellavio.music.login.LoginActivity
import com.vellavio.music.login.PasswordLoginActivity
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.utils.ToastUtil
import com.vellavio.music.utils.UpdateUtil
import com.bumptech.glide.Glide
import com.bravitra.music.user.UserHelper
import com.ruffian.library.widget.RLinearLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class HomeFragment : BaseFragment() {


    private var isFirstLoadData = true
    private var curpage = 1
    private var perpage = 10

    override fun layoutResId(): Int {
        return R.layout.fragment_home
    }

    override fun initDataAndEvent() {
        // Tapping the header opens the user info screen when logged in and the login flow
        // otherwise. The scan, settings and about rows below need no account.
        view!!.findViewById<RLinearLayout>(R.id.view_user).setOnClickListener {
            if (UserHelper.isLogin()) {
                context?.let { it1 -> UserInfoActivity.start(it1) }
            } else {
                login()
            }
        }
        view!!.findViewById<ImageView>(R.id.qr_code).setOnClickListener {
            activity?.let { it1 -> ScanCodeActivity.start(it1) }
        }

        view!!.findViewById<TextView>(R.id.tv_setting).setOnClickListener {
            startActivity(Intent(activity, SettingActivity::class.java))
        }
        // This row opens QaSendActivity with SEND_QA_SEND as its send type, but only for a
        // logged-in user.
        view!!.findViewById<TextView>(R.id.vip_agreement).setOnClickListener {
            if (UserHelper.isLogin()) {
                val intent = Intent(activity, QaSendActivity::class.java).apply {
                    putExtra(QaSendActivity.SEND_TYPE, QaSendActivity.SEND_QA_SEND)
                }
                startActivity(intent)
            } else {
                login()
            }
        }
        view!!.findViewById<LinearLayout>(R.id.line_about).setOnClickListener {
            startActivity(Intent(activity, AboutActivity::class.java))

        }
        view!!.findViewById<TextView>(R.id.tv_account_manage).setOnClickListener {
            if (UserHelper.isLogin()) {
                startActivity(Intent(activity, AccountManageActivity::class.java))
            } else {
                login()
            }
        }
    }

    /**
     * Login type 2 opens the password login screen. Any other value opens the default
     * LoginActivity.
     */
    fun login(){
        if (UserHelper.getLoginType() == 2){
            startActivity(Intent(activity, PasswordLoginActivity::class.java))
        }else {
            startActivity(Intent(activity, LoginActivity::class.java))
        }
    }

    override fun initDataAndEventLazy() {
        getUserInfo()
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Only the change to visible triggers the version check. Becoming invisible does nothing
        // beyond the superclass.
        if (isVisibleToUser) {
            //切换时获取检查版本
            checkUpAppVersion()
            println("BUG 是否显示--setUserVisibleHint")
        }
    }

    override fun onResume() {
        super.onResume()
        getUserInfo()
        checkUpAppVersion()
        println("BUG 是否显示--onResume")
    }

    /**
     * When logged in, the profile request runs on the io scheduler and its result is handled on
     * the main thread. Views are looked up with view?. because the response can arrive after the
     * fragment's view is gone.
     */
    fun getUserInfo() {
        if (UserHelper.isLogin()) {
            RetrofitUtil.obtainApi(ServiceApi::class.java).getUserInfoMine()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A response with a non-zero code leaves the header unchanged.
                    if (it.code == 0) {
                        var user = it.data.user
                        // An is_del value of 1 marks a deactivated account. The user sees a toast,
                        // destroyAccount and loginOut are called, and the login screen opens.
                        if (user?.is_del == 1) {
                            ToastUtil.showCustomToast(getString(R.string.account_deactivated))
                            UserHelper.destroyAccount()
                            UserHelper.loginOut()
                            gotoRegister()
                        }else {
                            // The user and device list are saved through UserHelper before the
                            // header views are filled.
                            UserHelper.setUserInfo(user)
                            UserHelper.setUserDevices(it.data.devices)
                            context?.let { it1 ->
                                user.avatar_url?.let { url ->
                                    Glide.with(it1).load(url).apply {
                                        // The avatar loads only when the context, the URL and the
                                        // header ImageView all exist. Otherwise the previous image
                                        // stays.
                                        view?.findViewById<ImageView>(R.id.iv_header)?.let { iv -> into(iv) }
                                    }
                                }
                            }
                            view?.findViewById<TextView>(R.id.tv_user_name)?.apply {
                                // A null name falls back to a fixed login prompt, and a null motto
                                // falls back to a string resource.
                                if (user.name == null) {
                                    setText("请登录用户")
                                } else {
                                    setText(user.name)
                                }
                            }
                            view?.findViewById<TextView>(R.id.tv_user_dec)?.apply {
                                if (user.motto == null) {
                                    setText(getString(R.string.text_logout_music_dec))
                                } else {
                                    setText(user.motto)
                                }
                            }
                        }
                    }
                }, {
                    // Failures are only logged, and only when they carry a message.
                    it.message?.apply { Log.e("LLPP", this) }
                })
        } else {
            // When logged out, the name, description and avatar switch to placeholders. Unlike the
            // branch above, this path uses view!! for the avatar and so expects the view to exist.
            view?.findViewById<TextView>(R.id.tv_user_name)?.apply {
                setText(getString(R.string.text_please_log_in))
            }
            Glide.with(view!!.findViewById<ImageView>(R.id.iv_header)).load(R.mipmap.mine_noheadericon).apply {
                into(view!!.findViewById<ImageView>(R.id.iv_header))
            }
            view?.findViewById<TextView>(R.id.tv_user_dec)?.apply {
                setText(getString(R.string.text_please_log_in_tip))
            }
        }
    }

    /**
     * Account deactivation routes here, and this simply reuses login().
     */
    private fun gotoRegister(){
        login()
    }

    //检查更新
    fun checkUpAppVersion() {
        // Fetches the latest version info on the io scheduler. Errors are dropped without effect.
        RetrofitUtil.obtainApi(ServiceApi::class.java).getApkVersion()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ value ->
                println("BUG 这个的值为-->>${value.data.android}")
                if (value.code == 0) {
                    // A needUpdate result of true shows both the dot and the update tip. A result
                    // of false or null hides both.
                    val boolean = UpdateUtil.needUpdate(
                        context,
                        value.data.android
                    )
                    if (boolean == true){
                        view?.findViewById<View>(R.id.tv_message_hit)?.visibility = View.VISIBLE
                        view?.findViewById<TextView>(R.id.tv_update_tip)?.visibility = View.VISIBLE
                    }else {
                        view?.findViewById<View>(R.id.tv_message_hit)?.visibility = View.GONE
                        view?.findViewById<TextView>(R.id.tv_update_tip)?.visibility = View.GONE
                    }
                }
            }, { error -> })
    }

    /**
     * Hide and show changes are only printed here; no data is reloaded.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        println("BUG 是否显示--${hidden}")
    }
}
