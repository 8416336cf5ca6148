/*
 * Shows the details of one bound device and lets the user delete it. The static start method
 * stores the device in the companion's mDevices before launching, and initDataAndEvent reads the
 * name, product fields and API list from it. The activity therefore depends on start having run
 * earlier in the same process. Deleting goes through a confirmation dialog and a server call, and
 * on success the stored device list is replaced. After the views are set up, the screen also
 * requests two Bluetooth permissions and, if they are granted, reads the adapter's bonded devices.
 */
package com.vellavio.music.ui

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellavio.music.R
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.bean.DevicesBean
import com.vellavio.music.bean.UserInfoBean
import com.vellavio.music.net.BaseResponse
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.ui.adapter.DevicesInfoApiAdapter
import com.vellavio.music.user.UserHelper
import com.vellavio.music.utils.ToastUtil
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class DevicesInfoActivity : BaseActivity() {
    companion object {
        /**
         * The device is passed through the companion instead of intent extras. Reading it before
         * any assignment throws UninitializedPropertyAccessException.
         */
        lateinit var mDevices:DevicesBean
        @JvmStatic
        fun start(context: Context, devices: DevicesBean){
            val intent = Intent(context,DevicesInfoActivity::class.java)
            // Assigned before startActivity so the value is in place when initDataAndEvent runs on
            // the new activity.
            mDevices = devices
            context.startActivity(intent)
        }
    }
    override fun layoutResId(): Int {
        return R.layout.activity_devices_info;
    }
    override fun initDataAndEvent() {
        setStatusBarColor(resources.getColor(R.color.transparent))
         findViewById<ImageView>(R.id.iv_back).setOnClickListener{
             finish()
         }

        findViewById<TextView>(R.id.device_name).text = mDevices.name
        findViewById<TextView>(R.id.device_model).text = mDevices.product.model
        findViewById<TextView>(R.id.device_version).text = mDevices.product.version
        findViewById<TextView>(R.id.device_format).text = mDevices.product.formats
        findViewById<TextView>(R.id.del_device).setOnClickListener{
            // The positive button starts the deletion and then dismisses the dialog, while the
            // negative button only dismisses it. The dialog argument is force-unwrapped, so a null
            // would throw.
            AlertDialog.Builder(this).setMessage("您确定删除设备么").setPositiveButton("确定",object: DialogInterface.OnClickListener{
                override fun onClick(di: DialogInterface?, i: Int) {
                    delDevice()
                    di!!.dismiss();
                }
            }).setNegativeButton("取消",object : DialogInterface.OnClickListener{
                override fun onClick(di: DialogInterface?, i: Int) {
                    di!!.dismiss();
                }

            }).create().show()
        }
        // The API list is filled once from product.api_list with setNewData and is not refreshed
        // again on this screen.
        findViewById<RecyclerView>(R.id.apiList).layoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        val devicesInfoApiAdapter = DevicesInfoApiAdapter()
        findViewById<RecyclerView>(R.id.apiList).adapter = devicesInfoApiAdapter
        devicesInfoApiAdapter.setNewData(mDevices.product.api_list)
        // This runs last, after every view is bound, so a denied permission only adds a toast and
        // does not affect the details shown.
        initLanYaPermission()
    }

    @SuppressLint("CheckResult")
    fun delDevice(){
        val msg  = getString(R.string.text_sumbit_load)
        showLoading(msg)
        // The server identifies the device to remove by its uuid alone.
        val serviceApi = RetrofitUtil.obtainApi(ServiceApi::class.java)
        val uuid = mDevices.uuid
        // The work runs on the IO scheduler and both consumers run on the main thread, where
        // hideLoading, the toast and finish are called. The returned Disposable is dropped, hence
        // the CheckResult suppression.
        serviceApi.delDevices(uuid).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<BaseResponse<UserInfoBean>>{
                    override fun accept(response: BaseResponse<UserInfoBean>?) {
                         hideLoading()
                        // Only code 0 changes anything. Then the stored device list is replaced
                        // with the list the server returns, and the screen closes. Other codes and
                        // errors hide the loading indicator, show a toast and leave the screen open.
                        if(response!!.code == 0){
                            UserHelper.setUserDevices(response!!.data.devices)
                            finish()
                        } else {
                            ToastUtil.showToast(this@DevicesInfoActivity, "删除设备失败")
                        }
                    }

                },object : Consumer<Throwable>{
                    // Errors show the same failure toast as non-zero codes, and the screen stays
                    // open.
                    override fun accept(e: Throwable?) {
                        hideLoading()
                        ToastUtil.showToast(this@DevicesInfoActivity, "删除设备失败")
                    }

                })

    }
    override fun isShowMusicMenu(): Boolean {
        return false
    }
    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }
    override fun loadData(isRestoreInstance: Boolean) {
    }

    @SuppressLint("CheckResult")
    private fun initLanYaPermission(){
        val rxPermissions  = RxPermissions(this)
        // request emits a single Boolean, which is true only if both BLUETOOTH and BLUETOOTH_ADMIN
        // are granted.
        rxPermissions.request(android.Manifest.permission.BLUETOOTH,android.Manifest.permission.BLUETOOTH_ADMIN).subscribe { isok ->
            if(isok){
                getConnectBt();
            }else{
                ToastUtil.showToast(this,getString(R.string.text_missing_bluetooth_permissions))
            }
        }
    }

    private fun getConnectBt(){
        // getDefaultAdapter returns null on hardware without Bluetooth, and in that case the
        // method returns without doing anything.
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter() ?: return
        val  bluetoothDeviceList =  bluetoothAdapter.bondedDevices;
        // Bonded devices are enumerated but not used yet
        if (bluetoothDeviceList.size > 0) {
            for (device in bluetoothDeviceList) {
            }
        }


    }
}
