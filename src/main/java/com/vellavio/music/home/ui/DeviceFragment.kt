/*
 * Shows the user's DSP devices as a two-column grid filtered by a horizontal row of category tabs,
 * and lets the user open, download, add and remove devices. getViewInfo starts each refresh: for
 * logged-in users it fetches the server list and passes it to setMerge, which merges it into the
 * lists saved in UserHelper. getCurrentIdData then reloads nameList and mdeviceAllList from those
 * stores, puts the shared "common" tab first, fills mdeviceTypeList for the selected tab and
 * pushes both lists into the adapters. Download progress, download results and delayed refreshes
 * reach the UI as numbered messages to mHandler. initDataAndEventLazy attaches listeners to
 * adapters that initDataAndEvent creates, and the EventBus registration made there is undone in
 * onDestroyView.
 */
package com.vellavio.music.home.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellavio.medialibrary.constants.PreferencesConstants
import com.vellavio.music.R
import com.vellavio.music.base.BaseFragment
import com.vellavio.music.base.application.HPApplication
import com.vellavio.music.chs.common.AddCommon
import com.vellavio.music.chs.common.CommonDefine
import com.vellavio.music.utils.DownloadUtil
import com.vellavio.music.utils.NetWork
import com.vellavio.music.utils.NoDoubleClickUtils
import com.vellavio.music.chs.activity.AddDSPDeviceActivity
import com.vellavio.music.chs.activity.TypeActivity
import com.vellavio.music.chs.adpter.DSPDeviceAdpter
import com.vellavio.music.chs.adpter.TitleAdapter
import com.vellavio.music.chs.bean.DevicepageBean
import com.vellavio.music.chs.bean.TopadBean
import com.vellavio.music.utils.Tool
import com.vellavio.music.chs.tool.CenterLayoutManager
import com.vellavio.music.view.MHS_Music_SeekBar
import com.vellavio.music.chs.tool.SortByLengthComparator
import com.vellavio.music.chs.tool.SpaceItemDecoration
import com.vellavio.music.net.BaseResponse
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.onekeylogin.OneKeyLoginActivity
import com.vellavio.music.senses.SensesWebActivity
import com.vellavio.music.user.UserHelper
import com.vellavio.music.utils.DialogUtils
import com.vellavio.music.utils.MultiLanguageUtil
import com.vellavio.music.utils.SizeUtil
import com.vellavio.music.utils.ToastUtil
import com.vellavio.music.view.dialog.PopupMenuActivity
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvotra.bluetooth.Define
import com.cyvotra.bluetooth.SensesServiceOfCom
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen
import com.ethanhua.skeleton.Skeleton
import com.luck.picture.lib.tools.SPUtils
import com.lxj.xpopup.XPopup
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DeviceFragment : BaseFragment() {
    /**
     * Adapter for the tab row; created in initDataAndEvent and force-unwrapped everywhere after
     * that.
     */
    private var mTitleAdapter: TitleAdapter? = null
    /**
     * Category tabs, reloaded from UserHelper.getDSPTypeDevices on each refresh; after
     * getCurrentIdData, index 0 is the shared "common" tab.
     */
    private var nameList: MutableList<TopadBean> = ArrayList()
    private var nameListTemp: MutableList<TopadBean> = ArrayList()
    private var mdeviceList: MutableList<TopadBean> = ArrayList()
    /**
     * Every known device, reloaded from UserHelper.getDSPDevices; positions passed to StyleDialog
     * and removeState index into this list, not into the grid.
     */
    private var mdeviceAllList: MutableList<TopadBean> = ArrayList()
    /**
     * Devices shown in the grid for the selected tab; grid click positions index this list, and on
     * tab 0 it is the same list object as mdeviceAllList.
     */
    var mdeviceTypeList: MutableList<TopadBean> = ArrayList()
    private var dspDeviceAdapter: DSPDeviceAdpter? = null
    /**
     * Uptime in milliseconds truncated to Int, read and written only by checkDoubleClick.
     */
    private var lastClickTime = 0
    /**
     * Selected tab index; getCurrentIdData resets it to 0 whenever it is not below nameList.size.
     */
    private var currentPosition = 0
    private var titleSkeletonScreen: RecyclerViewSkeletonScreen? = null
    private var dspSkeletonScreen: RecyclerViewSkeletonScreen? = null
    var popuMenu: PopupMenuActivity? = null
    /**
     * flashNet does nothing while this is true; layoutResId and getViewInfo both set it to false.
     */
    private var isFirstLoadData = true
    private var url = ""
    /**
     * A single instance reused as the "common" tab, so the duplicate check in getCurrentIdData
     * finds it again instead of inserting a second one.
     */
    private val topadBeanCommon = TopadBean()

    /**
     * Message codes: 0 is download progress with an Int percent in obj, 1 is download success with
     * the clicked grid index in obj, 2 is download failure, and 3 asks for a full refresh. The
     * callback returns false, so the Handler's own handleMessage also runs after it.
     */
    @SuppressLint("SetTextI18n")
    val mHandler: Handler = Handler(Handler.Callback { msg ->
        if (msg.what == 0 && isAdded) {
            //下载中的进度
            activity?.run {
                // Each view lookup goes through activity?.run and ?., so a detached fragment or a
                // missing view skips the step instead of throwing.
                findViewById<RelativeLayout>(R.id.id_loading)?.isVisible = true
            }
            activity?.run {
                // For example, obj 45 shows the loading text followed by "45%".
                findViewById<TextView>(R.id.id_txt_loading)?.text =
                    getString(R.string.text_loading) + msg.obj + "%"
            }
            activity?.run {
                // The cast relies on code 0 always carrying the Int progress from onDownloading.
                findViewById<MHS_Music_SeekBar>(R.id.id_mhs_seekbar)?.setProgress(
                    msg.obj as Int,
                    false
                )
            }
        } else if (msg.what == 1) { // 发消息到主线程处理
            //下载成功
            activity?.run {
                // The overlay is hidden first, so it is not left on screen behind the activity
                // that opens next.
                findViewById<RelativeLayout>(R.id.id_loading)?.visibility = View.GONE
            }
            if (isAdded) {
                // obj is the index into mdeviceTypeList at the moment of the click, so the device
                // that opens is the one that was downloaded, as long as the list has not changed
                // since.
                enterTypeActivity(msg.obj as Int)
            }
            //更新保存的版本记录
            if (UserHelper.getOldVersion() != null) {
                // Starting from the saved map means the new entry is added to what was persisted
                // before instead of replacing it.
                AddCommon.hashMap = UserHelper.getOldVersion()!!
            }
            // Records uuid → app_id for the downloaded package and saves the whole map again right
            // after.
            AddCommon.hashMap.put(
                mdeviceTypeList.get(msg.obj as Int).uuid,
                mdeviceTypeList.get(msg.obj as Int).app_id
            );
            UserHelper.setOldVersion(AddCommon.hashMap)
        } else if (msg.what == 2) {
            //下载失败
            activity?.run {
                findViewById<RelativeLayout>(R.id.id_loading)?.visibility = View.GONE
            }
            // A result of -1 from NetWork.getNetWorkInfo is treated as offline, which shows the
            // no-network toast instead of the retry toast.
            if (NetWork.getNetWorkInfo(context) == -1) {
                ToastUtil.showToast(
                    context,
                    "当前网络未链接，请检查网络"
                )
            } else {
                ToastUtil.showToast(
                    context,
                    "下载失败，请重试"
                )
            }
        } else if (msg.what == 3) {
            // StyleDialog sends this code 500 ms after a removal, so the list is rebuilt from the
            // updated stores.
            getViewInfo()
        }
        false
    })

    /**
     * Also clears isFirstLoadData, so flashNet starts updating the network banner as soon as the
     * layout is requested.
     */
    override fun layoutResId(): Int {
        isFirstLoadData = false
        return R.layout.fragment_device
    }


    override fun initDataAndEvent() {
        // Lets onEvent receive the String events; onDestroyView unregisters.
        EventBus.getDefault().register(this)
        requireView().findViewById<RecyclerView>(R.id.type_title_list)
            .setLayoutManager(CenterLayoutManager(context, RecyclerView.HORIZONTAL, false))
        mTitleAdapter = TitleAdapter(context, nameList)
        // Shows five shimmering placeholder tabs until getViewInfo or getCurrentIdData hides the
        // skeleton.
        titleSkeletonScreen =
            Skeleton.bind(requireView().findViewById<RecyclerView>(R.id.type_title_list))
                .adapter(mTitleAdapter)
                .shimmer(true)
                .angle(20)
                .frozen(false)
                .duration(2000)
                .count(5)
                .load(R.layout.chs_skeleton_item_title)
                .show()
        val manager = GridLayoutManager(context, 2)
        val decoration =
            SpaceItemDecoration(10, 10, 2)
        requireView().findViewById<RecyclerView>(R.id.gridView).addItemDecoration(decoration)
        requireView().findViewById<RecyclerView>(R.id.gridView).layoutManager = manager
        dspDeviceAdapter =
            DSPDeviceAdpter(mdeviceTypeList)
        // Shows twenty placeholder cells in the grid until the first data arrives.
        dspSkeletonScreen =
            Skeleton.bind(requireView().findViewById<RecyclerView>(R.id.gridView))
                .adapter(dspDeviceAdapter)
                .shimmer(true)
                .frozen(false)
                .duration(2000)
                .count(20)
                .load(R.layout.chs_skeleton_item_dsp_device)
                .show()
        // When MainActivity.isoverseas is set, the add button opens this popup menu and the bottom
        // padding is removed; otherwise the add button opens AddDSPDeviceActivity or the login
        // prompt, and 60 dp of bottom padding is added.
        if (MainActivity.isoverseas) {
            popuMenu = PopupMenuActivity(activity)
            requireView().findViewById<LinearLayout>(R.id.ll_bottom_root)
                .setPadding(0, 0, 0, 0)
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_bottom_root)
                .setPadding(0, 0, 0, SizeUtil.dp2px(context, 60f))
        }
    }

    /**
     * Wires every click, long-click and refresh listener, then starts the first load through
     * getViewInfo at the end.
     */
    override fun initDataAndEventLazy() {

        // Opens TypeActivity with fixed extras and sets CommonDefine.current to 1
        // (enterTypeActivity sets 0). It also overwrites CommonDefine.MacType, which
        // getCurrentConnect compares against device names.
        requireView().findViewById<ImageView>(R.id.all_device).setOnClickListener {
            val bundle = Bundle()
            CommonDefine.current = 1
            CommonDefine.MacType = "傻逼"
            bundle.putString("deviceName", "IOS")
            val intent = Intent(context, TypeActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }

        //设置标题点击事件
        mTitleAdapter!!.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int ->
            mTitleAdapter!!.setPosition(position)
            currentPosition = position
            // The first two tabs scroll the row back to the start; any later tab scrolls to the
            // one before it, so tapping tab 5 scrolls to 4.
            if (position >= 0 && position < 2) {
                requireView().findViewById<RecyclerView>(R.id.type_title_list)
                    .smoothScrollToPosition(0)
            } else {
                requireView().findViewById<RecyclerView>(R.id.type_title_list)
                    .smoothScrollToPosition(position - 1)
            }
            // Reloads the stores and refilters the grid for the tapped tab.
            getCurrentIdData(position)
        }


        // The long-click position is in the filtered grid, so it is mapped to mdeviceAllList by
        // mac_name; -1 means no match and no dialog. Returning true consumes the long click.
        dspDeviceAdapter!!.setOnItemLongClickListener { position ->
            val uuidPosiion = getUUIDPosiion(position)
            if(uuidPosiion != -1){
                StyleDialog(uuidPosiion)
            }
            true
        }

        // Only pull-to-refresh is used. The spinner stops right away instead of waiting for the
        // request to finish.
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_test).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_test)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    getViewInfo()
                    refreshLayout.finishRefresh()
                }

            })

        //点击设备：已下载则直接进入，否则打开链接或下载资源包
        dspDeviceAdapter!!.setOnItemClickListener(object : DSPDeviceAdpter.OnItemClickListener {

            @SuppressLint("MissingPermission")
            override fun OnItemClickListener(i: Int) {
                // Ignores a repeated tap that NoDoubleClickUtils treats as a double click.
                if (NoDoubleClickUtils.isDoubleClick  ()) {
                    return
                }
                // A device counts as downloaded when the names listed under the save path's "zip"
                // folder contain its mac_name; such a device opens without any network use.
                if (Tool.getAllDataFileName(
                        Tool.getSavePath(context).toString() + "/" + "zip"
                    ).contains(mdeviceTypeList[i].mac_name)
                ) {
                    enterTypeActivity(i)
                } else {
                    if (mdeviceTypeList.size > 0) {
                        var app_url = mdeviceTypeList[i].app_url
                        var fuid = mdeviceTypeList[i].fuid ?: 0
                        // A URL without ".zip" is opened directly: its app_url is passed on with
                        // isZip false and nothing is downloaded.
                        if (!app_url.contains(".zip")) {
                            val bundle = Bundle()
                            bundle.putString("deviceName", mdeviceTypeList[i].mac_name)
                            bundle.putString("uuid", mdeviceTypeList[i].uuid)
                            bundle.putString("app_url", app_url)
                            bundle.putBoolean("isZip", false)
                            var intent = Intent()
                            // Devices with this fixed fuid open SensesWebActivity; all others open
                            // TypeActivity. The class is set only while the fragment has an
                            // activity.
                            if (fuid == "8765feca-ed9d-11ee-aa8c-52540014e899"){
                                activity?.run {
                                    intent.setClass(activity!!, SensesWebActivity::class.java)
                                }
                            }else{
                                activity?.run {
                                    intent.setClass(activity!!, TypeActivity::class.java)
                                }
                            }
                            intent.putExtras(bundle)
                            startActivity(intent)
                        } else {
                            // Downloads the package into the "zip" folder under the device's
                            // mac_name. Each callback posts a message to mHandler instead of
                            // touching views directly.
                            var saveFileName = Tool.getSavePath(context).toString() + "/" + "zip"
                            DownloadUtil.downloadFile3(mdeviceTypeList[i].app_url,
                                saveFileName,
                                mdeviceTypeList[i].mac_name,
                                mdeviceTypeList[i].mac_name,
                                false,
                                object : DownloadUtil.OnDownloadListener {
                                    override fun onDownloadSuccess() {
                                        println("BUG 下载进度成功---")
                                        var message = Message()
                                        message.what = 1
                                        // Carries the grid index, so the code 1 handler opens and
                                        // records the same device.
                                        message.obj = i
                                        mHandler.sendMessage(message)
                                    }

                                    override fun onDownloading(progress: Int) {
                                        var message = Message()
                                        message.what = 0
                                        message.obj = progress
                                        mHandler.sendMessage(message)
                                    }

                                    override fun onDownloadFailed() {
                                        var message = Message()
                                        message.what = 2
                                        mHandler.sendMessage(message)
                                    }
                                })
                        }
                    }
                }
            }
        })
        getViewInfo()
    }

    /**
     * Uses the logged-in or the guest delete endpoint, with identical handling. Codes 6004 and
     * 6002 show their own toasts, and any other code is reported as a successful delete. A network
     * error only hides the loading indicator.
     */
    fun delDSP(uuid: String) {
        val params: MutableMap<String, String> =
            HashMap<String, String>()
        params["uuid"] = uuid
        showLoading()
        if (UserHelper.isLogin()) {
            RetrofitUtil.obtainApi(ServiceApi::class.java)
                .DelDSPType(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<BaseResponse<TopadBean>> { response ->
                    hideLoading()
                    if (response.code == 6004) {
                        ToastUtil.showToast(context, "UUID未传值")
                    } else if (response.code == 6002) {
                        ToastUtil.showToast(context, "用户无此UUID")
                    } else {
                        ToastUtil.showToast(context, getString(R.string.text_del_sucessful))
                    }
                }, Consumer<Throwable> {
                    hideLoading()
                })
        } else {
            RetrofitUtil.obtainApi(ServiceApi::class.java)
                .noDelDSPType(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<BaseResponse<TopadBean>> { response ->
                    hideLoading()
                    if (response.code == 6004) {
                        ToastUtil.showToast(context, "UUID未传值")
                    } else if (response.code == 6002) {
                        ToastUtil.showToast(context, "用户无此UUID")
                    } else {
                        ToastUtil.showToast(context, getString(R.string.text_del_sucessful))
                    }
                }, Consumer<Throwable> {
                    hideLoading()
                })
        }
    }

    /**
     * Writes the bare number, with no label and no percent sign.
     */
    fun setLoadingjindu(process: Int) {
        requireView().findViewById<TextView>(R.id.id_txt_loading).text = process.toString()
    }

    fun setUserInfo() {
        if (UserHelper.isLogin()) {
            val userInfo = UserHelper.getUserinfo()
            if (userInfo != null) {
                // Concatenating a null name would show the text "null", so the fallback text
                // overwrites it in that case.
                requireView().findViewById<TextView>(R.id.id_txt_user)?.run {
                    text = userInfo.name + getString(R.string.device)
                    if (userInfo.name == null) {
                        text = getString(R.string.text_my_device)
                    }
                }
            }
        } else {
            requireView().findViewById<TextView>(R.id.id_txt_user)?.run {
                text = getString(R.string.text_my_device)
            }
        }
    }

    /**
     * Description 跳转到设备Activity
     */
    fun enterTypeActivity(index: Int) {
        val bundle = Bundle()
        bundle.putString("deviceName", mdeviceTypeList[index].mac_name)
        bundle.putString("uuid", mdeviceTypeList[index].uuid)
        var app_url = mdeviceTypeList[index].app_url ?: ""
        var fuid = mdeviceTypeList[index].fuid ?: 0
        if (app_url.contains(".zip")) {
            bundle.putBoolean("isZip", true)
        } else {
            bundle.putString("app_url", app_url)
            bundle.putBoolean("isZip", false)
        }
        CommonDefine.current = 0
        var intent = Intent()
        if (fuid == "8765feca-ed9d-11ee-aa8c-52540014e899"){
            activity?.run {
                intent.setClass(activity!!, SensesWebActivity::class.java)
            }
        }else{
            activity?.run {
                intent.setClass(activity!!, TypeActivity::class.java)
            }
        }
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     *  删除DSP设备
     */
    fun StyleDialog(position: Int) {
        // position indexes mdeviceAllList. removeState runs first because it looks up the device
        // by that position before removeAt. The two-argument map remove deletes the entry only if
        // it still maps to this device's app_id. Both the unpacked folder and the .zip file are
        // deleted, the shortened list is saved, and the refresh arrives 500 ms later as code 3.
        XPopup.Builder(context).asConfirm(
            getString(R.string.prompt),
            getString(R.string.text_remove_device),
            getString(R.string.text_cancel),
            getString(R.string.remove),
            {
                //状态移除
                removeState(position)
                //移除服务端数据
                delDSP(mdeviceAllList.get(position).uuid)
                AddCommon.hashMap.remove(mdeviceAllList.get(position).uuid, mdeviceAllList.get(position).app_id)
                UserHelper.setOldVersion(AddCommon.hashMap)
                var saveFile =  Tool.getSavePath(context).toString() + "/" + "zip"
                DownloadUtil.DeleteFolder(saveFile+"/"+DownloadUtil.getNameFromUrl(mdeviceAllList.get(position).mac_name))
                DownloadUtil.DeleteFolder(saveFile+"/"+DownloadUtil.getNameFromUrl(mdeviceAllList.get(position).mac_name + ".zip"))
                mdeviceAllList.removeAt(position)
                UserHelper.setDSPDevices(mdeviceAllList)
                var message = Message()
                message.what = 3
                mHandler.sendMessageDelayed(message, 500)
            },
            {

            },
            false
        ).show()
    }

    private fun removeNameList() {
        //移除没有设备的分类
        var nameListRemove: MutableList<Int> = mutableListOf()
        // Starting at 1 keeps tab 0. getNewDataTOGradView also refills mdeviceTypeList as a side
        // effect of counting the devices in each tab.
        for (i in 1..nameList.size - 1) {
            if (getNewDataTOGradView(i) == 0) {
                nameListRemove.add(i)
            }
        }
        var newNameList: MutableList<TopadBean> = mutableListOf()
        for (i in 0..nameList.size - 1) {
            if (!nameListRemove.contains(i)) {
                newNameList.add(nameList.get(i))
            }
        }
        // The tab list is replaced and saved, and the selection returns to tab 0 because earlier
        // indexes may now point to other tabs.
        nameList = newNameList
        UserHelper.setDSPTypeDevices(nameList)
        if (currentPosition != 0) {
            currentPosition = 0
        }
    }

    /**
     * Description  获取删除条目所在mdeviceAllList的位置
     */
    fun getUUIDPosiion(postion: Int): Int {
        // Returns the first device in mdeviceAllList with the same mac_name as the grid item, or
        // -1 when none matches.
        for (i in 0..mdeviceAllList.size - 1) {
            if (mdeviceAllList.get(i).mac_name == mdeviceTypeList.get(postion).mac_name) {
                return i
            }
        }
        return -1
    }


    fun getViewInfo() {
        url = ""
        //清除缓存
        Thread {
            context?.run {
                Glide.get(this).clearDiskCache()
            }
            Handler(Looper.getMainLooper()).post {
                context?.run {
                    Glide.get(context!!).clearMemory()
                }
            }
        }.start()
        // Logged-in users merge the server list (code 0) into the stores. A non-zero code or an
        // error falls back to the stored data alone. Guests always use the stored data alone.
        if (UserHelper.isLogin()) {
            RetrofitUtil.obtainApi(ServiceApi::class.java)
                .minedsp()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<BaseResponse<DevicepageBean>> { response ->
                    if (response.code != 0) {
                        println("BUG 移除之后的值委----")
                        getCurrentIdData(currentPosition)
                    } else {
                        println("BUG 移除之后的值委dsdssdddddd----")
                        setMerge(response.data.usemac_list)
                        titleSkeletonScreen?.hide()
                        dspSkeletonScreen?.hide()
                    }
                }, Consumer<Throwable> {
                    getCurrentIdData(currentPosition)
                    titleSkeletonScreen?.hide()
                    dspSkeletonScreen?.hide()
                })
        } else {
            getCurrentIdData(currentPosition)
        }
        isFirstLoadData = false
        // The add-button listener is set again on every refresh, replacing the previous one.
        requireView().findViewById<ImageView>(R.id.id_img_dsp_add)?.run {
            setOnClickListener {
                if (MainActivity.isoverseas) {
                    popuMenu!!.showLocation(R.id.id_img_dsp_add)
                    popuMenu!!.setOnItemClickListener(object :
                        PopupMenuActivity.OnItemClickListener {
                        override fun onClick(item: Int, str: String?) {
                            when (item) {
                                // Request code 100 is the one onActivityResult handles.
                                0 -> {
                                    startActivityForResult(
                                        Intent(context, AddDSPDeviceActivity::class.java),
                                        100
                                    )
                                }
                                1 -> {
                                    DialogUtils.showLogOutDialog(activity!!, "",
                                        getString(R.string.restore_location_tip),
                                        getString(R.string.text_cancel),
                                        getString(R.string.text_sure),
                                        object :
                                            DialogUtils.OnDialogButtonClick {
                                            override fun onConfirmButtonClick() {
                                                // Sets the ADDRESS_RESTORE preference, then restarts
                                                // MainActivity in a new, cleared task.
                                                SPUtils.getInstance().put(
                                                    PreferencesConstants.ADDRESS_RESTORE,
                                                    true
                                                )
                                                val intent = Intent(
                                                    this@DeviceFragment.context,
                                                    MainActivity::class.java
                                                )
                                                intent.addFlags(
                                                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                )
                                                startActivity(intent)
                                            }

                                            override fun onDissmissButtonClick() {}
                                        })
                                }
                            }
                        }
                    })
                } else {
                    // Guests get the login prompt from updateDevice instead of the add screen.
                    if (UserHelper.isLogin()) {
                        startActivityForResult(
                            Intent(context, AddDSPDeviceActivity::class.java),
                            100
                        )
                    } else {
                        updateDevice()
                    }
                }

            }
        }

    }

    /**
     * Description 合并服务端数据并刷新界面
     */
    @SuppressLint("StaticFieldLeak", "NotifyDataSetChanged")
    fun setMerge(allList: List<TopadBean>) {
        println("BUG 移除之后的值委dsds----")
        // Starts from the saved tabs and devices whenever they exist, then appends the server's
        // categories.
        if (UserHelper.getDSPTypeDevices() != null) {
            nameList = UserHelper.getDSPTypeDevices()!!.toMutableList()
        }
        if (UserHelper.getDSPDevices() != null) {
            mdeviceAllList = UserHelper.getDSPDevices()!!.toMutableList()
        }
        nameList.addAll(allList)
        println("BUG 这里数据委---${allList.size}")
        var newNameList: MutableList<TopadBean> = mutableListOf()
        newNameList.addAll(nameList)
        var nameListRemove: MutableList<Int> = mutableListOf()
        //去除重复的数据
        for (i in 0..nameList.size - 1) {
            for (j in nameList.size - 1 downTo i + 1) {
                if (nameList.get(i).modeltype == nameList.get(j).modeltype) {
                    nameListRemove.add(i)
                }
            }
        }
        var newNameListRemove: MutableList<TopadBean> = mutableListOf()
        for (i in 0..nameList.size - 1) {
            if (!nameListRemove.contains(i)) {
                newNameListRemove.add(nameList.get(i))
            }
        }
        //设置分类
        val sortedNameList = SortByLengthComparator.listSorting(newNameListRemove)
        UserHelper.setDSPTypeDevices(sortedNameList)
        //设置设备
        var newAllList: MutableList<TopadBean> = mutableListOf()
        // Flattens the mac_list of every server category into one device list.
        for (i in 0..allList.size - 1) {
            for (j in 0..allList.get(i).mac_list.size - 1) {
                newAllList.add(allList.get(i).mac_list.get(j))
            }
        }
        // The server devices are appended after the stored ones. The same keep-last rule by
        // mac_name therefore keeps the server copy of any duplicate.
        mdeviceAllList.addAll(newAllList)
        //去重操作
        var AlllistRemove: MutableList<Int> = mutableListOf()
        for (i in 0..mdeviceAllList.size - 1) {
            for (j in mdeviceAllList.size - 1 downTo i + 1) {
                if (mdeviceAllList.get(i).mac_name == mdeviceAllList.get(j).mac_name) {
                    AlllistRemove.add(i)
                }
            }
        }
        var mAlllistRemove: MutableList<TopadBean> = mutableListOf()
        for (i in 0..mdeviceAllList.size - 1) {
            if (!AlllistRemove.contains(i)) {
                mAlllistRemove.add(mdeviceAllList.get(i))
            }
        }
        UserHelper.setDSPDevices(mAlllistRemove)
        // Sends an add request for every device in the merged list, then refreshes the view from
        // the stores.
        for (i in 0..mAlllistRemove.size - 1) {
            addDSP(mAlllistRemove.get(i).uuid)
        }
        getCurrentIdData(currentPosition)
    }

    /**
     * Description 获取当前fragment当前选中的分类数据
     */
    @SuppressLint("NotifyDataSetChanged")
    fun getCurrentIdData(position: Int) {
        // Async callbacks can arrive after the fragment is detached, and the requireView calls
        // below would throw then.
        if (!isAdded) {
            return
        }
        if (UserHelper.getDSPDevices() != null) {
            mdeviceAllList = UserHelper.getDSPDevices()!!.toMutableList()
        }
        if (UserHelper.getDSPTypeDevices() != null) {
            nameList = UserHelper.getDSPTypeDevices()!!.toMutableList()
        }
        // In Chinese the common tab is matched by modeltype; otherwise only en_title is set, and
        // modeltype stays as it was.
        if (MultiLanguageUtil.getInstance().isZh) {
            topadBeanCommon.modeltype = "常用"
        } else {
            topadBeanCommon.en_title = "In common use"
        }
        //先判断是否已经有过一遍常用
        if (nameList.size != 0) {
            var bool = false
            for (i in 0..nameList.size - 1) {
                // A null modeltype on either side counts as empty. The common tab is inserted at 0
                // only when no tab already matches it.
                if (nameList[i].modeltype?:"" == topadBeanCommon.modeltype?:""){
                    bool = true
                    break
                }
            }
            if (bool == false){
                nameList.add(0, topadBeanCommon)
            }
        } else {
            nameList.add(0, topadBeanCommon)
        }

        // An out-of-range selection, for example after a tab was removed, falls back to tab 0.
        if (position >= nameList.size) {
            currentPosition = 0
        } else {
            currentPosition = position
        }
        // Tab 0 shows every device by sharing the list object; any other tab gets a filtered copy.
        if (currentPosition != 0) {
            getNewDataTOGradView(currentPosition)
        } else {
            mdeviceTypeList = mdeviceAllList
        }
        mTitleAdapter!!.setPosition(currentPosition)
        mTitleAdapter!!.setNewData(nameList)

        // The empty-state view depends on all devices, not on the selected tab's devices.
        if (mdeviceAllList.size == 0) {
            requireView().findViewById<LinearLayout>(R.id.ly_dsp_device).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.ly_no_device).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ly_dsp_device).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.ly_no_device).visibility = View.GONE
        }
        // Connection flags are recomputed first, so HPApplication.curDevice becomes the first
        // connected device in the grid, or empty if none is connected.
        getCurrentConnect()
        HPApplication.curDevice = ""
        val first =
            mdeviceTypeList.firstOrNull { it.connect_state }
        first?.run {
            HPApplication.curDevice = mac_name
        }
        dspDeviceAdapter!!.setNewData(mdeviceTypeList)


        // Pull-to-refresh is available only while the grid has items.
        if (mdeviceTypeList.size != 0) {
            requireView().findViewById<SmartRefreshLayout>(R.id.srl_test).setEnableRefresh(true)
            requireView().findViewById<SmartRefreshLayout>(R.id.srl_test).setEnableLoadMore(false)
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.srl_test).setEnableRefresh(false)
            requireView().findViewById<SmartRefreshLayout>(R.id.srl_test).setEnableLoadMore(false)
        }
        //加载框隐藏
        titleSkeletonScreen?.hide()
        dspSkeletonScreen?.hide()
    }

    /**
     * Description 重置连接Connect
     */
    fun getCurrentConnect() {
        // Devices with the fixed fuid take their state from Define (a Boolean flag). All others
        // take it from CommonDefine, where the connected value is the string "YES". A device is
        // connected only when its mac_name equals the current MacType.
        for (i in 0..mdeviceTypeList.size - 1) {
            var fuid = mdeviceTypeList[i].fuid ?: 0
            if (fuid == "8765feca-ed9d-11ee-aa8c-52540014e899"){
                mdeviceTypeList[i].connect_state =
                    mdeviceTypeList[i].mac_name == Define.MacType && Define.ConnectState == true
            }else{
                mdeviceTypeList[i].connect_state =
                    mdeviceTypeList[i].mac_name == CommonDefine.MacType && CommonDefine.ConnectState == "YES"
            }
        }
    }

    /**
     * Description 移除通路时，如果那个正在移除状态改为未连接
     */
    fun removeState(position: Int) {
        var bool = false
        var index = 0
        // The device is looked up by mac_name in the visible grid list. A device that is not shown
        // there keeps the global state unchanged.
        for (i in 0..mdeviceTypeList.size - 1) {
            if (mdeviceAllList.get(position).mac_name == mdeviceTypeList.get(i).mac_name) {
                index = i
                bool = true
                break
            }
        }
        if (bool) {
            var fuid = mdeviceTypeList[index].fuid ?: 0
            // Only a device that is currently connected is changed. Both its row flag and the
            // global state are cleared, so no removed device stays marked as connected.
            if (fuid == "8765feca-ed9d-11ee-aa8c-52540014e899"){
                if (mdeviceTypeList.get(index).mac_name == Define.MacType) {
                    if (Define.ConnectState == true) {
                        mdeviceTypeList.get(index).connect_state = false
                        Define.ConnectState = false
                    }
                }
            }else{
                if (mdeviceTypeList.get(index).mac_name == CommonDefine.MacType) {
                    if (CommonDefine.ConnectState == "YES") {
                        mdeviceTypeList.get(index).connect_state = false
                        CommonDefine.ConnectState = "NO"
                    }
                }
            }
        }
    }

    /**
     * Description 根据类别筛选设备数据
     */
    fun getNewDataTOGradView(position: Int): Int {
        // Refills the shared grid list in place with the same objects from mdeviceAllList, so
        // connect_state changes show in both lists. Returns the match count, which removeNameList
        // uses to find empty tabs.
        mdeviceTypeList.clear()
        for (i in 0..mdeviceAllList.size - 1) {
            if (mdeviceAllList.get(i).modeltype == nameList.get(position).modeltype) {
                var topadBean = TopadBean()
                topadBean = mdeviceAllList.get(i)
                mdeviceTypeList.add(topadBean)
            }
        }
        return mdeviceTypeList.size
    }

    /**
     * 刷新网络
     */
    fun flashNet() {
        // Offline shows the network banner and hides the add button; online does the reverse.
        if (!isFirstLoadData) {
            if (NetWork.getNetWorkInfo(context) != -1) {
                requireView().findViewById<LinearLayout>(R.id.id_ly_net).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.id_img_dsp_add).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.id_ly_net).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.id_img_dsp_add).visibility = View.GONE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the user name and network state update after login or network
        // changes.
        setUserInfo()
        flashNet()
    }

    fun checkDoubleClick(): Boolean {
        val nowTime = SystemClock.uptimeMillis()
        // A tap within 500 ms of the last recorded one returns true without updating the time. For
        // example, with lastClickTime 1000, now 1400 gives true, and now 1600 gives false and
        // stores 1600.
        return if (lastClickTime >= nowTime - 500) {
            true
        } else {
            lastClickTime = nowTime.toInt()
            false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            100 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A RESULT_OK from the add screen is expected to carry a "type" extra.
                    val extras = data!!.extras
                    val type = extras!!.getString("type")
                    //找到添加类型的位置
                    for (i in 0 until nameList.size) {
                        if (nameList[i].modeltype == type) {
                            currentPosition = i
                            break
                        }
                    }
                    mTitleAdapter!!.setPosition(currentPosition)
                    mTitleAdapter!!.notifyDataSetChanged()
                    getViewInfo()
                }
            }

        }
    }

    /**
     * Sends the add request and ignores both the response and any error.
     */
    fun addDSP(uuid: String) {
        val params: MutableMap<String, String> =
            HashMap<String, String>()
        params["uuid"] = uuid
        RetrofitUtil.obtainApi(ServiceApi::class.java)
            .addDSPType(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<BaseResponse<TopadBean>> {

            }, Consumer<Throwable> {

            })
    }

    /**
     * @Description 设备更新
     */
    private var animation: TranslateAnimation? = null
    /**
     * The login prompt view and its window are built once in updateDevice and reused after that.
     */
    private var popupView: View? = null
    private var popupWindow: PopupWindow? = null
    @SuppressLint("InflateParams", "ClickableViewAccessibility")
    fun updateDevice() {
        if (popupWindow == null) {
            popupView = View.inflate(context, R.layout.chs_item_login, null)
            popupWindow = PopupWindow(
                popupView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            popupWindow!!.setOnDismissListener { lighton() }
            popupWindow!!.setBackgroundDrawable(BitmapDrawable())
            popupWindow!!.setFocusable(true) // 设置PopupWindow可获得焦点
            popupWindow!!.setOutsideTouchable(true) // 设置PopupWindow外部可触摸
            animation = TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,
                0.0f,
                Animation.RELATIVE_TO_PARENT,
                0.0f,
                Animation.RELATIVE_TO_PARENT,
                1f,
                Animation.RELATIVE_TO_PARENT,
                0.0f
            )
            animation!!.setInterpolator(AccelerateInterpolator())
            animation!!.setDuration(200)
            popupView?.run {
                findViewById<View>(R.id.tvLcancel)?.setOnClickListener {
                    popupWindow!!.dismiss()
                }
                findViewById<View>(R.id.tvLupdate)?.setOnClickListener {
                    println("BUG 进来住了IE大大说的")
                    startActivity(Intent(this@DeviceFragment.context, OneKeyLoginActivity::class.java))
                    popupWindow!!.dismiss()
                }
            }
        }
        // Dims the activity window to 0.8 alpha while the prompt is shown.
        lightoff()
        popupWindow!!.showAtLocation(
            requireView().findViewById<RelativeLayout>(R.id.ly_type),
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
            0,
            0
        )
        popupView?.startAnimation(animation)
    }

    private fun lightoff() {
        val lp = activity?.window?.attributes
        lp?.alpha = 0.8f
        activity?.window?.attributes = lp
    }

    private fun lighton() {
        val lp = activity?.window?.attributes
        lp?.alpha = 1.0f
        activity?.window?.attributes = lp
    }

    /**
     * Description 接受订阅消息刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        var events: String = event
        if (events == "RefreshDevice") {
            getViewInfo()
        } else if (events == "AutoDisConnectDevice"){
            SensesServiceOfCom.disconnectSet();
            for (item in dspDeviceAdapter!!.data){
                item.connect_state = false
            }
            dspDeviceAdapter!!.notifyDataSetChanged()
        } else if (events == "disconnectSet") {
            for (item in dspDeviceAdapter!!.data){
                item.connect_state = false
                HPApplication.curDevice = ""
                HPApplication.curHzBit = ""
            }
            dspDeviceAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Matches the registration in initDataAndEvent, so events stop once the view is gone.
        EventBus.getDefault().unregister(this)
    }
}
