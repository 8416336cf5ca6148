/*
 * Shows the user's DSP devices as a horizontal strip of category titles above a two-column grid,
 * and keeps both in step with a local cache held by UserHelper and with the server. getViewInfo is
 * the refresh entry point. For a logged-in user it fetches the server list and merges it through
 * setMerge; otherwise it renumbers the cached list. Both paths end in getCurrentIdData, which
 * rebuilds the titles and the grid from the cache. Tapping a device opens its page, downloading
 * its zip first if needed, with download progress passed to mHandler as messages; long-press
 * starts a multi-select delete mode, and drag reordering is saved through sortList.
 */
package com.vellavio.music.chs.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.Interpolator
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.vellavio.music.BaseFragment
import com.vellavio.music.R
import com.vellavio.music.chs.activity.AddDSPDeviceActivity
import com.vellavio.music.chs.activity.MainActivity
import com.vellavio.music.chs.activity.SensesWebActivity
import com.vellavio.music.chs.activity.TypeActivity
import com.vellavio.music.chs.adpter.DSPDeviceAdpter
import com.vellavio.music.chs.adpter.TitleAdapter
import com.vellavio.music.chs.bean.Define
import com.vellavio.music.chs.bean.DevicepageBean
import com.vellavio.music.chs.bean.EquipmentSortRequest
import com.vellavio.music.chs.bean.TopadBean
import com.vellavio.music.chs.bluetooth.senses.SensesServiceOfCom
import com.vellavio.music.chs.common.AddCommon
import com.vellavio.music.chs.common.CommonDefine
import com.vellavio.music.chs.common.CommonDialog
import com.vellavio.music.chs.dialog.ConfirmDeleteDialog
import com.vellavio.music.chs.dialog.PopupMenu
import com.vellavio.music.interfaces.ItemMultipleTouchHelper
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.onekeylogin.OneKeyLoginActivity
import com.vellavio.music.utils.DisplayUtil
import com.vellavio.music.utils.DownloadUtil
import com.vellavio.music.utils.MultiLanguageUtil
import com.vellavio.music.utils.NetWork
import com.vellavio.music.utils.NoDoubleClickUtils
import com.vellavio.music.utils.SPUtil
import com.vellavio.music.utils.ToastUtil
import com.vellavio.music.utils.Tool
import com.vellavio.music.view.CenterLayoutManager
import com.vellavio.music.view.DragItemHelper
import com.vellavio.music.view.GridSpacingItemDecoration
import com.vellavio.music.view.MHS_Music_SeekBar
import com.vellavio.music.view.SortByLengthComparator
import com.bumptech.glide.Glide
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen
import com.ethanhua.skeleton.Skeleton
import com.bravitra.music.user.UserHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_device.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * mdeviceAllList holds every device, mdeviceTypeList holds the subset shown in the grid, and
 * nameList holds the category titles; after getCurrentIdData, index 0 of nameList is the common
 * entry.
 */
class DeviceFragment : BaseFragment() {
    override fun layoutResId(): Int {
        // Clearing isFirstLoadData here lets flashNet run its network check whenever it is called
        // after the layout has been requested.
        isFirstLoadData = false
        return R.layout.fragment_device
    }

    override fun initDataAndEvent() {
        // Events reach onEvent between this registration and the unregister in onDestroyView.
        EventBus.getDefault().register(this)

        // 设置为水平方向
        type_title_list.layoutManager = CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false)
        mTitleAdapter = TitleAdapter(getContext(), nameList)
        // The skeleton wraps mTitleAdapter and shows five shimmering placeholder titles until
        // titleSkeletonScreen.hide() is called from getViewInfo or getCurrentIdData.
        titleSkeletonScreen = Skeleton.bind(type_title_list)
            .count(5)
            .adapter(mTitleAdapter)
            .shimmer(true)
            .angle(20)
            .frozen(false)
            .duration(2000)
            .load(R.layout.chs_skeleton_item_title)
            .show()
        // The same column count of 2 is given to the layout manager and to
        // GridSpacingItemDecoration, so the 10 dp gap, converted to pixels, lines up with the
        // columns.
        val layoutManager = GridLayoutManager(getContext(), 2)
        val spacing = DisplayUtil.dpTopx(getActivity(), 10)
        gridView.addItemDecoration(GridSpacingItemDecoration(2, spacing, false))
        gridView.layoutManager = layoutManager
        dspDeviceAdapter = DSPDeviceAdpter(mdeviceTypeList)
        // Twenty placeholder cards cover the grid until the first data load hides
        // dspSkeletonScreen.
        dspSkeletonScreen = Skeleton.bind(gridView)
            .count(20)
            .adapter(dspDeviceAdapter)
            .shimmer(true)
            .frozen(false)
            .duration(2000)
            .load(R.layout.chs_skeleton_item_dsp_device)
            .show()
        // The cast throws ClassCastException unless DSPDeviceAdpter implements
        // ItemMultipleTouchHelper; drag callbacks reach the adapter through DragItemHelper, and
        // the adapter keeps the helper in dragHelper.
        val callback: ItemMultipleTouchHelper = dspDeviceAdapter as ItemMultipleTouchHelper
        val dragHelper = DragItemHelper(callback)
        val touchHelper = ItemTouchHelper(dragHelper)
        touchHelper.attachToRecyclerView(gridView)
        dragHelper.attachToItemTouchHelper(touchHelper)
        dspDeviceAdapter.dragHelper = dragHelper
        // popuMenu is created only when Define.isoverseas is true, and the add-button handler in
        // getViewInfo dereferences it only under the same check.
        if (Define.isoverseas) {
            popuMenu = PopupMenu(activity)
        }
    }

    override fun initDataAndEventLazy() {
        // Opens TypeActivity with CommonDefine.current set to 1 and a fixed deviceName extra,
        // without picking a device from the grid.
        all_device.setOnClickListener {

            val bundle = Bundle()
            CommonDefine.current = 1
            CommonDefine.MacType = "傻逼"
            bundle.putString(
                "deviceName",
                "IOS"
            )
            val intent = Intent(getContext(), TypeActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)

        }
        mTitleAdapter.setOnItemClickListener { adapter, view, position ->
            mTitleAdapter.setPosition(position)
            // currentPosition is set before loading so that getCurrentIdData and sortList both see
            // the newly selected category.
            currentPosition = position

            // 前两项滚动到开头，其余向前偏移一项使选中项居中
            if (position >= 0 && position < 2) {
                type_title_list.smoothScrollToPosition(0)
            } else {
                type_title_list.smoothScrollToPosition(position - 1)
            }
            // getCurrentIdData reloads from the cache and fills the grid with devices whose
            // modeltype matches the tapped title; index 0 shows every device.
            getCurrentIdData(position)
        }
        // it is the adapter's list in its post-drag order; sortList turns that order into
        // sortOrder values and saves it.
        dspDeviceAdapter.setOnDragCompleteListener {

            sortList(it)
        }
        // A long-press only opens edit mode; while already editing it does nothing, so allSelect
        // is not reset again.
        dspDeviceAdapter.setOnItemLongClickListener {
            if (!dspDeviceAdapter.isEditMode) {
                showEdit()
            }
        }
        // Toggles between marking every grid item and marking none; setSelectView passes the flag
        // to the adapter and refreshes the counter.
        iv_edit_select_all.setOnClickListener {
            allSelect = !allSelect
            setSelectView(allSelect)
        }
        iv_edit_confirm.setOnClickListener {
            hideEdit()
        }
        // Only pull-to-refresh is used; load-more stays off here and in getCurrentIdData.
        srl_test.setEnableLoadMore(false)
        srl_test.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                getViewInfo()
                // The refresh indicator closes at once, without waiting for getViewInfo's network
                // request, which carries on by itself.
                refreshLayout.finishRefresh()
            }
        })
        dspDeviceAdapter.setOnItemClickListener {
            // Rapid repeat taps are dropped before any edit toggling or navigation.
            if (NoDoubleClickUtils.isDoubleClick()) {
                return@setOnItemClickListener
            }
            // In edit mode a tap flips the item's delete mark instead of opening it; StyleDialog
            // later deletes every item whose isDelete is true.
            if (dspDeviceAdapter.isEditMode) {
                mdeviceTypeList[it].isDelete = !mdeviceTypeList[it].isDelete
                dspDeviceAdapter.notifyItemChanged(it)
                setSelectNum()
            } else {
                // If the names found in the app's zip directory include this device's mac_name,
                // the package is treated as already downloaded and the page opens without
                // downloading again.
                if (Tool.getAllDataFileName(Tool.getSavePath(getContext()) + "/zip").contains(
                        mdeviceTypeList[it].mac_name
                    )
                ) {
                    enterTypeActivity(it)
                } else {
                    if (mdeviceTypeList.size > 0) {
                        val url = mdeviceTypeList[it].app_url
                        val fuuid = mdeviceTypeList[it].fuid ?: 0
                        // A URL without ".zip" is opened directly with isZip false, and app_url is
                        // passed along to the target activity.
                        if (!url.contains(".zip")) {
                            val bundle = Bundle()
                            bundle.putString(
                                "deviceName",
                                mdeviceTypeList[it].mac_name
                            )
                            bundle.putString("uuid", mdeviceTypeList[it].uuid)
                            bundle.putString("app_url", url)
                            bundle.putBoolean("isZip", false)
                            val intent = Intent()
                            // Devices whose fuid equals this fixed value open SensesWebActivity;
                            // all others open TypeActivity. A null fuid becomes 0, which never
                            // equals the string, so it always takes the TypeActivity branch.
                            if (fuuid == "8765feca-ed9d-11ee-aa8c-52540014e899") {
                                activity?.let { it1 ->
                                    intent.setClass(
                                        it1,
                                        SensesWebActivity::class.java
                                    )
                                }
                            } else {
                                activity?.let { it1 -> intent.setClass(it1, TypeActivity::class.java) }
                            }
                            intent.putExtras(bundle)
                            startActivity(intent)
                        } else {
                            val mSavePath =
                                Tool.getSavePath(getContext()) + "/zip"
                            // The package is saved in the same zip directory under the name
                            // mac_name, which is the name the existence check above looks for on
                            // the next tap.
                            DownloadUtil.downloadFile3(mdeviceTypeList[it].app_url,
                                mSavePath,
                                mdeviceTypeList[it].mac_name,
                                mdeviceTypeList[it].mac_name,
                                false,
                                object : DownloadUtil.OnDownloadListener {
                                    override fun onDownloadSuccess() {
                                        System.out.println("BUG 下载进度成功---")
                                        val msg =
                                            Message()
                                        msg.what = 1
                                        // The tapped grid position travels in msg.obj, so handler
                                        // case 1 can open the same entry once the download
                                        // finishes.
                                        msg.obj = it
                                        mHandler.sendMessage(msg)
                                    }

                                    override fun onDownloading(progress: Int) {
                                        val msg =
                                            Message()
                                        msg.what = 0
                                        // The percentage travels in obj as an Int; handler case 0
                                        // casts it back and shows it with a percent sign.
                                        msg.obj = progress
                                        mHandler.sendMessage(msg)
                                    }

                                    override fun onDownloadFailed() {
                                        val msg =
                                            Message()
                                        msg.what = 2
                                        mHandler.sendMessage(msg)
                                    }
                                })
                        }
                    }
                }
            }
        }
        // The first load runs only after every listener is set, so items can be tapped as soon as
        // they appear.
        getViewInfo()
    }

    /**
     * Applies allSelect to every adapter item, switches the select-all icon to match, and
     * recomputes the counter.
     */
    fun setSelectView(allSelect: Boolean) {
        dspDeviceAdapter.setAllDelete(allSelect)
        iv_edit_select_all.setImageResource(if (allSelect) R.mipmap.icon_mesh_select_all_on else R.mipmap.icon_mesh_select_all_off)
        setSelectNum()
    }

    fun setSelectNum() {
        // Counts over the adapter's current data, which is only the category on screen; with 3
        // marked items, the prompt text is followed by 3.
        val selectList = dspDeviceAdapter.data.filter { it.isDelete }
        tv_edit_number.text = getString(R.string.mesh_home_edit_please_select) + selectList.size
    }

    /**
     * The cast requires the host activity to be MainActivity. Pull-to-refresh is turned off while
     * editing, so a reload cannot replace the list under the user's selection.
     */
    fun showEdit() {
        (activity as MainActivity).statusBarEdit(true)
        layout_edit.visibility = View.VISIBLE
        srl_test.setEnableRefresh(false)
        dspDeviceAdapter.setEditFlag(true)
        allSelect = false
    }

    fun hideEdit() {
        (activity as MainActivity).statusBarEdit(false)
        layout_edit.visibility = View.GONE
        srl_test.setEnableRefresh(true)
        dspDeviceAdapter.setEditFlag(false)
        allSelect = false
        // setSelectView(false) clears every delete mark, so no stale selection carries into the
        // next edit session.
        setSelectView(false)
    }

    /**
     * Sends a single-uuid delete to one of two endpoints depending on login state. Codes 6004 and
     * 6002 show their own error toasts and any other code counts as success. A transport error
     * only hides the loading indicator.
     */
    fun delDSP(uuid: String) {
        var map = HashMap<String, String>()
        map.put("uuid", uuid)
        showLoading()
        if (UserHelper.isLogin()) {
            RetrofitUtil.obtainApi<ServiceApi>(ServiceApi::class.java)
                .DelDSPType(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideLoading()
                    if (it.code == 6004) {
                        ToastUtil.showToast(
                            "UUID未传值"
                        )
                    } else if (it.code == 6002) {
                        ToastUtil.showToast(
                            "用户无此UUID"
                        )
                    } else {
                        ToastUtil.showToast(getString(R.string.text_del_sucessful))
                    }
                }, {
                    hideLoading()
                })
        } else {
            RetrofitUtil.obtainApi<ServiceApi>(ServiceApi::class.java)
                .noDelDSPType(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideLoading()
                    if (it.code == 6004) {
                        ToastUtil.showToast(
                            "UUID未传值"
                        )
                    } else if (it.code == 6002) {
                        ToastUtil.showToast(
                            "用户无此UUID"
                        )
                    } else {
                        ToastUtil.showToast(getString(R.string.text_del_sucessful))
                    }
                }, {
                    hideLoading()
                })
        }


    }

    /**
     * Sends the uuids in list order so the server stores the same device order. This runs only for
     * logged-in users, and both the response and any error are ignored.
     */
    fun equipmentSort(mdeviceTypeList: List<TopadBean>) {
        if (UserHelper.isLogin()) {
            val uuidList = mdeviceTypeList.map {
                it.uuid
            }
            val request = EquipmentSortRequest(uuidList)
            RetrofitUtil.obtainApi<ServiceApi>(ServiceApi::class.java)
                .equipmentSort(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                }, {

                })
        }
    }


    /**
     * Under a category, each grid slot keeps the sortOrder it had before the drag. For example,
     * slots holding 9, 6 and 2: dragging the last device to the front gives it 9 and the other two
     * 6 and 2. These values are then copied into the full list, which is re-sorted and saved.
     */
    fun sortList(mdeviceTypeList: List<TopadBean>) {
        // Under the common tab the dragged list is the full list, so its new order is saved as it
        // stands.
        if (currentPosition == 0) {
            mdeviceAllList.clear()
            mdeviceAllList.addAll(mdeviceTypeList)
            UserHelper.setDSPDevices(mdeviceAllList)
        } else {
            // Within this branch mdeviceAllList is a local Int count that shadows the field; the
            // field is reached below as this.mdeviceAllList.
            val mdeviceAllList = mdeviceTypeList.size
            if (mdeviceAllList > 0) {
                for (i in 0 until mdeviceAllList) {
                    // Values come from sortOrderMap by slot index, so they stay with positions,
                    // not with devices; a slot missing from the map keeps the item's own value.
                    mdeviceTypeList[i].sortOrder = sortOrderMap[i] ?: mdeviceTypeList[i].sortOrder
                }
            }
            // 更新总列表对应伙伴的排序值
            val updatedAllList = this.mdeviceAllList.map { allItem ->
                val matchingItem = mdeviceTypeList.find { typeItem ->
                    allItem.uuid == typeItem.uuid
                }

                // Matching is by uuid, and apply changes the shared object itself, so the same
                // device object in the category list and in the full list carries the new value.
                if (matchingItem != null) {
                    allItem.apply {
                        sortOrder = matchingItem.sortOrder
                    }
                } else {
                    allItem
                }
            }
            // 最终根据排序值降序排列
            val sortedList = updatedAllList.sortedByDescending { it.sortOrder }
            // 保存到本地
            UserHelper.setDSPDevices(sortedList.toMutableList())
        }
        // The full list was sorted by descending sortOrder before saving, so devices from other
        // categories interleave by their own values; the saved list is read back here and sent to
        // the server, and the !! throws if UserHelper returns null.
        var mdeviceAll = UserHelper.getDSPDevices()!!
        equipmentSort(mdeviceAll)
    }

    /**
     * Deletes several devices on the server by uuid, for logged-in users only, and uses the same
     * response-code toasts as delDSP; logged-out users get no request and no toast.
     */
    fun equipmentDel(itemsToRemove: List<TopadBean>) {
        if (UserHelper.isLogin()) {
            showLoading()
            val uuidList = itemsToRemove.map {
                it.uuid
            }
            val request = EquipmentSortRequest(uuidList)
            RetrofitUtil.obtainApi<ServiceApi>(ServiceApi::class.java)
                .equipmentDel(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideLoading()
                    if (it.code == 6004) {
                        ToastUtil.showToast(
                            "UUID未传值"
                        )
                    } else if (it.code == 6002) {
                        ToastUtil.showToast(
                            "用户无此UUID"
                        )
                    } else {
                        ToastUtil.showToast(getString(R.string.text_del_sucessful))
                    }

                }, {
                    hideLoading()
                })
        }
    }

    // 0 下载进度，1 下载完成，2 下载失败，3 刷新列表
    @SuppressLint("HandlerLeak")
    val mHandler: Handler = Handler { p0 ->
        when (p0.what) {
            // Case 0 expects an Int percentage in obj, case 1 expects an Int grid position, and
            // cases 2 and 3 read no payload.
            0 -> {
                // Progress messages are ignored once the fragment is detached, because getString
                // throws IllegalStateException on a detached fragment.
                if (isAdded) {
                    // The loading overlay, its text and the seek bar belong to the activity's
                    // layout, so they are looked up through activity rather than through this
                    // fragment's view.
                    activity?.findViewById<RelativeLayout>(R.id.id_loading)?.let {
                        it.visibility = View.VISIBLE
                    }
                    activity?.findViewById<TextView>(R.id.id_txt_loading)?.let {
                        it.text = getString(R.string.text_loading) + p0.obj + "%"
                    }
                    activity?.findViewById<MHS_Music_SeekBar>(R.id.id_mhs_seekbar)?.let {
                        it.setProgress((p0.obj as Int), false)
                    }
                }
            }

            1 -> {
                activity?.findViewById<RelativeLayout>(R.id.id_loading)?.let {
                    it.visibility = View.GONE
                }
                // The device page opens first; then its uuid is mapped to its app_id in
                // AddCommon.hashMap, and the map is saved again.
                val position = p0.obj as Int
                enterTypeActivity(position)
                // When a stored map exists it replaces the in-memory one before the new entry is
                // added, so entries saved earlier are kept.
                if (UserHelper.getOldVersion() != null) {
                    AddCommon.hashMap =
                        UserHelper.getOldVersion()!!
                }
                AddCommon.hashMap.put(
                    mdeviceTypeList[position].uuid,
                    mdeviceTypeList[position].app_id
                )
                UserHelper.setOldVersion(AddCommon.hashMap)
            }

            2 -> {
                // A failed download shows a toast only when NetWork reports -1, which this class
                // treats as no connection; other failures stay silent.
                val netWorkInfo = NetWork.getNetWorkInfo(getContext())
                if (netWorkInfo == -1) {
                    ToastUtil.showToast(getString(R.string.text_network_anomaly))
                }
            }

            3 -> {
                // StyleDialog sends this message 500 ms after a deletion, so the list reloads
                // after the local removal has been saved.
                getViewInfo()
            }
        }
        // Returning false tells Handler that the callback did not consume the message, so
        // Handler.handleMessage also runs.
        false
    }
    /**
     * While true, flashNet returns without checking the network; it is cleared in layoutResId and
     * again at the end of getViewInfo.
     */
    private var isFirstLoadData: Boolean = true
    private var url: String = ""
    /**
     * Writes only the raw number, without the loading text and percent sign that handler case 0
     * adds.
     */
    fun setLoadingjindu(process: Int) {
        id_txt_loading.text = process.toString()
    }

    /**
     * Logged-in users see their name followed by the device string, or the my-device text if the
     * name is null; logged-out users see the my-device text. If a user is logged in but no user
     * info is stored, the label is left unchanged.
     */
    fun setUserInfo() {

        if (UserHelper.isLogin()) {
            UserHelper.getUserinfo()?.let {
                id_txt_user?.let { txt ->
                    txt.text = it.name + getString(R.string.device)
                    if (it?.name == null) {
                        txt.text = getString(R.string.text_my_device)
                    }
                }
            }
        } else {
            id_txt_user?.let { txt ->
                txt.text = getString(R.string.text_my_device)
            }
        }
    }
    /**
     * Select-all state for edit mode; set to false both when entering and when leaving edit mode.
     */
    private var allSelect: Boolean = false
    private var animation: TranslateAnimation? = null
    private var popupView: View? = null
    /**
     * The same object serves as the common category on every reload; getCurrentIdData puts it at
     * index 0 of nameList.
     */
    private val topadBeanCommon = TopadBean()
    /**
     * Category titles in the top strip; an index into this list is what getNewDataTOGradView
     * receives as position.
     */
    private var nameList: MutableList<TopadBean> = ArrayList()
    private var nameListTemp: MutableList<TopadBean> = ArrayList()
    private var mdeviceList: MutableList<TopadBean> = ArrayList()
    /**
     * Every known device; after each change it is written back through UserHelper.setDSPDevices.
     */
    private var mdeviceAllList: MutableList<TopadBean> = ArrayList()
    /**
     * Devices shown in the grid. Under the common tab this is the same list object as
     * mdeviceAllList; otherwise it is a filtered subset.
     */
    private var mdeviceTypeList: MutableList<TopadBean> = ArrayList()
    private lateinit var mTitleAdapter: TitleAdapter
    private lateinit var dspDeviceAdapter: DSPDeviceAdpter
    /**
     * Selected title index; getCurrentIdData resets any value at or beyond nameList.size to 0.
     */
    private var currentPosition = 0

    // 获取总列表中与当前列表项同名设备的索引
    fun getUUIDPosiion(postion: Int): Int {
        // Matches by mac_name rather than uuid and returns the first hit; -1 means no device in
        // the full list has that name.
        mdeviceAllList.forEachIndexed { index, item ->
            if (item.mac_name == mdeviceTypeList[postion].mac_name)
                return index
        }
        return -1
    }
    private var popuMenu: PopupMenu? = null

    /**
     * Maps grid index to sortOrder, captured each time getCurrentIdData fills the grid; sortList
     * uses it to give moved devices the values of the slots they land in.
     */
    val sortOrderMap = mutableMapOf<Int, Int>()
    /**
     * Reloads images and device data. It also sets the add button's listener again on every call,
     * replacing the previous one.
     */
    fun getViewInfo() {
        url = ""
        // Glide requires clearDiskCache to run off the main thread and clearMemory to run on it,
        // hence a worker thread that posts the second call to the main looper; neither waits for
        // the list request below.
        Thread {
            // 清除磁盘
            context?.let { Glide.get(it).clearDiskCache() }
            //清除内存
            Handler(Looper.getMainLooper()).post(Runnable {
                context?.let { Glide.get(it).clearMemory() }
            })
        }.start()
        if (UserHelper.isLogin()) {

            RetrofitUtil.obtainApi<ServiceApi>(ServiceApi::class.java)
                .minedsp()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Code 0 merges the server data; any other code, or an error, falls back to
                    // the cached lists through getCurrentIdData.
                    if (it.code == 0) {
                        System.out.println("BUG 移除之后的值委dsdssdddddd----")
                        setMerge(it.data)
                        titleSkeletonScreen?.hide()
                        dspSkeletonScreen?.hide()
                    } else {
                        System.out.println("BUG 移除之后的值委----")
                        getCurrentIdData(currentPosition)
                    }
                }, {
                    getCurrentIdData(currentPosition)
                    titleSkeletonScreen?.hide()
                    dspSkeletonScreen?.hide()
                })
        } else {
            //这样可以保证最终的列表排序从底部开始，数值逐渐减少
            if (UserHelper.getDSPDevices() != null) {
                // 未登录用户收到本地的排序
                val oldIndex = UserHelper.getDSPDevices()!!

                // 创建一个新的 MutableList 来存储更新后的对象
                val updatedList = mutableListOf<TopadBean>()

                // Renumbers sortOrder downward from the list size, so 4 cached devices get 4, 3, 2
                // and 1, and a descending sort keeps their stored order.
                for (i in oldIndex.indices) {
                    // 修改排序值
                    oldIndex[i].sortOrder = oldIndex.size - i
                    updatedList.add(oldIndex[i])
                }
                UserHelper.setDSPDevices(updatedList)
            }
            getCurrentIdData(currentPosition)
        }
        isFirstLoadData = false

        // With Define.isoverseas the popup offers add (index 0) and restore (index 1). Otherwise
        // logged-in users go straight to AddDSPDeviceActivity and logged-out users get the login
        // popup from updateDevice.
        id_img_dsp_add?.setOnClickListener {
            if (Define.isoverseas) {
                popuMenu!!.showLocation(R.id.id_img_dsp_add)
                popuMenu!!.setOnItemClickListener(PopupMenu.OnItemClickListener { index, s ->
                    when (index) {
                        0 -> {
                            var intent = Intent(
                                getContext(),
                                AddDSPDeviceActivity::class.java
                            )
                            // Request code 100 is what onActivityResult checks before selecting
                            // the new device's category.
                            startActivityForResult(intent, 100)
                        }

                        1 -> {
                            CommonDialog.showLogOutDialog(
                                activity!!,
                                "",
                                getString(R.string.restore_location_tip),
                                getString(R.string.text_cancel),
                                getString(R.string.text_sure),
                                object : CommonDialog.OnDialogButtonClick {
                                    override fun onConfirmButtonClick() {
                                        // The restore flag is saved before restarting; the intent
                                        // flags clear the whole task, so MainActivity starts fresh
                                        // and can read the flag.
                                        SPUtil.getsInstance().put(SPUtil.ADDRESS_RESTORE, true)
                                        // 在需要重启应用的地方，创建一个新的Intent来启动主Activity
                                        val intent = Intent(
                                            getContext(),
                                            MainActivity::class.java
                                        )
                                        // FLAG_ACTIVITY_CLEAR_TOP 清除目标活动之上的活动
                                        // FLAG_ACTIVITY_CLEAR_TASK 清除现有的任务栈中的所有活动
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                        startActivity(intent)
                                    }

                                    override fun onDissmissButtonClick() {

                                    }

                                })
                        }
                    }
                })
            } else {
                if (UserHelper.isLogin()) {
                    var intent = Intent(
                        getContext(),
                        AddDSPDeviceActivity::class.java
                    )
                    startActivityForResult(intent, 100)
                } else {
                    updateDevice()
                }
            }
        }
    }

    /**
     * 合并数据然后分类外并且记录列表全量并且更新到adaptre进行数据展示
     * mac + modeltype 全量列表 modeltype的分类列表
     */
    fun setMerge(data: DevicepageBean) {
        System.out.println("BUG 移除之后的值委dsds----")
        // Cached categories come first and the server's list is appended; duplicates by modeltype
        // are then dropped, keeping the last copy, so a server entry wins over a cached one of the
        // same type.
        val listTemp = data.usemac_list
        // 获取软件缓存的类型集合
        if (UserHelper.getDSPTypeDevices() != null) {
            nameList = UserHelper.getDSPTypeDevices()!!
        }
        if (UserHelper.getDSPDevices() != null) {
            mdeviceAllList = UserHelper.getDSPDevices()!!
        }
        // 合并所有用户使用过得mac
        nameList.addAll(listTemp)
        System.out.println("BUG 这里数据委---" + listTemp.size)
        // 本地的老数据
        val nameListCopy: MutableList<TopadBean> = ArrayList()
        nameListCopy.addAll(nameList)
        var list: MutableList<Int> = ArrayList()
        // Index i is marked whenever some later entry shares its modeltype, so only the last copy
        // survives. For modeltypes A, B, A, index 0 is marked and B, A remain; an index marked
        // more than once is still dropped only once.
        for (i in 0 until nameList.size) {
            for (j in nameList.size - 1 downTo i + 1) {
                if (nameList[i].modeltype == nameList[j].modeltype) {
                    list.add(i)
                }
            }
            // 取最新的值委
        }
        var newList: MutableList<TopadBean> = ArrayList()
        for (i in 0 until nameList.size) {
            if (!list.contains(i)) {
                newList.add(nameList[i])
            }
        }
        // The remaining categories are reordered by SortByLengthComparator.listSorting and become
        // the new category cache.
        newList = SortByLengthComparator.listSorting(newList)
        UserHelper.setDSPTypeDevices(newList)

        //服务器返回的总值委
        val macListTemp = data.common_macs.mac_list
        val macList = ArrayList<TopadBean>()
        // The first server device gets the largest value; for 5 devices the values run 5 down to
        // 1, so a descending sort keeps the server's order.
        macListTemp.forEachIndexed { i, macList2 ->
            // 服务器回值委时设置倒序值委
            macList2.sortOrder = macListTemp.size - i
            macList.add(macList2)
        }

        // 将服务器返回的所有UUID添加到所有列表中
        mdeviceAllList.addAll(macList)
        val repeatIndexList: MutableList<Int> = ArrayList()
        // Same keep-last rule, now by mac_name. Server devices were appended after the cached
        // ones, so a server entry replaces any cached device with the same mac_name, along with
        // its sortOrder.
        for (i in 0 until mdeviceAllList.size) {
            for (j in mdeviceAllList.size - 1 downTo i + 1) {
                if (mdeviceAllList[i].mac_name == mdeviceAllList[j].mac_name) {
                    // 需要移除值委
                    repeatIndexList.add(i)
                }
            }
            // 取最新的值委
        }
        val newList2: MutableList<TopadBean> =
            ArrayList()
        for (i in mdeviceAllList.indices) {
            if (!repeatIndexList.contains(i)) {
                newList2.add(mdeviceAllList[i])
            }
        }
        UserHelper.setDSPDevices(newList2)
        // Every device in the merged list is registered through addDSP, one request per uuid, with
        // results ignored.
        newList2.indices.forEach {
            addDSP(newList2[it].uuid)
        }
        // The titles and the grid are rebuilt from the cache just saved.
        getCurrentIdData(currentPosition)
    }

    fun getCurrentIdData(position: Int) {
        // Network callbacks can arrive after the fragment is detached; returning early avoids
        // touching views and resources then.
        if (!isAdded) {
            return
        }
        //暂时这里也是全量，但是DSP类别是要从前一个方法进行赋值的，这个方法当前类型点击的时候更新，这个方法保证拿到的是当前的父级列表
        if (UserHelper.getDSPDevices() != null) {
            mdeviceAllList = UserHelper.getDSPDevices()!!
        }
        // 父级列表
        if (UserHelper.getDSPTypeDevices() != null) {
            nameList = UserHelper.getDSPTypeDevices()!!
        }
        // 第一个设备类型地址为常用，需要进行添加到父级列表的第一位，而且是要判断如果被重复了，是否需要再次添加
        if (!MultiLanguageUtil.getInstance().isZh()) {
            // Outside Chinese the common label goes into en_title; in Chinese it goes into
            // modeltype. The duplicate check below compares modeltype only.
            topadBeanCommon.en_title = "In common use"
        } else {
            topadBeanCommon.modeltype = "常用"
        }
        // The common entry is inserted at index 0 only when no title already has its modeltype, so
        // repeated reloads of the cached list do not add it twice.
        if (nameList.size != 0) {
            var haveCommon = false
            for (item in nameList) {
                if ((item?.modeltype ?: "") == (topadBeanCommon?.modeltype ?: "")) {
                    haveCommon = true
                    break
                }
            }
            if (!haveCommon) {
                nameList.add(0, topadBeanCommon)
            }
        } else {
            nameList.add(0, topadBeanCommon)
        }


        // Clamps a stale index; with 3 titles, position 5 falls back to 0.
        if (position >= nameList.size) {
            this.currentPosition = 0
        } else {
            this.currentPosition = position
        }
        if (currentPosition != 0) {
            // 点击是哪个类型的头，就对应哪个类型，当前记住的角标就是哪个类型的角标
            getNewDataTOGradView(currentPosition)
        } else {
            // This assignment shares the list, so under the common tab any change to the grid list
            // is also a change to mdeviceAllList.
            mdeviceTypeList = mdeviceAllList
        }
        //角标置换
        mTitleAdapter.setPosition(currentPosition)
        mTitleAdapter.setNewData(nameList)
        // 获取菜单初始顺序
        // 更新哈希表
        sortOrderMap.clear()
        // The snapshot is taken after the grid list is final, so sortList maps each slot to the
        // value shown there.
        mdeviceTypeList.forEachIndexed { index, item ->
            sortOrderMap[index] = item.sortOrder
        }
        //无数据
        if (mdeviceAllList.size == 0) {
            // The empty state depends on the full list, so a category with no devices still shows
            // the grid area rather than the no-device layout.
            ly_dsp_device.visibility = View.GONE
            ly_no_device.visibility = View.VISIBLE
        } else {
            ly_dsp_device.visibility = View.VISIBLE
            ly_no_device.visibility = View.GONE
        }
        // 然后遍历同一个类型下面的设备MAC
        getCurrentConnect()

        // 取到后重新给adapter赋值，数据没变的情况下只是维护了角标的显示
        dspDeviceAdapter.setNewData(mdeviceTypeList)
        // Pull-to-refresh is turned off when the current category is empty.
        if (mdeviceTypeList.size != 0) {
            srl_test.setEnableRefresh(true)
            srl_test.setEnableLoadMore(false)
        } else {
            srl_test.setEnableRefresh(false)
            srl_test.setEnableLoadMore(false)
        }
        titleSkeletonScreen?.hide()
        dspSkeletonScreen?.hide()

    }

    /**
     * 根据当前连接的设备刷新列表中的连接状态
     */
    fun getCurrentConnect() {
        // connect_state is recomputed for each shown device from the global state in CommonDefine.
        // A device counts as connected only if its mac_name matches the connected one and that
        // connection's flag is set.
        for ((it, item) in mdeviceTypeList.withIndex()) {
            if (item.fuid ?: 0 == "8765feca-ed9d-11ee-aa8c-52540014e899") {
                mdeviceTypeList[it].connect_state =
                    (item.mac_name?.equals(CommonDefine.SensensMacType) == true && CommonDefine.SensensConnectState)
            } else {
                mdeviceTypeList[it].connect_state =
                    (item.mac_name?.equals(CommonDefine.MacType) == true && CommonDefine.ConnectState == "YES")
            }
        }
    }

    /**
     * Clears the connection state for the device at position before it is deleted. The search
     * returns the first index with the same mac_name, which is position itself unless an earlier
     * item has that name too.
     */
    fun removeState(position: Int) {
        //当前连接，如果被删除了，那么进行对应的断连
        val size = mdeviceTypeList.size
        var fCount = 0
        var find: Boolean = false
        if (size > 0) {
            for (i in 0 until mdeviceTypeList.size) {
                if (mdeviceTypeList[position].mac_name == mdeviceTypeList[i].mac_name) {
                    fCount = i
                    find = true
                    break
                }
            }
        }
        // Devices with the fixed fuid clear the Senses flag; all others set ConnectState to "NO".
        // Nothing changes unless the item is the currently connected device.
        if (find) {
            // 先判断这个正在删除的值委是不是那个要断开连接的
            if (mdeviceTypeList[fCount]?.fuid ?: 0 == "8765feca-ed9d-11ee-aa8c-52540014e899") {
                if (mdeviceTypeList[fCount].mac_name == CommonDefine.SensensMacType) {
                    // 没连接那还弄毛线呢直接不用断开修改状态
                    if (CommonDefine.SensensConnectState) {
                        mdeviceTypeList[fCount].connect_state = false
                        CommonDefine.SensensConnectState = false
                    }
                }
            } else {
                //1.判断当前mac是否相等，2.判断当前连接状态
                if (mdeviceTypeList[fCount].mac_name == CommonDefine.MacType) {
                    // 没连接那还弄毛线呢直接不用断开修改状态
                    if (CommonDefine.ConnectState == "YES") {
                        mdeviceTypeList[fCount].connect_state = false
                        CommonDefine.ConnectState = "NO"
                    }
                }
            }

        }
    }

    /**
     * 根据父级列表的点击设置显示的适配器数据
     */
    fun getNewDataTOGradView(position: Int): Int {
        // The grid list is cleared and refilled in place with the devices whose modeltype equals
        // the title at position; the return value is how many matched.
        this.mdeviceTypeList!!.clear()
        // 这里塞数据委
        for (j in 0 until mdeviceAllList.size) {
            if (mdeviceAllList[j].modeltype == nameList[position].modeltype) {
                val meansBean = TopadBean()
                val macList = mdeviceAllList[j]
                // 同类型的设备加入当前列表
                this.mdeviceTypeList!!.add(macList)
            }

        }
        return mdeviceTypeList.size
    }

    /**
     * A value of -1 from NetWork shows the offline banner and hides the add button; any other
     * value does the reverse.
     */
    fun flashNet() {
        if (isFirstLoadData) return
        val netWorkInfo = NetWork.getNetWorkInfo(getContext())
        if (netWorkInfo != -1) {
            id_ly_net.visibility = View.GONE
            id_img_dsp_add.visibility = View.VISIBLE
        } else {
            id_ly_net.visibility = View.VISIBLE
            id_img_dsp_add.visibility = View.GONE
        }
    }
    override fun onResume() {
        // Both labels are refreshed each time the fragment resumes, picking up login or network
        // changes made elsewhere.
        super.onResume()
        setUserInfo()
        flashNet()
    }

    private var lastClickTime: Int = 0
    /**
     * A call within 500 ms of the last accepted one returns true; otherwise the current time is
     * stored and false is returned. For example, with a call accepted at 10000, a call at 10300
     * counts as a repeat and one at 10600 is accepted.
     */
    fun checkDoubleClick(): Boolean {
        val current = SystemClock.uptimeMillis()
        if (lastClickTime >= current - 500) {
            return true
        } else {
            lastClickTime = current.toInt()
            return false
        }
    }

    /**
     * 添加设备返回后定位到对应类型并刷新
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only code 100 with RESULT_OK is handled. The "type" extra selects the first title with
        // that modeltype, and if none matches, currentPosition stays as it was. The !! calls throw
        // if the result has no extras.
        if (requestCode == 100 && resultCode ==
            Activity.RESULT_OK
        ) {
            val b = data!!.extras
            val type = b!!.getString("type")
            for (i in nameList.indices) {
                if (nameList[i].modeltype == type) {
                    currentPosition = i
                    break
                }
            }
            mTitleAdapter.setPosition(currentPosition)
            mTitleAdapter.notifyDataSetChanged()
            // getViewInfo then reloads, and getCurrentIdData shows the chosen category.
            getViewInfo()
        }
    }

    /**
     * Registers one device by uuid; both the response and any error are ignored.
     */
    fun addDSP(uuid: String) {
        val map: HashMap<String, String> = HashMap<String, String>()
        map.put("uuid", uuid)
        RetrofitUtil.obtainApi<ServiceApi>(ServiceApi::class.java)
            .addDSPType(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

            }, {

            })
    }

    private var popupWindow: PopupWindow? = null
    /**
     * The popup, its listeners and its animation are built once and reused on every later call.
     */
    private fun updateDevice() {
        if (popupWindow == null) {
            popupView = View.inflate(getContext(), R.layout.chs_item_login, null)
            popupWindow = PopupWindow(
                popupView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            //控制popupWindow的背景颜色，关闭popupWindow等
            popupWindow!!.setOnDismissListener { lighton() }
            // The popup is given a background drawable and is set focusable and outside-touchable,
            // so a touch outside it dismisses it, which in turn runs lighton.
            popupWindow!!.setBackgroundDrawable(BitmapDrawable() as Drawable)
            popupWindow!!.isFocusable = true
            popupWindow!!.isOutsideTouchable = true
            // Slides the popup up from one parent height below its place to its resting position
            // over 200 ms, speeding up as it goes.
            animation = TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f,
                Animation.RELATIVE_TO_PARENT, 0f
            )
            animation!!.interpolator = AccelerateInterpolator() as Interpolator
            // 动画持续时间
            animation!!.setDuration(200)
            popupView?.findViewById<View>(R.id.tvLcancel)?.setOnClickListener { v: View? ->
                popupWindow!!.dismiss()
            }
            // The update button opens OneKeyLoginActivity and then closes the popup.
            popupView?.findViewById<View>(R.id.tvLupdate)?.setOnClickListener { v ->
                println("BUG 进来住了IE大大说的")
                startActivity(
                    Intent(
                        getContext(),
                        OneKeyLoginActivity::class.java
                    )
                )
                popupWindow!!.dismiss()
            }
        }
        // The window is dimmed before the popup shows; the dismiss listener restores full opacity
        // through lighton.
        lightoff()
        popupWindow!!.showAtLocation(
            ly_type, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0
        )
        popupView?.startAnimation(animation as Animation?)
    }

    private fun lightoff() {
        // Sets the host window's alpha to 0.8; when activity is null the safe calls do nothing.
        val lp = activity?.window?.attributes
        lp?.alpha = 0.8f
        activity?.window?.attributes = lp
    }


    private fun lighton() {
        val lp = activity?.window?.attributes
        lp?.alpha = 1.0f
        activity?.window?.attributes = lp
    }


    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * "RefreshDevice" reloads everything. "AutoDisConnectDevice" first asks SensesServiceOfCom to
     * disconnect; after that, it and "disconnectSet" both mark every device in the adapter as
     * disconnected without reloading. Other strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(str: String) {

        if (str == "RefreshDevice") {
            getViewInfo()
        } else if (str == "AutoDisConnectDevice") {
            SensesServiceOfCom.disconnectSet()
            val list = dspDeviceAdapter.data
            list.forEach { bean -> bean.connect_state = false }
            dspDeviceAdapter.notifyDataSetChanged()
        } else if (str == "disconnectSet") {
            val list = dspDeviceAdapter.data
            list.forEach { bean -> bean.connect_state = false }
            dspDeviceAdapter.notifyDataSetChanged()
        }
    }

    private var titleSkeletonScreen: RecyclerViewSkeletonScreen? = null
    private var dspSkeletonScreen: RecyclerViewSkeletonScreen? = null

    /**
     * For zip devices app_url is left out and isZip is true; for others app_url is passed with
     * isZip false. CommonDefine.current is set to 0 here, while the all-device button sets it to
     * 1.
     */
    private fun enterTypeActivity(position: Int) {

        val bundle = Bundle()
        bundle.putString(
            "deviceName",
            mdeviceTypeList[position].mac_name
        )
        bundle.putString("uuid", mdeviceTypeList[position].uuid)
        val url = mdeviceTypeList[position].app_url ?: ""
        val fuuid = mdeviceTypeList[position].fuid ?: 0
        if (url.contains(".zip")) {
            bundle.putBoolean("isZip", true)
        } else {
            bundle.putString("app_url", url)
            bundle.putBoolean("isZip", false)
        }
        CommonDefine.current = 0
        val intent = Intent()
        if (fuuid == "8765feca-ed9d-11ee-aa8c-52540014e899") {
            activity?.let { it1 -> intent.setClass(it1, SensesWebActivity::class.java) }
        } else {
            activity?.let { it1 -> intent.setClass(it1, TypeActivity::class.java) }
        }
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Opens the confirmation only when at least one shown device is marked. The marks are read
     * again inside the callback, so the selection at the moment of confirming is what gets
     * deleted.
     */
    fun StyleDialog() {

        var listTemp = mdeviceTypeList.filter {
            it.isDelete
        }
        val size = listTemp.size
        if (size > 0) {
            val dialog = ConfirmDeleteDialog()
            dialog.setTitle(getString(R.string.mesh_home_device_delete))
            dialog.setCallBack {
                var rtemp = mdeviceTypeList.filter {
                    it.isDelete
                }
                //从服务器端移除
                equipmentDel(rtemp)
                // The server request goes out first, through equipmentDel and for logged-in users
                // only; local removal goes ahead without waiting for its answer.
                rtemp.forEach {
                    // The uuid entry is removed only if it still maps to this app_id, and the
                    // downloaded package folder under the zip directory is deleted.
                    AddCommon.hashMap.remove(it.uuid, it.app_id)
                    DownloadUtil.DeleteFolder(
                        Tool.getSavePath(getContext()) + "/zip" + "/" + DownloadUtil.getNameFromUrl(
                            it.mac_name
                        )
                    )
                }

                // Indices are handled from highest to lowest. removeState only reads the list, and
                // the actual removal happens afterwards with removeAll.
                rtemp.map { bean ->
                    mdeviceTypeList.indexOf(bean)
                }.sortedDescending().forEach { it ->
                    removeState(it)
                }
                //移除
                mdeviceTypeList.removeAll(rtemp)
                // Removing from both lists keeps the full list in step when the two are separate
                // objects; under the common tab they are the same list.
                mdeviceAllList.removeAll(rtemp)
                //本地
                UserHelper.setOldVersion(AddCommon.hashMap)
                dspDeviceAdapter.setNewData(mdeviceTypeList)
                UserHelper.setDSPDevices(mdeviceAllList)
                var msg = Message()
                msg.what = 3
                mHandler.sendMessageDelayed(msg, 500)
                // After deleting with select-all on, edit mode ends; after a partial selection the
                // user stays in edit mode.
                if (allSelect) {
                    hideEdit()
                }
            }
            dialog.show(requireActivity().fragmentManager, "")
        }
    }

    /**
     * Drops every title after index 0 whose category has no devices, using getNewDataTOGradView to
     * count. Each of those calls refills mdeviceTypeList, so afterwards it holds the last category
     * checked. The common title at index 0 always stays, and the selection resets to 0.
     */
    private fun removeNameList() {
        val indexList: MutableList<Int> = ArrayList()
        for (i in 1 until nameList.size) {
            if (getNewDataTOGradView(i) == 0) {
                indexList.add(i)
            }
        }
        // 移除
        val newList: MutableList<TopadBean> =
            ArrayList()
        for (i in nameList.indices) {
            if (!indexList.contains(i)) {
                newList.add(nameList[i])
            }
        }
        nameList = newList
        UserHelper.setDSPTypeDevices(nameList)
        // 刷新
        if (currentPosition != 0) {
            currentPosition = 0
        }
    }
}
