/*
 * Runs a QR-code scanner screen: the camera view reports each decoded string to
 * onScanQRCodeSuccess, which stops spotting and routes the text by its content to a login request,
 * a VIP activity request or a coupon request. Camera permission is asked for one second after
 * every onStart through popupHandler. The camera is stopped in onStop and the view released in
 * onDestroy. A gallery button requests storage access, lets the user pick an image and decodes it
 * off the main thread, and a found code returns through the same delegate. Network calls run on
 * the io scheduler and deliver on the main thread.
 */
package com.vellavio.music.qrcode

import android.Manifest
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
import android.widget.Toast

import androidx.core.app.ActivityCompat

import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder
import cn.bingoogolapple.qrcode.zxing.ZXingView

import com.vellavio.medialibrary.constants.PreferencesConstants
import com.vellavio.music.R
import com.vellavio.music.login.LoginActivity
import com.vellavio.music.net.BaseResponse
import com.vellavio.music.net.NewBaseResponse
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.user.UserHelper
import com.vellavio.music.utils.JUtils
import com.vellavio.music.utils.ToastUtil
import com.vellavio.music.utils.VoiceWakeuperUtils
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.HashMap
import java.util.Locale

class ScanCodeActivity : Activity(), QRCodeView.Delegate {

    /**
     * Nullable and typed as the base QRCodeView; it is set once in onCreate, so every later use
     * goes through a null check or a ?. call.
     */
    private var mQRCodeView: QRCodeView? = null
    /**
     * Request code for the ActivityCompat camera request made in onScanQRCodeOpenCameraError;
     * onRequestPermissionsResult matches on it.
     */
    private val REQUEST_CODE_CAMERA = 999

    private val REQUEST_CODE = 100
    /**
     * Tags the image-picker launch so onActivityResult can tell its result apart.
     */
    private val REQUEST_CODE_GET_PIC_URI = 1234

    /**
     * Holds this activity; the toast and Intent calls inside the Rx callbacks use it.
     */
    private var context: Context? = null

    companion object {
        private val TAG = ScanCodeActivity::class.java.simpleName
        /**
         * Starts the screen with a plain Intent and no extra flags or data.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, ScanCodeActivity::class.java))
        }
    }

    // Asks for the camera permission and starts scanning once it is granted
    private val popupHandler: Handler = object : Handler() {
        // Only message 0 is handled; onStart posts it with a one-second delay, so each return to
        // the foreground re-requests the camera and restarts the preview that onStop stopped.
        override fun handleMessage(msgs: Message) {
            if (msgs.what == 0) {
                VoiceWakeuperUtils.getInstance().showAuthorityToast(this@ScanCodeActivity, PreferencesConstants.ath_camera)
                val rxPermissions = RxPermissions(this@ScanCodeActivity)
                rxPermissions.request(Manifest.permission.CAMERA).subscribe(object : Consumer<Boolean> {
                    override fun accept(t: Boolean?) {
                        VoiceWakeuperUtils.getInstance().dimissAuthority()
                        // RxPermissions emits true only when every requested permission is
                        // granted; the toast shown before the request is dismissed in both cases.
                        if (t!!) {
                            if (null != mQRCodeView) {
                                mQRCodeView!!.startCamera()
                            }
                            if (null != mQRCodeView) {
                                mQRCodeView!!.startSpot()
                            }
                        } else {
                            ToastUtil.showToast(applicationContext, getString(R.string.text_no_permission))
                        }
                    }
                })
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_scan_code)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        // initWindows sets the bar color to color_F5F6FA, and the next line replaces it with
        // white, so white is what remains.
        initWindows()
        setStatusBarColor(resources.getColor(R.color.white))

        context = this
        // The cast throws if the layout's zxingview is not a ZXingView; the delegate set next is
        // how decode results come back to this class.
        mQRCodeView = findViewById<View>(R.id.zxingview) as ZXingView
        mQRCodeView?.setDelegate(this)
        // Back stops and releases the view before finish(); onStop and onDestroy will call
        // stopCamera and onDestroy on the same view again.
        findViewById<ImageView>(R.id.rl_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (null != mQRCodeView) {
                    mQRCodeView!!.stopCamera()
                }
                if (null != mQRCodeView) {
                    mQRCodeView!!.onDestroy()
                }
                finish()
            }
        })
        findViewById<ImageView>(R.id.iv_scan_photo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                handlePermission()
            }
        })

        Log.e(TAG, "扫码:01")
    }

    private fun initWindows() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // LIGHT_STATUS_BAR asks for dark status-bar icons, so they stay readable on the light
        // colors set here and in onCreate.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.statusBarColor = resources.getColor(R.color.color_F5F6FA)
    }

    override fun onStart() {
        super.onStart()
        // The pending message is removed in onDestroy, so it cannot fire after the activity is
        // destroyed.
        popupHandler.sendEmptyMessageDelayed(0, 1000)
        Log.e(TAG, "扫码:02")
    }


    private fun handlePermission() {
        VoiceWakeuperUtils.getInstance().showAuthorityToast(this@ScanCodeActivity, PreferencesConstants.ath_storage)
        val rxPermissions = RxPermissions(this@ScanCodeActivity)
        // Both storage permissions must be granted before the picker opens; a denial only shows a
        // toast and leaves scanning as it was.
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(object : io.reactivex.functions.Consumer<Boolean> {
            override fun accept(t: Boolean?) {
                VoiceWakeuperUtils.getInstance().dimissAuthority()
                if (t!!) {
                    val intent = Intent(Intent.ACTION_GET_CONTENT)
                    intent.setType("image/*")
                    startActivityForResult(intent, REQUEST_CODE_GET_PIC_URI)
                } else {
                    ToastUtil.showToast(applicationContext, getString(R.string.text_no_permission))
                }
            }
        })
    }


    override fun onStop() {
        // Only the camera is stopped here; the view itself is released in onDestroy.
        if (null != mQRCodeView) {
            mQRCodeView!!.stopCamera();
        }
        super.onStop()
        Log.e(TAG, "扫码:03")
    }

    override fun onDestroy() {
        if (null != mQRCodeView) {
            mQRCodeView!!.onDestroy();
        }
        // Drops a camera-request message that onStart posted but that has not fired yet.
        popupHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
        Log.e(TAG, "扫码:04")
    }

    private fun vibrate() {
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        // A single 100 ms pulse, fired for every decoded result before the result is examined.
        vibrator.vibrate(100)
        Log.e(TAG, "扫码:05")
    }


    override fun onScanQRCodeSuccess(result: String) {
        Log.i(TAG, "result:$result")
        println("BUG 这个的值委--" + result)
        vibrate()
        try {
            // Spotting stops first so no further decode fires while this result is handled; only
            // the unrecognised branch and the catch below restart it.
            mQRCodeView?.stopSpot()
            // Order matters: a string starting with bclogin- is treated as a login even if it also
            // contains activity or coupons, and activity is tested before coupons.
            if (!TextUtils.isEmpty(result) && result.startsWith("bclogin-")) {
                // The camera and view are released up front because every outcome of the login
                // request, whether a reply or an error, ends in finish().
                if (null != mQRCodeView) mQRCodeView!!.stopCamera()
                if (null != mQRCodeView) mQRCodeView!!.onDestroy()
                RetrofitUtil.obtainApi(ServiceApi::class.java)
                        .qrLogin(result)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<BaseResponse<Any>> {
                            override fun accept(response: BaseResponse<Any>) {
                                // Code 0 and any other code differ only in the toast text; both
                                // close the screen.
                                if (response.code == 0) {
                                    ToastUtil.showToast(this@ScanCodeActivity, "登录成功")
                                    finish()
                                } else {
                                    ToastUtil.showToast(this@ScanCodeActivity, "登录失败")
                                    finish()
                                }
                            }
                        }, object : Consumer<Throwable> {
                            override fun accept(throwable: Throwable) {
                                finish()
                            }
                        })
            } else if (result.contains("activity")) {
                if (UserHelper.isLogin()) {
                    // Takes the text after the last '/': for "x/activity/77" the last '/' is at
                    // 10, so the id is "77". With no '/' the index becomes 0 and the whole string
                    // is used.
                    val index = result.lastIndexOf('/') + 1
                    val activityId = result.substring(index, result.length)
                    setVipActivity(activityId)
                } else {
                    // When not logged in, the login screen opens on top and no request is sent for
                    // this code.
                    val intent = Intent(context, LoginActivity::class.java)
                    startActivity(intent)
                }
            } else if (result.contains("coupons")) {
                if (UserHelper.isLogin()) {
                    // Skips the '?' and the five characters after it: for "coupons?abcde12" the
                    // '?' is at 7, so the id starts at 13 and is "12". With no '?' the start is 5.
                    // If fewer than five characters follow the '?', substring throws and the catch
                    // below resumes spotting.
                    val index = result.lastIndexOf('?') + 6
                    val activityId = result.substring(index, result.length)
                    setcCoupons(activityId)
                } else {
                    val intent = Intent(context, LoginActivity::class.java)
                    startActivity(intent)
                }

            } else {
                Toast.makeText(this, "登录失败，请重新扫码", Toast.LENGTH_SHORT).show()
                mQRCodeView?.startSpot()
            }
        } catch (e: Exception) {
            Log.e(TAG, "扫码结果处理出错", e)
            Toast.makeText(this, "登录失败，请重新扫码", Toast.LENGTH_SHORT).show()
            mQRCodeView?.startSpot()
        }

        Log.e(TAG, "扫码:06")
    }

    /**
     * Brightness changes are ignored.
     */
    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {

    }

    override fun onScanQRCodeOpenCameraError() {
        Log.e(TAG, "无相机权限,打开相机出错")
        // Asks through the platform dialog rather than RxPermissions; the answer arrives in
        // onRequestPermissionsResult under REQUEST_CODE_CAMERA.
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CODE_CAMERA);
        Log.e(TAG, "扫码:07")
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only results for REQUEST_CODE open the picker; a granted REQUEST_CODE_CAMERA restarts
        // the camera; other request codes are left to super.
        if (requestCode == REQUEST_CODE
                && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.setType("image/*")
            startActivityForResult(intent, REQUEST_CODE_GET_PIC_URI)
        }
        if (requestCode == REQUEST_CODE_CAMERA
                && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mQRCodeView?.startCamera()
            mQRCodeView?.startSpot()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed pick returns early, so data is only dereferenced on RESULT_OK.
        if (resultCode != RESULT_OK) return
        if (requestCode == REQUEST_CODE_GET_PIC_URI) {
            val uri = data!!.data
            // Resolves the content URI to a file path, which is what both decoder calls below
            // take.
            val picturePathFromUri = JUtils.getPicturePathFromUri(this, uri)
            Thread(object : Runnable {
                override fun run() {
                    // Synchronous decode of the image file on a new thread, which keeps it off the
                    // main thread; its result only decides whether any code is present.
                    val s = QRCodeDecoder.syncDecodeQRCode(picturePathFromUri)
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            // If no code is found, the screen closes. Otherwise the path goes to
                            // the view's own decode, which reports through the delegate to
                            // onScanQRCodeSuccess, so a picked image follows the same routing as a
                            // camera scan.
                            if (TextUtils.isEmpty(s)) {
                                ToastUtil.showToast(applicationContext, getString(R.string.text_absent_code))
                                finish()
                            } else {
                                mQRCodeView?.decodeQRCode(picturePathFromUri)
                            }
                        }
                    })
                }
            }).start()
        }
    }

    fun setVipActivity(activityId: String) {
        val userinfo = UserHelper.getUserinfo()
        // If no user info or no uuid is stored, nothing is sent and the screen stays as it is.
        if (userinfo != null) {
            val uuid = userinfo.uuid;
            if (uuid != null) {
                val map = HashMap<String, String>()
                map["uuid"] = uuid
                map["activity_uuid"] = activityId
                RetrofitUtil.obtainApi(ServiceApi::class.java)
                        .getScanCode(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<BaseResponse<Any>> {
                            override fun accept(response: BaseResponse<Any>) {
                                // The server message is shown for any reply. Only code 0 upgrades
                                // the cached user to level vip and saves it, and every reply
                                // closes the screen.
                                Toast.makeText(context, response.msg, Toast.LENGTH_SHORT).show()
                                if (response.code == 0) {
                                    userinfo.level = "vip"
                                    UserHelper.setUserInfo(userinfo)
                                }
                                finish()
                            }
                        }, object : Consumer<Throwable> {
                            // A network error keeps the screen open and resumes spotting so
                            // another code can be scanned.
                            override fun accept(throwable: Throwable?) {
                                println("BUG 出现错误---" + throwable)
                                Toast.makeText(context, "登录失败，请重新扫码", Toast.LENGTH_SHORT).show()
                                mQRCodeView?.startSpot()
                            }
                        })
            }
        }
    }


    /**
     * Sets only the color; the status-bar flags come from initWindows.
     */
    fun setStatusBarColor(statusColor: Int) {
        val window = window
        window.statusBarColor = statusColor
    }

    fun setcCoupons(uuid: String) {
        val map = HashMap<String, String>()
        map["uuid"] = uuid
        // The ISO language code of the device's default locale, such as "en", sent as lang.
        val language = Locale.getDefault().language
        map["lang"] = language

        RetrofitUtil.obtainApi(ServiceApi::class.java)
                .NEW_SCAN(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<NewBaseResponse<Any>> {
                    override fun accept(response: NewBaseResponse<Any>) {
                        // Unlike setVipActivity, the response code is not checked: the message is
                        // shown and the screen closes for any reply.
                        Toast.makeText(context, response.msg, Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }, object : Consumer<Throwable> {
                    // Handles errors the same way as setVipActivity: a toast, the screen stays
                    // open, and spotting resumes.
                    override fun accept(throwable: Throwable?) {
                        println("BUG 出现错误---" + throwable)
                        Toast.makeText(context, "登录失败，请重新扫码", Toast.LENGTH_SHORT).show()
                        mQRCodeView?.startSpot()
                    }
                })
    }

}
