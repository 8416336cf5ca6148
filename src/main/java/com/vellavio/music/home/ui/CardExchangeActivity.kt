/*
 * Shows one coupon's details, lets the user pick a store for it, and redeems the coupon at that
 * store. initDataAndEvent reads the coupon uuid from the launching intent, starts getCouponDetail
 * and wires the click handlers. The detail response fills the texts and storeList, and preselects
 * the first store. The store row opens CardStoreAdress with storeList, and onActivityResult takes
 * back the chosen store. Confirming the exchange dialog calls userCoupon, which posts REFRESH on
 * EventBus and finishes on success.
 */
package com.vellavio.music.home.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import com.vellavio.music.R
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.home.bean.Store
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.utils.DialogUtils
import com.vellavio.music.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_card_exchange.*
import org.greenrobot.eventbus.EventBus

class CardExchangeActivity:BaseActivity(), View.OnClickListener {
    /**
     * Coupon uuid from the "uuid" extra, sent again as "uuid" when redeeming.
     */
    var uuid:String?=null
    /**
     * Store to redeem at, sent as "storeId" (empty string when null); set to the first store on
     * load and replaced by the picker's result.
     */
    var storeId:String?=null
    /**
     * Passed to the picker as the "list" extra; each store's select flag marks the current choice
     * so the picker can show it.
     */
    var storeList:ArrayList<Store>?= ArrayList()

    override fun layoutResId(): Int {
        return R.layout.activity_card_exchange
    }

    override fun loadData(isRestoreInstance: Boolean) {
    }

    override fun initDataAndEvent() {
        setStatusBarColor(resources.getColor(R.color.transparent))
        uuid=intent?.getStringExtra("uuid")
        // A missing extra becomes an empty string, so the request is still sent.
        getCouponDetail(uuid?:"")
        iv_back.setOnClickListener(this)
        tv_soon_exchange.setOnClickListener(this)
        tv_store_adress.setOnClickListener(this)
    }

    fun getCouponDetail(uuid:String){
        showLoading()
        RetrofitUtil.obtainApi(ServiceApi::class.java).getCouponDetail(uuid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                hideLoading()
                // Only errcode 0 fills the screen; any other response just hides the loading
                // indicator.
                if (it.errcode==0){
                    val data=it.data
                    tv_title.text=data.name
                    tv_validity_time.text=String.format(getString(R.string.text_validity_time),data.expireAt)
                    tv_tip.text=data.desc
                    // Cleared before refilling so a repeated load does not duplicate stores.
                    storeList?.clear()
                    val list=it.data.storeList?: ArrayList()
                    // With no stores, storeId keeps its previous value (null on first load) and
                    // the address text is left unchanged.
                    if (list.size>0){
                        storeList?.addAll(list)
                        // The first store becomes the default: for stores [A, B], A is marked
                        // selected and storeId becomes A's uuid.
                        storeList?.get(0)?.select=true
                        storeId=storeList?.get(0)?.uuid
                        tv_store_adress.text=String.format(mContext.getString(R.string.text_store_adress_name),storeList?.get(0)?.name)
                    }
                }
            }, Consumer { hideLoading() })
    }

    /**
     * Success here is read from the response's code field, not errcode as in getCouponDetail.
     */
    fun userCoupon(){
        val map=HashMap<String,String>()
        map["storeId"]=storeId?:""
        map["uuid"]=uuid?:""
        RetrofitUtil.obtainApi(ServiceApi::class.java).userCoupon(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                if (it.code==0){
                    ToastUtil.showToast(applicationContext,getString(R.string.text_exchange_success))
                    EventBus.getDefault().post(REFRESH)
                    finish()
                }else{
                    ToastUtil.showToast(applicationContext,it.msg)
                }
            }, Consumer { ToastUtil.showToast(applicationContext,it.message?:it.toString()) })
    }

    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }

    override fun isShowMusicMenu(): Boolean {
        return false
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.iv_back->finish()
            // Redemption runs only from the dialog's confirm button; dismissing does nothing.
            R.id.tv_soon_exchange->
                DialogUtils.showExchangeDialog(this, getString(R.string.text_cancel),
                    getString(R.string.text_sure),object :DialogUtils.OnDialogButtonClick{
                        override fun onConfirmButtonClick() {
                            userCoupon()
                        }
                        override fun onDissmissButtonClick() {
                        }
                    })
            R.id.tv_store_adress->{
                val intent=Intent(this,CardStoreAdress::class.java)
                intent.putParcelableArrayListExtra("list",storeList)
                // Request code 100 is what onActivityResult checks for.
                startActivityForResult(intent,100)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick (back pressed) keeps the previous store.
        if (requestCode==100&&resultCode== Activity.RESULT_OK){
            storeId=data?.getStringExtra("storeId")
            val name=data?.getStringExtra("storeName")
            tv_store_adress.text=String.format(mContext.getString(R.string.text_store_adress_name),name)
            // All flags are cleared, then only the store whose uuid matches is marked, so the
            // picker shows one tick next time; if none matches, no store is marked.
            storeList?.forEach { it.select=false }
            storeList?.find { it.uuid==storeId }?.select=true
        }
    }
}
