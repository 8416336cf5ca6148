/*
 * Lets the user bind a device: on start it fetches the list of product models into deviceList, the
 * model row opens a dialog built from that list, and the add button posts the chosen model's uuid
 * with the typed name. A successful post stores the returned user and devices in UserHelper and
 * closes the screen. Both the dialog and the post read deviceList, so until getDevices succeeds
 * the dialog is empty and no uuid can be matched.
 */
package com.vellavio.music.home.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.vellavio.music.R
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.bean.ProductBean
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.ui.user.ListNoCancelDialog
import com.vellavio.music.ui.widgets.MyEditItemView
import com.vellavio.music.ui.widgets.MySettingItemView
import com.vellavio.music.user.UserHelper
import com.vellavio.music.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AddDevicesInfoActivity :BaseActivity() {


    /**
     * Replaced wholesale by a successful getDevices; it stays empty if that call fails or returns
     * a non-zero code.
     */
    var deviceList = ArrayList<ProductBean>()

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, AddDevicesInfoActivity::class.java)
            context.startActivity(intent)
        }
    }
    override fun layoutResId(): Int {
        return R.layout.activity_add_devices_layout
    }
    override fun loadData(isRestoreInstance: Boolean) {
    }

    override fun initDataAndEvent() {
        setStatusBarColor(resources.getColor(R.color.transparent))

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<MySettingItemView>(R.id.selecet_model).setOnClickListener { showDeviceDialog() }
        findViewById<TextView>(R.id.tv_add).setOnClickListener {
            postDevice()
        }
        getDevices()
    }

    private fun getDevices(){
        showLoading()
        RetrofitUtil.obtainApi(ServiceApi::class.java).getDevices()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                hideLoading()
               if (it.code == 0){
                   deviceList = it.data as ArrayList<ProductBean>
               } else {
                   ToastUtil.showToast(this@AddDevicesInfoActivity,"获取设备型号失败")
               }
            }, {
                hideLoading()
                ToastUtil.showToast(this@AddDevicesInfoActivity,"获取设备型号失败")
            })
    }
    private fun postDevice(){
        var  model = findViewById<MySettingItemView>(R.id.selecet_model).rightText.toString()
        // The row's right text is empty until a dialog item has been picked.
        if (TextUtils.isEmpty(model)){
            ToastUtil.showToast(this,"请选择设备型号")
            return
        }
        var maps = HashMap<String,String>()
        // If several products share the model, the last one's uuid wins; if none match, the
        // request goes out without a uuid key.
        deviceList.forEach {
            if (model == it.model){
                maps.put("uuid",it.uuid)
            }
        }

        // The name is sent as typed, with no empty check.
        maps.put("name",findViewById<MyEditItemView>(R.id.device_name).editStr)

        showLoading()
        RetrofitUtil.obtainApi(ServiceApi::class.java).postDevices(maps)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                hideLoading()
                // On a non-zero code the loading view is hidden but the screen stays open with no
                // message; a network error does the same.
                if (it.code == 0){
                    UserHelper.setUserInfo(it.data.user)
                    UserHelper.setUserDevices(it.data.devices)
                    finish()
                }
            }, {
                hideLoading()
            })

    }

    private fun showDeviceDialog(){

        var dialogmodel = ArrayList<String>()
        deviceList.forEach {
            dialogmodel.add(it.model)
        }
        var tBuilder = ListNoCancelDialog.Builder(this,dialogmodel,0)
        tBuilder.SetOnItemClickLister(object : ListNoCancelDialog.Builder.OnItemClickLister{
            override fun onItemClick(dialog: Dialog, v: View?, position: Int) {
                // position indexes deviceList directly because dialogmodel was built from it in
                // the same order.
                findViewById<MySettingItemView>(R.id.selecet_model).setRightText(deviceList.get(position).model)
                dialog.dismiss()
            }

            override fun onItemLongClick(dialog: Dialog?, v: View?, position: Int) {
            }

        })
        var tDialog = tBuilder.create()
        tDialog.show()
    }

    override fun isShowMusicMenu(): Boolean {
        return false
    }

    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }

}
