/*
 * Shows the DSP device types that can be added and adds the one the user taps, reaching the server
 * through a logged-in or a guest endpoint. initDataAndEvent sets up the list with a skeleton
 * placeholder, starts the type fetch and wires the listeners. A tap checks the stored devices by
 * mac_name, then downloads the device's app package. The download callbacks post Messages to
 * mHandler, and on success it calls addDSP, which saves the device locally, registers it with the
 * server, opens the device screen through enterTypeActivity and finishes this activity.
 */
package com.vellavio.music.chs.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.vellavio.music.base.BaseActivity
import com.vellavio.music.R
import com.vellavio.music.chs.adpter.TypeAdpter
import com.vellavio.music.chs.bean.DSPTypeBean
import com.vellavio.music.chs.bean.TopadBean
import com.vellavio.music.chs.common.AddCommon
import com.vellavio.music.chs.common.CommonDefine
import com.vellavio.music.senses.SensesWebActivity
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.utils.DownloadUtil
import com.vellavio.music.utils.NetWork
import com.vellavio.music.utils.NoDoubleClickUtils
import com.vellavio.music.utils.ToastUtil
import com.vellavio.music.utils.Tool
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen
import com.ethanhua.skeleton.Skeleton
import com.vellavio.music.user.UserHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Queue

import kotlinx.android.synthetic.main.chs_activity_add_dsp_device.*

import org.greenrobot.eventbus.EventBus

class AddDSPDeviceActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun start(context: Context) {
            val starter = Intent(context, AddDSPDeviceActivity::class.java)
            context.startActivity(starter)
        }
    }


    /**
     * Set to false while progress messages arrive and to true once the download succeeds.
     */
    private var downLoading = false
    /**
     * Message what codes for the download handler: 0 is progress, 1 is success and 2 is failure.
     */
    internal var downloading = 0
    internal var downsuccess = 1
    internal var downfail = 2

    private var linkedList: Queue<TopadBean>? = null
    /**
     * Stored DSP type entries, reloaded from UserHelper in addDSP and kept to one entry per
     * modeltype.
     */
    private var nameList = mutableListOf<TopadBean>()
    /**
     * The type list shown by typeAdapter; getDSPTypeList replaces this field with the server's
     * list.
     */
    private var mdeviceList = mutableListOf<TopadBean>()
    /**
     * The user's added devices, loaded from UserHelper on each tap and prepended in addDSP; saved
     * back only when the add request succeeds.
     */
    private var topadBeanList = mutableListOf<TopadBean>()
    private var downLoadList = mutableListOf<TopadBean>()
    private var dspTypeBean = DSPTypeBean()
    private var url = ""
    private var skeletonScreen: RecyclerViewSkeletonScreen? = null
    private var relskeletonScreen: RecyclerViewSkeletonScreen? = null

    override fun loadData(isRestoreInstance: Boolean) {
    }

    override fun isShowMusicMenu(): Boolean = false

    override fun isShowMusicMarginBottom(): Boolean = false

    override fun layoutResId(): Int {
        return R.layout.chs_activity_add_dsp_device
    }


    private lateinit var typeAdapter: TypeAdpter

    /**
     * typeAdapter is lateinit and must be built here before getDSPTypeList and
     * initDataAndEventLazy, since both use it.
     */
    override fun initDataAndEvent() {
        // The maximum of 100 matches the percent values that onDownloading sends through the
        // handler.
        id_mhs_seekbar.setProgressMax(100)
        type_list.layoutManager = LinearLayoutManager(this)
        typeAdapter = TypeAdpter(mdeviceList)
        // The placeholder rows stay up until a fetch returns code 0 and hides them, so they remain
        // after a failed or rejected fetch.
        relskeletonScreen = Skeleton.bind(type_list)
            .adapter(typeAdapter)
            .shimmer(true)
            .angle(20)
            .frozen(false)
            .duration(2000)
            .load(R.layout.chs_skeleton_item_type_list_item)
            .show()

        dsp_back.setOnClickListener { finish() }
        getDSPTypeList()
        initDataAndEventLazy()
    }

    /**
     * 处理下载进度、下载成功与下载失败的消息
     */
    private val mHandler =
        Handler(Handler.Callback { msg ->
            if (msg.what == downloading) {
                downLoading = false
                id_loading.visibility = View.VISIBLE
                id_mhs_seekbar.visibility = View.VISIBLE
                // msg.obj is the Int percent; for 42 the bar is set to 42 of 100, and the label
                // reads the loading text followed by "42%".
                id_mhs_seekbar.setProgress(msg.obj as Int, false)
                id_txt_loading.text = getString(R.string.text_loading) + msg.obj.toString() + "%"
                mclv.SetCurrent(msg.obj as Int)

            } else if (msg.what == downsuccess) {
                downLoading = true
                id_loading.visibility = View.GONE
                // The success message carries the list the tap came from and the tapped index in
                // arg1, so the entry is read from that list even if a refresh has since replaced
                // mdeviceList.
                val bean = msg.obj as MutableList<TopadBean>
                val uuid = bean[msg.arg1].uuid
                addDSP(uuid, msg.arg1, bean)

                // The stored uuid-to-app_id map is loaded first, so earlier entries survive; this
                // device's entry is then added or overwritten and the map saved again.
                if (UserHelper.getOldVersion() != null) {
                    AddCommon.hashMap = UserHelper.getOldVersion()!!
                }
                AddCommon.hashMap[bean[msg.arg1].uuid] = bean[msg.arg1].app_id
                UserHelper.setOldVersion(AddCommon.hashMap)
            } else if (msg.what == downfail) {
                id_loading.visibility = View.GONE
                ToastUtil.showToast(getString(R.string.toast_down_fail))
            }
            // Returning false also passes the message on to the Handler's own handleMessage.
            false
        })

    fun initDataAndEventLazy() {
        // The listener gets the tapped index and the adapter's current list.
        typeAdapter.setListener { i: Int, mdeviceList: MutableList<TopadBean> ->
            if (NoDoubleClickUtils.isDoubleClick()) return@setListener
            // A result of -1 is treated as no network, and nothing is downloaded.
            if (NetWork.getNetWorkInfo(this) == -1) {
                ToastUtil.showToast(getString(R.string.text_network_anomaly))
            } else {
                // The stored devices are reread on every tap; when none are stored, the field
                // keeps its previous contents.
                if (UserHelper.getDSPDevices() != null) {
                    topadBeanList = UserHelper.getDSPDevices()!!.toMutableList()
                }
                var boolean = false
                if (topadBeanList != null) {
                    val size = topadBeanList!!.size
                    if (size > 0) {
                        for (j in 0 until size) {
                            // A device counts as already added when any stored device has the same
                            // mac_name; in that case the else branch only shows the repeat toast.
                            if (topadBeanList!![j].mac_name == mdeviceList[i].mac_name) {
                                boolean = true
                                break
                            }
                        }
                    }
                }

                System.out.println("BUG 点击了吧-----" + mdeviceList[i].mac_name + "---" + mdeviceList[i].app_url)
                // 未添加过的设备先下载其应用包，下载成功后再添加
                if (!boolean) {
                    // The package is saved under the zip folder inside the app's save path.
                    val savePath = Tool.getSavePath(this)
                    val saveDir = "$savePath/zip"
                    val url = mdeviceList[i].app_url
                    DownloadUtil.downloadFile3(
                        url,
                        saveDir,
                        mdeviceList[i].mac_name,
                        mdeviceList[i].mac_name,
                        false,
                        object : DownloadUtil.OnDownloadListener {
                            override fun onDownloadSuccess() {
                                // The callbacks only post Messages; mHandler was created with the
                                // activity on the main thread, so view updates happen there
                                // whatever thread DownloadUtil calls back on.
                                val msg = Message()
                                msg.what = downsuccess
                                // The list and the index travel in the message so the success
                                // branch can find the tapped entry.
                                msg.obj = mdeviceList
                                msg.arg1 = i
                                mHandler.sendMessage(msg)
                            }

                            override fun onDownloading(progress: Int) {
                                val msg = Message()
                                msg.what = downloading
                                msg.obj = progress
                                mHandler.sendMessage(msg)
                            }

                            override fun onDownloadFailed() {
                                val msg = Message()
                                msg.what = downfail
                                mHandler.sendMessage(msg)
                            }

                        })
                } else {
                    ToastUtil.showToast(getString(R.string.text_add_repeate))
                }
            }
        }
        typeAdapter.setOnItemClickListener { _, _, position: Int ->
            System.out.println("BUG 这个的sdsds值为" + position)
        }
        // Only pull-to-refresh is active; it refetches the type list.
        srl_test.setEnableLoadMore(false)
        srl_test.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getDSPTypeList()
                // The refresh indicator is closed at once; the fetch result arrives later through
                // its own callback.
                refreshLayout.finishRefresh()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }
        })
    }

    /**
     * 获取mac_name的list
     */
    fun getDSPTypeList() {
        // A new empty list takes the field's place before the request; the adapter and any running
        // download keep the old one. On success it is replaced by the server list, which is then
        // handed to the adapter.
        mdeviceList = mutableListOf()
        showLoading()
        // Logged-in users use getDSPType and guests use nogetDSPType; both results are handled the
        // same way.
        if (UserHelper.isLogin()) {
            RetrofitUtil.obtainApi(ServiceApi::class.java)
                .getDSPType()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    hideLoading()
                    // Only code 0 replaces the list. On any other code, or on an error, the
                    // adapter keeps showing its previous data.
                    if (result.code == 0) {
                        mdeviceList = result.data.list
                        typeAdapter.setNewData(mdeviceList)
                        relskeletonScreen?.hide()
                    }
                }, { e ->
                    hideLoading()
                    System.out.println("BUG 进来的dssss----" + e)
                })
        } else {
            RetrofitUtil.obtainApi(ServiceApi::class.java)
                .nogetDSPType()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    hideLoading()
                    if (result.code == 0) {
                        mdeviceList = result.data.list
                        typeAdapter.setNewData(mdeviceList)
                        relskeletonScreen?.hide()
                    }
                }, { e ->
                    hideLoading()
                    System.out.println("BUG 进来的dsssssdasdsa----" + e)
                })
        }

    }

    fun addDSP(uuid: String, position: Int, aList: List<TopadBean>) {
        // Request body for the add call, holding only the device uuid.
        val map = HashMap<String, String>()
        map["uuid"] = uuid
        System.out.println("BUG 添加这个的值为---" + aList[position].uuid + "====" + aList[position].mac_name)
        var tempBean = TopadBean()
        tempBean.mac_name = aList[position].mac_name
        tempBean.modeltype = aList[position].modeltype
        tempBean.cover_url = aList[position].cover_url

        // A copy of the tapped entry; mac_list holds the whole list so enterTypeActivity can look
        // up fuid by uuid.
        tempBean = TopadBean()
        tempBean.uuid = aList[position].uuid
        tempBean.mac_name = aList[position].mac_name
        tempBean.remark = aList[position].remark
        tempBean.en_name = aList[position].en_name
        tempBean.en_remark = aList[position].en_remark
        tempBean.modeltype = aList[position].modeltype
        tempBean.cover_url = aList[position].cover_url
        tempBean.app_url = aList[position].app_url
        tempBean.fuid = aList[position].fuid
        tempBean.mac_list = aList
        if (UserHelper.getDSPTypeDevices() != null) {
            nameList = UserHelper.getDSPTypeDevices()!!.toMutableList()
        }
        var boole = false
        val size = nameList.size
        if (size > 0) {
            for (i in 0 until size) {
                // Matching is by modeltype. If a type with modeltype X is already stored, this
                // device is not added to nameList but still goes into topadBeanList below.
                if (nameList[i].modeltype == tempBean.modeltype) {
                    boole = true
                    break
                }
            }
        }
        if (!boole) {
            nameList.add(tempBean)
            UserHelper.setDSPTypeDevices(nameList)
        }

        if (topadBeanList != null) {
            // A device not yet in the list is put at the front, so the newest device comes first,
            // and the success toast is shown.
            if (!topadBeanList!!.contains(tempBean)) {
                ToastUtil.showToast(getString(R.string.text_add_sucessful))
                topadBeanList!!.add(0, tempBean)
            }
        }

        // The loading view stays up until the add request returns.
        showLoading()
        // Logged-in users call addDSPType and guests call noaddDSPType; either way the device
        // screen opens and this activity finishes, even when the request fails.
        if (UserHelper.isLogin()) {
            RetrofitUtil.obtainApi(ServiceApi::class.java)
                .addDSPType(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    hideLoading()
                    System.out.println("BUG 进来这里了")
                    // The device list is saved and "RefreshDevice" is posted only on success, so a
                    // failed request leaves the stored list unchanged.
                    UserHelper.setDSPDevices(topadBeanList)
                    EventBus.getDefault().post("RefreshDevice")
                    val bean = result.data
                    // A logged-in success opens the screen with the bean the server returns; the
                    // error branch falls back to the local tempBean.
                    enterTypeActivity(bean)
                    finish()
                }, { e ->
                    hideLoading()
                    enterTypeActivity(tempBean)
                    finish()
                })
        } else {
            RetrofitUtil.obtainApi(ServiceApi::class.java)
                .noaddDSPType(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    hideLoading()
                    System.out.println("BUG 还是这里进来这里了")
                    // The guest path always opens the screen with the local tempBean.
                    enterTypeActivity(tempBean)
                    UserHelper.setDSPDevices(topadBeanList)
                    EventBus.getDefault().post("RefreshDevice")
                    finish()
                }, { e ->
                    hideLoading()
                    System.out.println("BUG 进入之类来了咯sdsd----" + e)
                    enterTypeActivity(tempBean)
                    finish()
                })

        }
    }

    /**
     * 进入Type Activity的通用封装 接收的是item的数值
     */
    fun enterTypeActivity(topadBean: TopadBean) {
        val bundle = Bundle()
        bundle.putString("deviceName", topadBean.mac_name)
        bundle.putString("uuid", topadBean.uuid)

        // A null app_url becomes empty, which leads to the non-zip branch below.
        val app_url = topadBean.app_url ?: ""
        val uuid = topadBean.uuid ?: ""
        // fuid comes from the mac_list entry whose uuid matches; if there is none it falls back to
        // 0, which does not equal the id below, so the screen is TypeActivity.
        val fuid = topadBean.mac_list.find {
            uuid == it.uuid
        }?.fuid ?: 0
        // For a URL containing ".zip" only the isZip flag is set; any other URL is passed on in
        // the bundle with isZip false.
        if (app_url.contains(".zip")) {
            bundle.putBoolean("isZip", true)
        } else {
            bundle.putString("app_url", app_url)
            bundle.putBoolean("isZip", false)
        }
        // CommonDefine.current is reset to 0 before the next screen starts.
        CommonDefine.current = 0
        val intent = Intent()
        // Only this fixed fuid opens SensesWebActivity; every other value opens TypeActivity.
        if (fuid == "8765feca-ed9d-11ee-aa8c-52540014e899") {//SENSES的app
            intent.setClass(this, SensesWebActivity::class.java)
        } else {
            intent.setClass(this, TypeActivity::class.java) //这里根据app区分跳到普通的Type还是特殊的
        }
        intent.putExtras(bundle)
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Messages already queued are dropped, so their view updates and addDSP do not run on the
        // destroyed activity.
        mHandler.removeCallbacksAndMessages(null)
    }
}
