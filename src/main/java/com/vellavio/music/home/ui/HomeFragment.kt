/*
 * Builds the home and profile screen: a header with the user's avatar, name, motto and VIP badge;
 * a row of recently played items; a row of the user's playlists; a short menu of liked-songs and
 * play-history shortcuts; and an ad banner. initDataAndEvent attaches adapters and click
 * listeners, and initDataAndEventLazy wires the toolbar buttons and then starts the first loads of
 * user info, banner and user-center lists. onResume and setUserVisibleHint repeat the refreshes.
 * Each request runs on the io scheduler and delivers its result on the main thread, where it
 * writes straight into views looked up through requireView(). Most account-related taps check
 * UserHelper.isLogin() and send logged-out users to OneKeyLoginActivity instead.
 */
package com.vellavio.music.home.ui

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellavio.music.R
import com.vellavio.music.chs.bean.AppUpdataNewBean
import com.vellavio.music.base.BaseFragment
import com.vellavio.music.bean.HomeBean
import com.vellavio.music.bean.HomePlaylistsBean
import com.vellavio.music.bean.MyPlaylists
import com.vellavio.music.bean.UserBean
import com.vellavio.music.bean.UserInfoBean
import com.vellavio.music.home.MyShoppMallActivity
import com.vellavio.music.home.adapter.FindSongListAdapter
import com.vellavio.music.home.adapter.HomeMusicAdapter
import com.vellavio.music.home.bean.AlpineBean
import com.vellavio.music.net.BaseResponse
import com.vellavio.music.net.NewBaseResponse
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.onekeylogin.OneKeyLoginActivity
import com.vellavio.music.pyq.adapter.RecentlyAdater
import com.vellavio.music.pyq.ui.VipPyqActivity
import com.vellavio.music.ui.AlbumListDetailActivity
import com.vellavio.music.ui.MemberInfoActivity
import com.vellavio.music.ui.MessageActivity
import com.vellavio.music.ui.MyCollectionsListActivity
import com.vellavio.music.ui.MyPlayListDetailActivity
import com.vellavio.music.ui.PlayListDetailActivity
import com.vellavio.music.ui.SearchCategoryActivity
import com.vellavio.music.ui.user.UserInfoActivity
import com.vellavio.music.ui.widgets.SettingDialog
import com.vellavio.music.user.UserHelper
import com.vellavio.music.utils.ToastUtil
import com.vellavio.music.utils.UpdateUtil
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class HomeFragment : BaseFragment() {
    /**
     * Adapter for the horizontal recently-played row; getCollectByType fills it with
     * HomePlaylistsBean items from the user-center response's recentlyRecord, and its click
     * handler chooses an album or playlist detail page by the item's type.
     */
    private var homeMusicAdapter: HomeMusicAdapter? = null
    /**
     * Adapter for the playlist row; getCollectByType always puts a freshly built MyPlaylists()
     * first and appends the user's own playlists after it.
     */
    private var mSongListAdapter: FindSongListAdapter? = null
    /**
     * Adapter for the vertical shortcut menu; its items are localized label strings, and the click
     * handler picks the destination by comparing the tapped label with those same strings.
     */
    private var recentlyAdater: RecentlyAdater? = null
    private var isFirstLoadData = true
    private var curpage = 1
    private var perpage = 10
    /**
     * Subscription of the banner request, kept so onDestroyView can dispose it and a late response
     * cannot reach requireView() after the view is gone.
     */
    private var alpineDisposable: Disposable? = null

    /**
     * Every view id looked up with requireView().findViewById in this class must exist in this
     * layout, or the lookup returns null and the typed call fails.
     */
    override fun layoutResId(): Int {
        return R.layout.fragment_home
    }

    /**
     * Only attaches layout managers, adapters and listeners; no data is loaded here, so the lists
     * stay empty until getCollectByType runs.
     */
    override fun initDataAndEvent() {
        // Horizontal, not reversed, so recent items scroll sideways in the order the adapter holds
        // them.
        requireView().findViewById<RecyclerView>(R.id.rv_my_history)
            .setLayoutManager(LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false))
        homeMusicAdapter = HomeMusicAdapter()
        homeMusicAdapter!!.setSmall(true)
        requireView().findViewById<RecyclerView>(R.id.rv_my_history).setAdapter(homeMusicAdapter)
        if (homeMusicAdapter != null) {
            homeMusicAdapter!!.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                    // The position indexes the adapter's current data, which is the recentlyRecord
                    // list last set by getCollectByType.
                    var bean: HomePlaylistsBean = homeMusicAdapter?.data!!.get(position)
                    // Only the exact type "album" opens the album page; every other value, null
                    // included, falls through to the playlist page, which also gets an empty
                    // string as its fourth argument. Both calls also receive the tapped item's
                    // cover image view.
                    if (bean.type == "album") {
                        AlbumListDetailActivity.start(
                            activity,
                            bean.source,
                            bean.source_id,
                            view.findViewById(R.id.iv_item_pic)
                        )
                    } else {
                        PlayListDetailActivity.Companion.start(
                            activity,
                            bean.source,
                            bean.source_id,
                            "",
                            view.findViewById(R.id.iv_item_pic)
                        )
                    }
                }
            })
        }


        // Same horizontal layout as the history row, built from context instead of activity.
        val mSongList = requireView().findViewById<RecyclerView>(R.id.rv_collect_list)
        mSongList!!.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        mSongListAdapter = FindSongListAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_collect_list)
            .setAdapter(mSongListAdapter)
        mSongListAdapter!!.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                run {
                    // Taps that arrive while the fragment has no host activity are ignored, so the
                    // cast to Context below never sees null.
                    if (activity != null) {
                        // 没有uuid的条目进入我的歌单列表，有uuid的条目进入歌单详情
                        val list = mSongListAdapter!!.data
                        val mPlayLists = list[position]
                        val uuid = mPlayLists.uuid
                        if (TextUtils.isEmpty(uuid)) {
                            // Login is checked only on the uuid-less path; an entry with a uuid
                            // opens its detail page whatever the login state.
                            if (UserHelper.isLogin()) {
                                MyPlayListActivity.start(activity as Context)
                            } else {
                                startActivity(
                                    Intent(
                                        activity,
                                        OneKeyLoginActivity::class.java
                                    )
                                )
                            }
                        } else {
                            // The detail screen receives the playlist id under the extra key
                            // "uuid".
                            startActivity(
                                Intent(activity, MyPlayListDetailActivity::class.java)
                                    .putExtra("uuid", uuid)
                            )
                        }
                    }
                }
            }
        })

        // No orientation given, so this list is vertical.
        requireView().findViewById<RecyclerView>(R.id.rv_my_recently).setLayoutManager(
            LinearLayoutManager(context)
        )
        recentlyAdater = RecentlyAdater()
        requireView().findViewById<RecyclerView>(R.id.rv_my_recently).setAdapter(recentlyAdater)
        if (recentlyAdater != null) {
            recentlyAdater!!.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(
                    adapter: BaseQuickAdapter<*, *>?,
                    view: View?,
                    position: Int
                ) {
                    if (activity != null) {
                        // Both shortcuts need an account; logged-out taps go to the login screen
                        // no matter which label was tapped.
                        if (UserHelper.isLogin()) {
                            val type: String? = recentlyAdater?.data?.get(position)
                            // Compares against getString at tap time, so the labels must come from
                            // the same string resources that getCollectByType uses. For example, a
                            // tapped "liked" label opens the collections list with COLLECT_TYPE,
                            // and any label matching neither resource does nothing.
                            if (type == getString(R.string.text_my_loke)) {
                                val intent = Intent(
                                    getContext(),
                                    MyCollectionsListActivity::class.java
                                )
                                intent.putExtra("type", MyCollectionsListActivity.Companion.COLLECT_TYPE)
                                startActivity(intent)
                            } else if (type == getString(R.string.text_play_history)) {
                                // The same collections screen serves both shortcuts; only the
                                // "type" extra separates them.
                                val intent = Intent(
                                    getContext(),
                                    MyCollectionsListActivity::class.java
                                )
                                intent.putExtra("type", MyCollectionsListActivity.Companion.HISTORY_TYPE)
                                startActivity(intent)
                            }
                        } else {
                            startActivity(
                                Intent(
                                    activity,
                                    OneKeyLoginActivity::class.java
                                )
                            )
                        }
                    }
                }
            })
        }

        // Opens VipPyqActivity for logged-in users; it is not started if the fragment has lost its
        // context.
        requireView().findViewById<TextView>(R.id.tv_mb_square)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    run {
                        if (UserHelper.isLogin()) {
                            val context = getContext()
                            if (context != null) {
                                VipPyqActivity.Companion.start(context)
                            }
                        } else {
                            startActivity(
                                Intent(
                                    activity,
                                    OneKeyLoginActivity::class.java
                                )
                            )
                        }
                    }
                }
            })

        // Logged-in users reach MemberInfoActivity through the context; logged-out users get the
        // login screen.
        requireView().findViewById<LinearLayout>(R.id.ll_member_center)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    run {
                        if (UserHelper.isLogin()) {
                            val context = getContext()
                            if (context != null) {
                                context.startActivity(
                                    Intent(
                                        getContext(),
                                        MemberInfoActivity::class.java
                                    )
                                )
                            }
                        } else {
                            startActivity(
                                Intent(
                                    activity,
                                    OneKeyLoginActivity::class.java
                                )
                            )
                        }
                    }
                }
            })

        // The header area opens the profile editor only for logged-in users.
        requireView().findViewById<View>(R.id.view_user).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                run {
                    if (UserHelper.isLogin()) {
                        val context = getContext()
                        if (context != null) {
                            UserInfoActivity.start(context)
                        }
                    } else {
                        startActivity(
                            Intent(
                                activity,
                                OneKeyLoginActivity::class.java
                            )
                        )
                    }
                }
            }
        })

        // Opens the mall activity with JUMP_TYPE set to MY_SHOP, so the mall screen is entered in
        // its own-goods mode rather than its default.
        requireView().findViewById<TextView>(R.id.tv_my_shop)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    //我的商品
                    if (UserHelper.isLogin()) {
                        val intent = Intent(getContext(), MyShoppMallActivity::class.java)
                        intent.putExtra(ShoppMallFragment.Companion.JUMP_TYPE, ShoppMallFragment.Companion.MY_SHOP)
                        if (activity != null) {
                            // The intent is only fired while a host activity exists.
                            activity!!.startActivity(intent)
                        }
                    } else {
                        startActivity(
                            Intent(
                                activity,
                                OneKeyLoginActivity::class.java
                            )
                        )
                    }
                }
            })
    }

    /**
     * The toolbar buttons set up here need no login, except through the screens they open. The
     * method ends by starting the first network loads.
     */
    override fun initDataAndEventLazy() {
        //事件处理
        requireView().findViewById<ImageView>(R.id.ll_search)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    startActivity(Intent(getContext(), SearchCategoryActivity::class.java))
                }
            })

        requireView().findViewById<ImageView>(R.id.iv_setting)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    isFirstLoadData = false
                    // The dialog is only built when a host activity exists, using the BottomDialog
                    // style; with no activity nothing is shown.
                    val dialog = if (activity != null) SettingDialog(
                        activity as Context,
                        R.style.BottomDialog
                    ) else null
                    if (dialog != null) {
                        dialog.show()
                    }
                }
            })

        requireView().findViewById<ImageView>(R.id.iv_message)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    startActivity(Intent(getContext(), MessageActivity::class.java))
                }
            })

        // The badge is tappable whatever the login state, but getUserInfo keeps it hidden unless
        // the user is VIP or SVIP.
        requireView().findViewById<ImageView>(R.id.iv_vip)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val context = getContext()
                    if (context != null) {
                        context.startActivity(
                            Intent(
                                getContext(),
                                MemberInfoActivity::class.java
                            )
                        )
                    }
                }
            })

        /**
         * remark：点击播放历史跳转进入历史记录界面
         */
        requireView().findViewById<TextView>(R.id.tv_my_history)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    run {
                        if (activity != null) {
                            val intent = Intent(
                                getContext(),
                                MyCollectionsListActivity::class.java
                            )
                            // Unlike the menu shortcuts, this passes the literal type "Record"
                            // rather than a MyCollectionsListActivity constant.
                            intent.putExtra("type", "Record")
                            startActivity(intent)
                        }
                    }
                }
            })

        // The three requests are independent and may complete in any order; each touches only its
        // own views, so their order here does not change the result.
        getUserInfo()

        getAlpineData()

        getCollectByType()
    }

    /**
     * Runs on every visibility change; only the visible case refreshes the update hint and message
     * count. onResume makes the same two calls, so both paths can fire for one appearance.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            //刷新升级信息
            checkUpAppVersion()
            getMsgCount()
            println("BUG 是否显示--setUserVisibleHint")
        }
    }

    /**
     * Re-fetches user info, lists, update state and message count each time the fragment resumes,
     * so changes made in other screens (login, playlist edits) show on return. The banner is not
     * reloaded here.
     */
    override fun onResume() {
        super.onResume()
        getUserInfo()
        getCollectByType()
        checkUpAppVersion()
        getMsgCount()
        println("BUG 是否显示--onResume")
    }

    /**
     * On code 0 the banner image is loaded from vipzone.cover_url and the banner becomes a link to
     * VipPyqActivity; any other code leaves it as it was, and errors are only printed.
     */
    fun getAlpineData() {
        alpineDisposable = RetrofitUtil.obtainApi(ServiceApi::class.java).alpine().subscribeOn(
            Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(
            Consumer { response: BaseResponse<AlpineBean> ->
                if (response.code == 0) {
                    val alpineBean = response.data
                    // Glide needs a live context, so the image is skipped when the fragment is
                    // detached, while the click listener below is still set.
                    val context = getContext()
                    if (context != null) {
                        Glide.with(context)
                            .load(alpineBean.vipzone.cover_url).into(
                                requireView().findViewById<ImageView>(R.id.iv_alipine_ad)
                            )
                    }
                    requireView().findViewById<ImageView>(R.id.iv_alipine_ad)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                val clickContext = getContext()
                                if (clickContext != null) {
                                    VipPyqActivity.Companion.start(clickContext)
                                }
                            }
                        })
                }
            },
            Consumer { e: Throwable -> e.printStackTrace() }
        )
    }

    /**
     * 重新拿取用户相关数据
     */
    fun getUserInfo() {
        // Logged in: fetch the profile and fill the header. Logged out: reset the header to its
        // default state locally without a request.
        if (UserHelper.isLogin()) {
            RetrofitUtil.obtainApi(ServiceApi::class.java).getUserInfoMine()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer{ response: BaseResponse<UserInfoBean> ->
                        if (isAdded) {
                            (activity as MainActivity?)!!.hideMainLoading()
                        }
                        // Whatever the result, the host's main loading indicator is hidden first,
                        // on success and in the error consumer alike; the cast expects the host to
                        // be MainActivity.
                        if (response.code == 0) {
                            val bean: UserBean? = response.data.user
                            // is_del == 1 marks a deleted account: show a toast, clear the stored
                            // account, log out, then open the login screen. The order keeps the
                            // login screen from starting while user data is still held.
                            if (bean != null && bean.is_del == 1) {
                                ToastUtil.showCustomToast(getString(R.string.account_deactivated))
                                UserHelper.destroyAccount()
                                UserHelper.loginOut()
                                gotoRegister()
                            } else {
                                // The user and device data are stored in UserHelper before the
                                // views are filled, so other screens read the new profile even if
                                // the view updates are skipped.
                                UserHelper.setUserInfo(bean!!)
                                response.data.devices.apply { UserHelper.setUserDevices(this) }
                                val context = getContext()
                                if (context != null) {
                                    // A null avatar_url leaves whatever image iv_header already
                                    // shows.
                                    if (bean.avatar_url != null) {
                                        Glide.with(context).load(bean.avatar_url)
                                            .into(
                                                requireView().findViewById<ImageView>(R.id.iv_header)
                                            )
                                    }
                                }

                                //昵称判空处理
                                if (requireView().findViewById<TextView>(R.id.tv_user_name) != null) {
                                    // A missing nickname falls back to a fixed placeholder text
                                    // instead of an empty label.
                                    if (bean.name == null) {
                                        requireView().findViewById<TextView>(R.id.tv_user_name).text =
                                            "请登录用户"
                                    } else {
                                        requireView().findViewById<TextView>(R.id.tv_user_name).text =
                                            bean.name
                                    }
                                }

                                //签名判空处理，有可能没有填写签名
                                if (requireView().findViewById<TextView>(R.id.tv_user_dec) != null) {
                                    if (bean.motto == null) {
                                        requireView().findViewById<TextView>(R.id.tv_user_dec).text =
                                            getString(R.string.text_logout_music_dec)
                                    } else {
                                        requireView().findViewById<TextView>(R.id.tv_user_dec).text =
                                            bean.motto
                                    }
                                }

                                //vip处理
                                if (bean.is_svip == true) {
                                    requireView().findViewById<ImageView>(R.id.iv_vip).visibility =
                                        View.VISIBLE
                                    requireView().findViewById<ImageView>(R.id.iv_vip)
                                        .setImageDrawable(
                                            resources.getDrawable(R.mipmap.icon_svip1)
                                        )
                                } else if (bean.is_vip == true) {
                                    requireView().findViewById<ImageView>(R.id.iv_vip).visibility =
                                        View.VISIBLE
                                    requireView().findViewById<ImageView>(R.id.iv_vip)
                                        .setImageDrawable(
                                            resources.getDrawable(R.mipmap.icon_vip1)
                                        )
                                } else {
                                    requireView().findViewById<ImageView>(R.id.iv_vip).visibility =
                                        View.GONE
                                }
                            }
                        }
                    }, Consumer { e: Throwable? ->
                        if (isAdded) {
                            (activity as MainActivity?)!!.hideMainLoading()
                        }
                        // Errors without a message are dropped silently; others are logged under
                        // the tag "LLPP".
                        if (e?.message != null) {
                            Log.e("LLPP", e.message!!)
                        }
                    }
                )
        } else {
            // Resets the header from local resources: the please-log-in name and tip, the default
            // avatar, and a hidden VIP badge.
            if (isAdded) {
                (activity as MainActivity?)!!.hideMainLoading()
            }
            if (requireView().findViewById<TextView>(R.id.tv_user_name) != null) {
                requireView().findViewById<TextView>(R.id.tv_user_name).text = getString(R.string.text_please_log_in)
            }
            Glide.with(requireView().findViewById<ImageView>(R.id.iv_header))
                .load(R.mipmap.mine_noheadericon)
                .into(requireView().findViewById<ImageView>(R.id.iv_header))
            if (requireView().findViewById<TextView>(R.id.tv_user_dec) != null) {
                requireView().findViewById<TextView>(R.id.tv_user_dec)
                    .setText(getString(R.string.text_please_log_in_tip))
            }
            requireView().findViewById<ImageView>(R.id.iv_vip).visibility = View.GONE
        }
    }

    private fun gotoRegister() {
        startActivity(Intent(activity, OneKeyLoginActivity::class.java))
    }

    fun getCollectByType() {
        // Returns early when the fragment is not attached, since every branch below calls
        // getString and requireView.
        if (!isAdded) {
            return
        }
        val myPlaylists: MutableList<MyPlaylists> = ArrayList<MyPlaylists>()
        val listRecently: MutableList<String> = ArrayList<String>()
        // The blank entry is always at index 0 of the playlist row, ahead of any playlists from
        // the server.
        myPlaylists.add(MyPlaylists())
        // Logged out: the history row and its title are hidden, the playlist row holds only the
        // blank entry, and the menu shows both liked and play-history.
        if (!UserHelper.isLogin()) {
            requireView().findViewById<TextView>(R.id.tv_my_history).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rv_my_history).visibility =
                View.GONE
            if (mSongListAdapter != null) {
                mSongListAdapter!!.setNewData(myPlaylists)
            }
            listRecently.add(getString(R.string.text_my_loke))
            listRecently.add(getString(R.string.text_play_history))
            if (recentlyAdater != null) {
                recentlyAdater!!.setNewData(listRecently)
            }
        } else {
            //usercenter
            RetrofitUtil.obtainApi(ServiceApi::class.java).getUserCenter()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer { homeBeanBaseResponse: NewBaseResponse<HomeBean> ->
                        //返回码
                        if (homeBeanBaseResponse.errcode == 0) {
                            val data = homeBeanBaseResponse.data
                            val recentlyRecords: List<HomePlaylistsBean>? =
                                if (data != null) data.recentlyRecord else null

                            //如果没有播放记录，就不显示
                            if (recentlyRecords == null || recentlyRecords.size == 0) {
                                requireView().findViewById<TextView>(R.id.tv_my_history).visibility = View.GONE
                                requireView().findViewById<RecyclerView>(R.id.rv_my_history)
                                    .setVisibility(View.GONE)
                                if (mSongListAdapter != null) {
                                    mSongListAdapter!!.setNewData(myPlaylists)
                                }
                                listRecently.add(getString(R.string.text_my_loke))
                                listRecently.add(getString(R.string.text_play_history))
                                if (recentlyAdater != null) {
                                    recentlyAdater!!.setNewData(listRecently)
                                }
                            } else {
                                // With play records the history row is shown instead, so the menu
                                // keeps only the liked entry and drops the play-history label.
                                requireView().findViewById<TextView>(R.id.tv_my_history).visibility = View.VISIBLE
                                requireView().findViewById<RecyclerView>(R.id.rv_my_history)
                                    .setVisibility(View.VISIBLE)
                                listRecently.add(getString(R.string.text_my_loke))
                                if (recentlyAdater != null) {
                                    recentlyAdater!!.setNewData(listRecently)
                                }
                                if (homeMusicAdapter != null) {
                                    homeMusicAdapter!!.setNewData(homeBeanBaseResponse.data.recentlyRecord)
                                }
                            }
                            // Runs on both branches once errcode is 0, so the playlist row ends as
                            // the blank entry plus the server playlists. For example, with no
                            // records and two playlists it shows three items: the blank entry
                            // first, then the two.
                            myPlaylists.addAll(homeBeanBaseResponse.data.myPlaylists)
                            if (mSongListAdapter != null) {
                                mSongListAdapter!!.setNewData(myPlaylists)
                            }
                        }
                    }, Consumer { e: Throwable? -> }
                )
        }
    }

    /**
     * 查询App的更新情况
     */
    fun checkUpAppVersion() {
        // The request result is only acted on with code 0: UpdateUtil.needUpdate decides from the
        // android field whether to show the tv_setting_hit marker, and a MainActivity host is told
        // the same state through visibilitySetting. Errors are ignored.
        RetrofitUtil.obtainApi(ServiceApi::class.java).getApkVersion().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ response: BaseResponse<AppUpdataNewBean> ->
                val data: AppUpdataNewBean = response.data
                println("BUG 这个的值为-->>" + data.android)
                if (response.code == 0) {
                    if (UpdateUtil.needUpdate(getContext(), data.android)) {
                        requireView().findViewById<TextView>(R.id.tv_setting_hit).visibility = View.VISIBLE
                        if (activity is MainActivity) {
                            (activity as MainActivity?)!!.visibilitySetting(true)
                        }
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_setting_hit).visibility = View.GONE
                        if (activity is MainActivity) {
                            (activity as MainActivity?)!!.visibilitySetting(false)
                        }
                    }
                }
            }, Consumer { e: Throwable? -> })
    }

    /**
     * Disposes the banner subscription before the view is torn down, so its consumer cannot call
     * requireView() afterwards.
     */
    override fun onDestroyView() {
        alpineDisposable?.dispose()
        super.onDestroyView()
    }

    /**
     * Only passes the hidden flag on and prints it; showing or hiding the fragment triggers no
     * refresh here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        println("BUG 是否显示--$hidden")
    }

    fun getMsgCount() {
        // Makes no request for logged-out users.
        if (UserHelper.isLogin()) {
            RetrofitUtil.obtainApi(ServiceApi::class.java).getMsgCount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer { response: BaseResponse<String?> ->
                        if (response.code == 0) {
                            val msgSize: String? = response.data
                            if (msgSize != null) {
                                Integer.parseInt(msgSize)
                            }
                        }
                    }, Consumer { throwable: Throwable? -> })
        }
    }
}
