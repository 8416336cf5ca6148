/*
 * Builds the home music screen: it wires the top bar to the search, hi-res and settings screens,
 * shows a shimmer skeleton over the section list, and fills that list from the home request.
 * getHomeMusicDataNew fetches the sections on the IO scheduler and rebuilds the shared
 * mMusicMultiList on the main thread, adding a banner row first when one is present. It then gives
 * that list to HomeMusicMenuAdapter and hides the skeleton and the host's loading view. The stored
 * Disposable lets a new request or onDestroyView cancel one still running. onResume reruns the
 * setup while the list is empty, and FresscoImageLoader loads banner covers with Glide.
 */
package com.vellavio.music.home.ui

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellavio.music.R
import com.vellavio.music.base.BaseFragment
import com.vellavio.music.bean.AdvertBean
import com.vellavio.music.enums.HomeMusicEnum
import com.vellavio.music.home.adapter.HomeMusicMenuAdapter
import com.vellavio.music.home.bean.BannerBean
import com.vellavio.music.home.bean.HomeIndexBean
import com.vellavio.music.home.bean.HomeMusicMultiItemBean
import com.vellavio.music.net.BaseResponse
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.ui.SearchCategoryActivity
import com.vellavio.music.ui.widgets.SettingDialog
import com.vellavio.music.user.UserHelper
import com.ap.mt.m08.operation.CommonUtil
import com.bumptech.glide.Glide
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen
import com.ethanhua.skeleton.Skeleton
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.youth.banner.loader.ImageLoader
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

/**
 * 音乐主界面
 */
class HomeMusicFragment : BaseFragment() {
    /**
     * Built in initDataAndEvent and hidden on both the success and the error path, so the
     * placeholder never outlives the first response.
     */
    private var skeletonScreen: RecyclerViewSkeletonScreen? = null
    /**
     * Assigned in initDataAndEvent before any request starts, so the response callbacks always
     * find it set.
     */
    private lateinit var mHomeAdapter: HomeMusicMenuAdapter
    /**
     * One list instance shared with the adapter, which is built on it and later handed it again
     * through setNewData. It is cleared and refilled in place on each response, and onResume
     * treats an empty list as nothing loaded yet.
     */
    private val mMusicMultiList: MutableList<HomeMusicMultiItemBean> = ArrayList()
    /**
     * Holds the running home request so that a new call or the view's destruction can cancel it.
     */
    private var mHomeDisposable: Disposable? = null

    /**
     * Shows or hides the settings hint. requireView throws if the fragment has no view at the time
     * of the call.
     */
    fun visibilitySetting(visibility: Boolean) {
        (requireView().findViewById<View>(R.id.tv_setting_hit) as TextView).setVisibility(
            if (visibility) View.VISIBLE else View.GONE
        )
    }

    override fun layoutResId(): Int = R.layout.fragment_home_music

    /**
     * Also runs from onResume whenever the list is empty, so each run rebinds the listeners,
     * builds a new adapter and skeleton, and sends another request.
     */
    override fun initDataAndEvent() {
        (requireView().findViewById<View>(R.id.search_tv) as TextView).setOnClickListener { startActivity(Intent(context, SearchCategoryActivity::class.java)) }
        (requireView().findViewById<View>(R.id.srl_music) as SmartRefreshLayout).setEnableLoadMore(false) //开启或禁止加载更多
        (requireView().findViewById<View>(R.id.srl_music) as SmartRefreshLayout).setEnableRefresh(false) //开启或禁止刷新
        (requireView().findViewById<View>(R.id.iv_home_top_search) as ImageView).setOnClickListener {
            // Both the search text and the top search icon open the same SearchCategoryActivity.
            startActivity(
                Intent(
                    context,
                    SearchCategoryActivity::class.java
                )
            )
        }
        (requireView().findViewById<View>(R.id.tv_home_top_hires) as TextView).setOnClickListener {
            startActivity(
                Intent(
                    context,
                    HiResMusicActivity::class.java
                )
            )
        }
        (requireView().findViewById<View>(R.id.iv_home_top_setting) as ImageView).setOnClickListener(
            View.OnClickListener {
                // activity is null while the fragment is detached, and then no dialog is created
                // or shown.
                val settingDialog = activity?.let { SettingDialog(it, R.style.BottomDialog) }
                settingDialog?.show()
            })

        //歌单列表
        (requireView().findViewById<View>(R.id.rv_menu_list) as RecyclerView).setLayoutManager(
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        )
        // The skeleton built below is given this same adapter, so that hiding the skeleton puts
        // the real adapter back on the list.
        mHomeAdapter = HomeMusicMenuAdapter(mMusicMultiList)
        (requireView().findViewById<View>(R.id.rv_menu_list) as RecyclerView).setAdapter(mHomeAdapter)
        (requireView().findViewById<View>(R.id.iv_tuning) as ImageView).setOnClickListener(
            View.OnClickListener { CommonUtil.ReadMainActiviy("com.vellavio.music", activity) })
        //骨架图
        skeletonScreen = Skeleton.bind((requireView().findViewById<View>(R.id.rv_menu_list) as RecyclerView))
            .adapter(mHomeAdapter)
            .shimmer(true)
            .angle(20)
            .frozen(false)
            .duration(2000)
            .color(R.color.color_c8c9ca)
            .load(R.layout.skeleton_home_music_item_layout)
            .show()
        (requireView().findViewById<View>(R.id.srl_music) as SmartRefreshLayout).setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            // Load-more is disabled above, so this is intentionally empty.
            override fun onLoadMore(refreshLayout: RefreshLayout) {}
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Refresh is switched off above, so this runs only if refresh is enabled again.
                getHomeMusicDataNew()
                // The refresh ends at once, without waiting for the request to finish, so the
                // indicator does not track the network call.
                refreshLayout.finishRefresh()
            }
        })
        // First load of the sections; the skeleton stays on screen until one of the callbacks
        // hides it.
        getHomeMusicDataNew()
    }

    private fun getHomeMusicData() {
        RetrofitUtil.obtainApi(ServiceApi::class.java).homeMusic()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<BaseResponse<HomeIndexBean>> {
                override fun accept(listBaseResponse: BaseResponse<HomeIndexBean>) {
                    if (listBaseResponse.code == 0) {
                        val menuBeans = listBaseResponse.data.menu
                        val playlistsBeans = listBaseResponse.data.playlists
                        val adList: List<AdvertBean>? = listBaseResponse.data.advert
                        UserHelper.saveAdLaunch(listBaseResponse.data.launch)
                        val adBean: AdvertBean? = listBaseResponse.data.launch
                        if (null != adBean) {
                            if (null != adBean.cover_url) {
                                Log.e("LLPP", adBean.cover_url)
                            }
                        }
                        mMusicMultiList.clear()
                        val playlistsBean = HomeMusicMultiItemBean()
                        playlistsBean.name = "歌单广场"
                        playlistsBean.has_more = 1
                        playlistsBean.source = if (playlistsBeans != null) playlistsBeans.source else null
                        playlistsBean.more_type = "playlist"
                        playlistsBean.playList = if (playlistsBeans != null) playlistsBeans.list else null
                        playlistsBean.menuType = HomeMusicEnum.getIndex("playlist")
                        mMusicMultiList.add(playlistsBean)
                        //封装数据为集合
                        if (menuBeans != null) {
                            var i = 0
                            for (menuBean in menuBeans) {
                                if (null != adList && i < adList.size) {
                                    val homeAdBean = HomeMusicMultiItemBean()
                                    homeAdBean.advert = adList[i]
                                    homeAdBean.menuType = 4
                                    mMusicMultiList.add(homeAdBean)
                                }
                                val multiItemBean = HomeMusicMultiItemBean()
                                multiItemBean.uuid = menuBean.uuid
                                multiItemBean.name = menuBean.name
                                multiItemBean.has_more = menuBean.has_more
                                multiItemBean.more_type = menuBean.more_type
                                multiItemBean.contents = menuBean.contents
                                if (menuBean.contents?.size == 1) {
                                    multiItemBean.menuType = 3
                                } else {
                                    multiItemBean.menuType = HomeMusicEnum.getIndex("album")
                                }
                                mMusicMultiList.add(multiItemBean)
                                i++
                            }
                        }
                        mHomeAdapter.setNewData(mMusicMultiList)
                    }
                    if (skeletonScreen != null) {
                        skeletonScreen!!.hide()
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(throwable: Throwable) {
                    if (skeletonScreen != null) {
                        skeletonScreen!!.hide()
                    }
                }
            })
    }

    /**
     * Each response element is copied into a fresh bean, and its menuType becomes 7 for attribute
     * "Banner" and 6 otherwise. A second pass copies the last "Banner" element into an extra bean
     * with menuType 5 and inserts it at index 0. For example, elements with attributes Song,
     * Banner, Banner at positions A, B, C give [A:6, B:7, C:7], and then [C':5, A:6, B:7, C:7].
     */
    fun getHomeMusicDataNew() {
        // Cancelling the earlier request keeps two responses from clearing and refilling the same
        // list in turn.
        mHomeDisposable?.dispose()
        mHomeDisposable = RetrofitUtil.obtainApi(ServiceApi::class.java).homeMusicNew()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<BaseResponse<List<HomeMusicMultiItemBean?>?>?> {
                override fun accept(listBaseResponse: BaseResponse<List<HomeMusicMultiItemBean?>?>?) {
                    // requireActivity throws once the fragment is detached, so the host's loading
                    // view is hidden only while the fragment is added. The cast expects the host
                    // to be MainActivity.
                    if (this@HomeMusicFragment.isAdded()) {
                        (requireActivity() as MainActivity).hideMainLoading()
                    }
                    // A non-zero code leaves the list and adapter as they were, and the skeleton
                    // is still hidden below.
                    if (listBaseResponse!!.code == 0) {
                        mMusicMultiList.clear()
                        // An exception thrown inside this consumer, such as from a null data, is
                        // passed by RxJava to the error consumer below.
                        val homeMusicMultiItemBeanList: List<HomeMusicMultiItemBean?> = listBaseResponse.data!!
                        Log.e("==666==", "getHomeMusicDataNew: " + homeMusicMultiItemBeanList.size)
                        // An empty response leaves the list empty, so the banner pass adds nothing
                        // and onResume will load again.
                        if (!homeMusicMultiItemBeanList.isNullOrEmpty()) {
                            var i = 0
                            val size: Int = homeMusicMultiItemBeanList.size
                            while (i < size) {
                                val multiItemBean = HomeMusicMultiItemBean()
                                // A null element throws here.
                                multiItemBean.cnTitle = homeMusicMultiItemBeanList.get(i)!!.cnTitle
                                multiItemBean.enTitle = homeMusicMultiItemBeanList.get(i)!!.enTitle
                                multiItemBean.hasMore = homeMusicMultiItemBeanList.get(i)!!.hasMore
                                multiItemBean.attribute = homeMusicMultiItemBeanList.get(i)!!.attribute
                                multiItemBean.list = homeMusicMultiItemBeanList.get(i)!!.list
                                if ("Banner" == homeMusicMultiItemBeanList.get(i)!!.attribute) {
                                    multiItemBean.menuType = 7
                                } else {
                                    multiItemBean.menuType = 6
                                }
                                mMusicMultiList.add(multiItemBean)
                                i++
                            }
                        }
                        // Every "Banner" match overwrites the same bean, so only the last banner
                        // section ends up at the top.
                        if (!mMusicMultiList.isNullOrEmpty()) {
                            val bannerMultiItemBean = HomeMusicMultiItemBean()
                            var i = 0
                            val size: Int = mMusicMultiList.size
                            while (i < size) {
                                // The banner copy is only appended after this loop ends, so the
                                // loop bound taken before it stays valid.
                                if ("Banner" == mMusicMultiList.get(i).attribute) {
                                    bannerMultiItemBean.cnTitle = mMusicMultiList.get(i).cnTitle
                                    bannerMultiItemBean.enTitle = mMusicMultiList.get(i).enTitle
                                    bannerMultiItemBean.hasMore = mMusicMultiList.get(i).hasMore
                                    bannerMultiItemBean.attribute = mMusicMultiList.get(i).attribute
                                    bannerMultiItemBean.list = mMusicMultiList.get(i).list
                                    bannerMultiItemBean.menuType = 5
                                }
                                i++
                            }
                            // menuType 5 is set only inside the loop, so the check reads it as
                            // proof that a banner was found.
                            if (bannerMultiItemBean.menuType == 5) {
                                // The banner section stays at its own position as well, so it
                                // appears twice: once first with menuType 5 and once in place with
                                // menuType 7.
                                mMusicMultiList.add(0, bannerMultiItemBean)
                            }
                        }
                        Log.e("==666==", "getHomeMusicDataNew: " + mMusicMultiList.size)
                        // The same instance the adapter was built with is passed again, after
                        // being refilled above.
                        mHomeAdapter.setNewData(mMusicMultiList)
                    }
                    if (skeletonScreen != null) {
                        skeletonScreen!!.hide()
                    }
                }
            }, object : Consumer<Throwable> {
                // On failure the list keeps its previous contents. Only the loading view and
                // skeleton are cleared.
                override fun accept(throwable: Throwable) {
                    if (this@HomeMusicFragment.isAdded()) {
                        (requireActivity() as MainActivity).hideMainLoading()
                    }
                    if (skeletonScreen != null) {
                        skeletonScreen!!.hide()
                    }
                }
            })
    }

    override fun onDestroyView() {
        // This stops the callbacks, which touch the adapter and requireActivity, from running
        // after the view is gone.
        mHomeDisposable?.dispose()
        mHomeDisposable = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // An empty list means no successful, non-empty load has happened yet, so the whole setup
        // and request run again.
        if (mMusicMultiList.size == 0) {
            initDataAndEvent()
        }
    }

    /**
     * 初始化banner图片资源
     */
    class FresscoImageLoader : ImageLoader() {
        /**
         * path must be a BannerBean, and any other type throws ClassCastException. A null or empty
         * cover_url leaves the ImageView unchanged.
         */
        override fun displayImage(context: Context, path: Any, imageView: ImageView) {
            val bannerBean: BannerBean = path as BannerBean
            if (!TextUtils.isEmpty(bannerBean.cover_url)) {
                Glide.with(context).load(bannerBean.cover_url).into(imageView)
            }
        }
    }

    /**
     * All loading happens in initDataAndEvent, so the lazy hook does nothing.
     */
    override fun initDataAndEventLazy() {}
}
