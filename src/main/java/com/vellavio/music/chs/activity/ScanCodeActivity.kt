/*
 * Scans a QR code from the camera or from a picked image, then acts on the decoded text. Text
 * starting with "bclogin-" sends a login request. Text containing "activity" or "coupons" is sent
 * to the server for a logged-in user. Anything else shows a message and resumes spotting. The
 * activity is the scanner view's delegate, so every decoded result arrives in onScanQRCodeSuccess.
 * The camera does not start in onCreate: onStart posts a delayed message that asks for camera
 * permission, and only a grant starts preview and spotting. onStop stops the camera, and onDestroy
 * tears down the view and drops pending messages.
 */
package com.vellavio.music.chs.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Vibrator
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.vellavio.music.R
import com.vellavio.music.chs.dialog.AuthorityDialog
import com.vellavio.music.login.LoginActivity
import com.vellavio.music.net.BaseResponse
import com.vellavio.music.net.NewBaseResponse
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.utils.JUtils
import com.vellavio.music.utils.ToastUtil
import com.bravitra.music.user.UserHelper
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import java.util.Locale

class ScanCodeActivity : Activity(), QRCodeView.Delegate {

    /**
     * Set in onCreate; every later use is a safe call.
     */
    private var mQRCodeView: QRCodeView? = null

    private val REQUEST_CODE = 100
    /**
     * Links the image picker, launched from handlePermission or onRequestPermissionsResult, to its
     * handling in onActivityResult.
     */
    private val REQUEST_CODE_GET_PIC_URI = 1234

    /**
     * Assigned in onCreate and used only to launch LoginActivity from the scan handler.
     */
    private lateinit var context:Context

    companion object {
        /**
         * Sent when the scanner reports it cannot open the camera; the grant is handled in
         * onRequestPermissionsResult.
         */
        private const val REQUEST_CODE_CAMERA: Int = 999
        private val TAG = ScanCodeActivity::class.java.simpleName
        fun start(context: Context) {
            context.startActivity(Intent(context, ScanCodeActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_code)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        initWindows()
        setStatusBarColor(resources.getColor(R.color.white));
        this.context = this
        // The view is looked up as a ZXingView and registering this activity as delegate routes
        // decode results and camera errors back here.
        mQRCodeView = findViewById<ZXingView>(R.id.zxingview)
        mQRCodeView?.setDelegate(this)
        // Stops and destroys the scanner before finishing; onStop and onDestroy then call the same
        // methods again on the way out.
        findViewById<ImageView>(R.id.rl_back).setOnClickListener {
            mQRCodeView?.stopCamera();
            mQRCodeView?.onDestroy();
            finish()
        }

        findViewById<ImageView>(R.id.iv_scan_photo).setOnClickListener {
            handlePermission()
        }

        Log.e(TAG, "扫码:01")
    }
    /**
     * The status bar colour set at the end of this method is overwritten right after by
     * setStatusBarColor with white in onCreate.
     */
    private fun initWindows() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.setStatusBarColor(resources.getColor(R.color.color_F5F6FA));
    }

    override fun onStart() {
        super.onStart()
        // Each onStart posts a new message, so every return to the screen repeats the permission
        // request and restarts the camera that onStop stopped.
        popupHandler!!.sendEmptyMessageDelayed(0, 1000)

        Log.e(TAG, "扫码:02")
    }

    /**
     * Only message code 0 is handled: it shows the camera explanation, requests the permission and
     * starts preview and spotting when granted.
     */
    @SuppressLint("HandlerLeak") private val popupHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 0) {
                AuthorityDialog.getInstance().showAuthorityToast(this@ScanCodeActivity, AuthorityDialog.ath_camera)
                RxPermissions(this@ScanCodeActivity).request(Manifest.permission.CAMERA).subscribe { aBoolean ->
                    AuthorityDialog.getInstance().dismissAuthority()
                    if (aBoolean) {
                        mQRCodeView?.startCamera() //启动摄像头
                        mQRCodeView?.startSpot() //开启识别
                    } else {
                        ToastUtil.showToast(this@ScanCodeActivity.getString(R.string.text_no_permission));
                    }
                }
            }
        }
    }

    /**
     * Both storage permissions must be granted, since the RxPermissions result is true only when
     * every requested permission is granted; then the system picker opens for any image type.
     */
    private fun handlePermission() {
        AuthorityDialog.getInstance().showAuthorityToast(this, AuthorityDialog.ath_storage)
        RxPermissions(this!!)
            .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe { aBoolean: Boolean ->
                AuthorityDialog.getInstance().dismissAuthority()
                if (aBoolean) {
                    val intent = Intent(Intent.ACTION_GET_CONTENT)
                    intent.type = "image/*"
                    this@ScanCodeActivity.startActivityForResult(intent, REQUEST_CODE_GET_PIC_URI)
                } else {
                    ToastUtil.showToast(resources.getString(R.string.text_no_permission))
                }
            }
    }

    /**
     * The camera is stopped before super.onStop so the preview is off before the activity leaves
     * the foreground.
     */
    override fun onStop() {
        mQRCodeView?.stopCamera() // 关闭摄像头预览，并且隐藏扫描框

        super.onStop()

        Log.e(TAG, "扫码:03")
    }

    override fun onDestroy() {
        mQRCodeView?.onDestroy() // 销毁二维码扫描控件
        // Drops a still-pending delayed message, so the permission request cannot run after the
        // activity is gone.
        popupHandler!!.removeCallbacksAndMessages(null)
        super.onDestroy()
        Log.e(TAG, "扫码:04")
    }

    /**
     * Gives a 100 ms vibration as feedback for every decoded result.
     */
    private fun vibrate() {
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(100)

        Log.e(TAG, "扫码:05")
    }

    /**
     * Spotting is stopped first so no second result arrives while this one is handled; each branch
     * that neither finishes nor leaves the screen restarts it. A "coupons" result keeps the text
     * after the last '?' plus five characters, e.g. "...coupons?uuid=AB12" becomes "AB12". If
     * there is no '?', index -1 plus 6 starts at index 5.
     */
    override fun onScanQRCodeSuccess(result: String) {
        Log.i(TAG, "result:" + result)

        println("BUG 这个的值委--${result}")
        vibrate()
        try {
            mQRCodeView?.stopSpot() // 停止识别
            // On the login path the camera is shut down and the view destroyed before the request,
            // so every outcome (code 0, other codes, or an error) ends by finishing the screen.
            if (!TextUtils.isEmpty(result) && result.startsWith("bclogin-")) {
                mQRCodeView?.stopCamera() // 关闭摄像头预览，并且隐藏扫描框
                mQRCodeView?.onDestroy() // 销毁二维码扫描控件
                RetrofitUtil.obtainApi(ServiceApi::class.java)
                        .qrLogin(result)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ mBaseResponse: BaseResponse<*> ->
                                if (mBaseResponse.code == 0) {
                                    ToastUtil.showToast(getString(R.string.toast_login_success))

                                    finish()
                                } else {
                                    ToastUtil.showToast(getString(R.string.toast_login_fail))
                                    finish()
                                }
                            },{ finish() })
            }else{
                // "activity" is tested before "coupons", so text containing both takes this
                // branch. A logged-out user is sent to login with spotting left stopped.
                if (result.contains("activity")) {
                    if (UserHelper.isLogin()) {
                        setVipActivity(result.substring(result.lastIndexOf('/')+1, result.length));
                    }else{
                        context.startActivity(Intent(context, LoginActivity::class.java))
                    }

                } else if(result.contains("coupons")){
                    if (UserHelper.isLogin()) {
                        setcCoupons(result.substring(result.lastIndexOf('?')+6, result.length));
                    }else{
                        context.startActivity(Intent(context, LoginActivity::class.java))
                    }
                }else{
                    // Text matching no known pattern restarts spotting so the user can scan again.
                    ToastUtil.showToast("登录失败，请重新扫码")
                    mQRCodeView?.startSpot() // 开始识别
                }
            }
        }catch (e:Exception){
            // Reached when a substring index falls outside the text or setting up a request
            // throws; scanning resumes.
            ToastUtil.showToast("登录失败，请重新扫码")
            mQRCodeView?.startSpot() // 开始识别

        }

        Log.e(TAG, "扫码:06")
    }

    /**
     * Asks for the camera permission directly; a grant restarts the camera in
     * onRequestPermissionsResult.
     */
    override fun onScanQRCodeOpenCameraError() {
        Log.e(TAG, "无相机权限,打开相机出错")
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CODE_CAMERA)

        Log.e(TAG, "扫码:07")
    }

    /**
     * Only the first grant result is checked for each request code.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.type = "image/*"
                this@ScanCodeActivity.startActivityForResult(intent, REQUEST_CODE_GET_PIC_URI)
            }
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mQRCodeView?.startCamera() //启动摄像头
                mQRCodeView?.startSpot() //开启识别
            }
        }
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {

    }

    /**
     * Only a successful pick from the image picker is handled. The path is decoded on a plain
     * thread because syncDecodeQRCode blocks. If no code is found, the screen closes. Otherwise
     * the scanner view decodes the path again, and that result reaches onScanQRCodeSuccess through
     * the delegate.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_GET_PIC_URI) {
            val uri = data!!.data
            val picturePath: String = JUtils.getPicturePathFromUri(this@ScanCodeActivity, uri)
            object : Thread() {
                override fun run() {
                    val result = QRCodeDecoder.syncDecodeQRCode(picturePath)
                    runOnUiThread {
                        if (TextUtils.isEmpty(result)) {
                            ToastUtil.showToast(getString(R.string.text_absent_code))
                            finish()
                        } else {
                            mQRCodeView?.decodeQRCode(picturePath)
                        }
                    }
                }
            }.start()
        }
    }

    /**
     * Does nothing, with no message and spotting still stopped, when there is no stored user or no
     * uuid. The server message is always shown. Code 0 marks the stored user as "vip" and saves
     * it. Any reply finishes the screen, while an error resumes spotting instead.
     */
    fun setVipActivity(activityId:String){
        val login = UserHelper.getUserinfo();
        if(login != null){
            var uuid: String? = login.uuid
            var map = HashMap<String, String>()
            if (uuid != null) {
                map.put("uuid", uuid)
                map.put("activity_uuid", activityId)
                RetrofitUtil.obtainApi(ServiceApi::class.java)
                    .getScanCode(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { mBaseResponse: BaseResponse<*> ->
                            ToastUtil.showToast(mBaseResponse.msg)
                            if (mBaseResponse.code == 0) {
                                login.level = "vip"
                                UserHelper.setUserInfo(login)
                            }
                            finish()
                        },
                        {
                            println("BUG 出现错误---$it")
                            ToastUtil.showToast("登录失败，请重新扫码")
                            mQRCodeView?.startSpot() // 开始识别
                        }
                    )
            }
        }
    }

    fun setStatusBarColor(color: Int) {
        window.statusBarColor = color
    }

    fun setcCoupons(uuid:String) {
        var map = HashMap<String, String>()
        map.put("uuid", uuid)
        // The default locale's language is a lowercase code such as "en" or "zh", sent with the
        // coupon id.
        val language = Locale.getDefault().language
        map.put("lang",language)
        // Any reply finishes the screen; an error shows a message and resumes spotting.
        RetrofitUtil.obtainApi(ServiceApi::class.java).NEW_SCAN(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe ( { mBaseResponse: NewBaseResponse ->
            ToastUtil.showToast(mBaseResponse.msg)
            finish()
        } ) { t: Throwable ->
            ToastUtil.showToast("登录失败，请重新扫码")
            mQRCodeView?.startSpot() // 开始识别

        }
    }
}
