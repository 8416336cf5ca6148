/*
 * Runs the purchase screen: it shows the price and caption passed to start, asks the server for an
 * order when the pay button is tapped, and hands the returned payment string to the Alipay SDK on
 * a worker thread. Whether the server call is byVip or bySong depends on the isVip flag. The SDK
 * result goes through the companion mHandler, which posts a WXPayEvent on EventBus. The activity
 * receives that event in onEvent while it is registered, between initDataAndEvent and onDestroy.
 * Screen state lives in companion fields that initDataAndEvent fills from the intent, so they hold
 * the values of the most recently opened screen.
 */
package com.vellavio.music.pay

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import com.alipay.sdk.app.PayTask
import com.vellavio.music.R
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.bean.ByVipResponse
import com.vellavio.music.net.BaseResponse
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.pay.bean.PayResult
import com.vellavio.music.pay.bean.PayStatus
import com.vellavio.music.pay.bean.WXPayEvent
import com.vellavio.music.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PayActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context, price: String, packageid: String, hold_text: String, isVip: Boolean) {
            // The extras use the same keys that initDataAndEvent reads back, so renaming a key
            // here needs the same change there.
            val intent:Intent = Intent(context, PayActivity::class.java)
                .putExtra(PRICE_KEY, price)
                .putExtra(PACKAGEID_KEY, packageid)
                .putExtra(HOLD_TEXT_KEY, hold_text)
                .putExtra(IS_VIP, isVip)

            context.startActivity(intent)
        }

        private const val PRICE_KEY = "price"
        private const val PACKAGEID_KEY = "packageid"
        private const val HOLD_TEXT_KEY = "hold_text"
        private const val IS_VIP = "isvip"
        /**
         * These are companion fields, so every PayActivity instance reads and overwrites the same
         * values.
         */
        private var mPrice: String? = null
        private var mHoldText: String? = null
        var mPackageid: String? = null
        var mIsvip: Boolean? = false
        /**
         * This is sent as payment_channel and is also compared with PAY_ALI in toPay, where any
         * other value gives the error toast instead of starting a payment.
         */
        var payType: String = "alipay"
        private const val PAY_ALI = "alipay"


        /**
         * The payment runnable tags its message with this value, and mHandler acts only on
         * messages that carry it.
         */
        private val ALI_PAY_CODE = 200
        /**
         * A Handler built without arguments binds to the Looper of the thread that first
         * initializes the companion, so handleMessage runs on that thread.
         */
        private val mHandler: Handler = object : Handler() {
            override fun handleMessage(msg: Message) {


                when (msg.what) {
                    ALI_PAY_CODE -> {

                        // msg.obj holds the map that payV2 returned, set by the runnable in toPay.
                        val payResult = PayResult(msg.obj as Map<String?, String?>)
                        /**
                         * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                         */
                        val resultInfo: String = payResult.result// 同步返回需要验证的信息
                        val resultStatus: String = payResult.resultStatus
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {

                            Log.e("LLPP"," 支付成功："+ resultStatus)
                            // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                            EventBus.getDefault().post(
                                WXPayEvent(PayStatus(true, mIsvip == true))
                            )
                        } else {
                            Log.e("LLPP"," 支付失败："+ resultStatus)
                            // A failed or cancelled payment posts a status without the VIP
                            // argument.
                            EventBus.getDefault().post(
                               WXPayEvent(PayStatus(false))
                            )

                        }
                    }

                    else ->{

                        Log.e("LLPP"," 支付其他非："+ ALI_PAY_CODE)

                    }
                }
            }
        }


    }



    override fun layoutResId(): Int = R.layout.pay_activity
    override fun isShowMusicMarginBottom(): Boolean  = false
    override fun isShowMusicMenu(): Boolean = false
    override fun loadData(isRestoreInstance: Boolean) {

    }
    override fun initDataAndEvent() {
        EventBus.getDefault().register(this)
        setStatusBarColor(resources.getColor(R.color.transparent))
        mPrice = intent.getStringExtra(PRICE_KEY)
        mPackageid = intent.getStringExtra(PACKAGEID_KEY)
        mHoldText = intent.getStringExtra(HOLD_TEXT_KEY)
        mIsvip = intent.getBooleanExtra(IS_VIP, false)


        findViewById<TextView>(R.id.price).setText(mPrice)
        findViewById<TextView>(R.id.hold_text).setText(mHoldText)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        // The loading dialog opens before the request, and both the success and error callbacks
        // close it.
        findViewById<TextView>(R.id.to_pay).setOnClickListener { showLoading( getString(R.string.text_sumbit_load) )
            if (mIsvip ==  true){
                RetrofitUtil.obtainApi<ServiceApi>(ServiceApi::class.java).byVip(  hashMapOf<String,String>().apply {
                    // If no package id was passed, the key is left out and only payment_channel is
                    // sent.
                    mPackageid?.let { put("packageid", it) }
                    put("payment_channel", payType)
                } )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ it: BaseResponse<ByVipResponse> ->
                        hideLoading()
                        // A response code of 0 starts the payment. Code 3001 shows a toast, and
                        // any other code only closes the dialog.
                        if (it.code == 0){
                         toPay(it.data, payType)

                            println("data.payment====>--------->" + payType + "============>" + it.data.payment )
                        }else if (it.code == 3001){
                            ToastUtil.showToast(this@PayActivity, "网关调用失败")
                        }
                    }, {
                        hideLoading()
                        // A network or parsing error closes the screen instead of leaving it open.
                        finish()
                    })


            }else {
                RetrofitUtil.obtainApi<ServiceApi>(ServiceApi::class.java).bySong( hashMapOf<String,String>().apply {
                    // The song purchase sends the same id, but under the key uuid instead of
                    // packageid.
                    mPackageid?.let { put("uuid", it) }
                    put("payment_channel", payType)
                } )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ it: BaseResponse<ByVipResponse> ->
                        hideLoading()
                        if (it.code == 0){
                            toPay(it.data, payType)
                        }else if (it.code == 3001){
                            ToastUtil.showToast(this@PayActivity, "网关调用失败")
                        }
                    }, {
                        hideLoading()
                        finish()
                    })
            }


        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * 支付
     *
     * @param data 订单信息
     */
    internal fun toPay(data: ByVipResponse, payType: String) {

            // Payment starts only for the Alipay channel with a non-empty payment string; an empty
            // string gives the same toast as a wrong channel.
            if (PAY_ALI == payType && data.payment.length > 0) {

                val payRunnable = Runnable {
                    val alipay = PayTask(this@PayActivity)
                    // The result is not used on this worker thread; it is passed to mHandler so
                    // the status is handled off the worker thread.
                    val result = alipay.payV2(data.payment, true)
                    Log.i("msp", result.toString())

                    val msg = Message()
                    msg.what = ALI_PAY_CODE
                    msg.obj = result
                    mHandler.sendMessage(msg)
                }


                // 必须异步调用
                val payThread = Thread(payRunnable)
                payThread.start()
            } else {
                ToastUtil.showToast(this@PayActivity, "支付类型出错")
            }



    }

    /*
     * URL解码
     * */
    fun toURLDecoder(paramString: String?): String {
        // Null and empty input both return an empty string without decoding.
        if (paramString == null || paramString == "") {
            return ""
        }
        try {
            val str = paramString.toByteArray()
            // The bytes are decoded as UTF-8, so "a%20b+c" becomes "a b c". An
            // UnsupportedEncodingException falls through to the empty result.
            return URLDecoder.decode(String(str), "UTF-8")
        } catch (localException: UnsupportedEncodingException) {
            localException.printStackTrace()
        }
        return ""
    }


    /**
     * The event arrives on the main thread. On success the screen closes; on failure it stays open
     * so the button can be tapped again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: WXPayEvent) {
        if (event.status.success) {
            ToastUtil.showToast(this@PayActivity, "支付成功")
            finish()
        } else {
            ToastUtil.showToast(this@PayActivity, "支付失败")
        }
    }

}
