/*
 * Shows the member screen: it loads the user's profile and VIP data from ServiceApi, colours the
 * header by svip, vip or ordinary status, and builds one MemberFragment tab per package returned.
 * Both requests run on the io scheduler and deliver their results on the main thread, each calling
 * showLoading and hideLoading on its own. The ViewPager and the tab layout are wired to follow
 * each other. The activity stays registered on EventBus from initDataAndEvent until onDestroy, so
 * a successful WXPayEvent reloads the profile and VIP data.
 */
package com.vellavio.music.ui

import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.vellavio.music.R
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.bean.Packages
import com.vellavio.music.bean.UserInfoBean
import com.vellavio.music.bean.VipMemberBean
import com.vellavio.music.home.ui.CardVoucherActivity
import com.vellavio.music.home.ui.MemberPointActivity
import com.vellavio.music.net.BaseResponse
import com.vellavio.music.net.NewBaseResponse
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.pay.bean.WXPayEvent
import com.vellavio.music.ui.adapter.ByVipAdapter
import com.vellavio.music.ui.adapter.VipHaveAdapter
import com.vellavio.music.ui.bean.VipItemBean
import com.vellavio.music.user.UserHelper
import com.vellavio.music.view.TabEntity
import com.vellavio.music.view.TabFragmentPagerAdapter
import com.bumptech.glide.Glide
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.android.material.appbar.AppBarLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.layout_member_info_activity.*
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MemberInfoActivity : BaseActivity(), AppBarLayout.OnOffsetChangedListener {

    private val mVipHaveList = mutableListOf<VipItemBean>()
    private var mVipHaveAdapter: VipHaveAdapter? = null
    private var mByVipAdapter: ByVipAdapter? = null
    private var mTabAdapter: TabFragmentPagerAdapter? = null
    /**
     * After setVipFragment runs, this holds the fragment created for the last package in the list.
     */
    var vipMemberFragment: MemberFragment? = null
    var svipMemberFragment: MemberFragment? = null
    /**
     * Read from the launching intent. When true, setVipFragment opens on the tab of the package
     * whose vipType is 2.
     */
    var isCheckSony = false

    override fun layoutResId(): Int {
        return R.layout.layout_member_info_activity
    }

    override fun initDataAndEvent() {
        // Registration must be paired with the unregister in onDestroy, or EventBus keeps a
        // reference to the finished activity and still delivers WXPayEvent to it.
        EventBus.getDefault().register(this)
        isCheckSony = intent?.getBooleanExtra("isCheckSony", false) ?: false
        setStatusBarColor(resources.getColor(R.color.color_f5f5f5))
        // Created before the requests start because setVipFragment fills this adapter when the VIP
        // response arrives.
        mTabAdapter = TabFragmentPagerAdapter(supportFragmentManager)
        // The two requests are independent and their responses can arrive in either order.
        // getVipData sets the description texts, and setUserInfo sets their colours.
        getUserInfo()
        getVipData()
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Swiping updates the tab strip here, and tapping a tab moves the pager in
                // onTabSelect below. The inequality check skips setting a tab that is already
                // current.
                if (position != common_tablayout.currentTab) {
                    common_tablayout.currentTab = position
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
        common_tablayout.setOnTabSelectListener(object :OnTabSelectListener{
            override fun onTabSelect(position: Int) {
                viewPager.currentItem = position
            }

            override fun onTabReselect(position: Int) {
            }

        })
        iv_back.setOnClickListener {
            finish()
        }
        vip_by.setOnClickListener {
        }

        ll_activity_center.setOnClickListener {
            startActivity(Intent(this, MessageActivity::class.java))
        }
        ll_member_point.setOnClickListener {
            startActivity(Intent(this, MemberPointActivity::class.java))
        }
        ll_card_voucher.setOnClickListener {
            startActivity(Intent(this, CardVoucherActivity::class.java))
        }
        getVipPackagesData()
    }
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    /**
     * Only an errcode of 0 changes the screen. Any other code, or a failed request, just hides the
     * loading indicator and leaves the previous content in place.
     */
    private fun getVipData(){
        showLoading()
        RetrofitUtil.obtainApi(ServiceApi::class.java).getVipMember()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<NewBaseResponse<VipMemberBean>> {
                override fun accept(response: NewBaseResponse<VipMemberBean>) {
                    hideLoading()
                    if (response.errcode == 0){
                        val bean = response.data.vipDesc
                        tv_vipDesc.text = bean.vipDesc
                        tv_expireDesc.text = bean.expireDesc
                        val packagesList = response.data.packagesList
                        // An empty package list keeps whatever tabs already exist instead of
                        // clearing them.
                        if (packagesList.size > 0){
                            setVipFragment(packagesList)
                        }
                    }
                }
            }, Consumer { e ->
                hideLoading()
            })
    }
    /**
     * Clears the adapter, then adds one TabEntity and one new MemberFragment per package in list
     * order, so a package's index is also its tab index and page index. For example, with [A
     * vipType 1, B vipType 2] and isCheckSony true, checkTabPosition becomes 1 and the pager opens
     * on B. If several packages have vipType 2, the last one wins. If none do, the pager opens on
     * tab 0.
     */
    fun setVipFragment(packagesList:List<Packages>){
        mTabAdapter?.cleanTabList()
        var checkTabPosition = 0
        val tabList = ArrayList<CustomTabEntity>()
        packagesList.forEachIndexed { index, packages ->
            if (isCheckSony) {
                if (packages.vipType == 2) {
                    checkTabPosition = index
                }
            }
            tabList.add(TabEntity(packages.name))
            vipMemberFragment = MemberFragment()
            mTabAdapter?.addTab(vipMemberFragment, packages.name)
        }
        common_tablayout.setTabData(tabList)
        // With a single package, the selected text is drawn black and the indicator is hidden.
        if (packagesList.size == 1){
            common_tablayout.setTextSelectColor(resources.getColor(R.color.black))
            common_tablayout.setIndicatorHeight(0f)
        }
        // Keeps every page alive, so the fragments that receive data below are not destroyed when
        // the user swipes away.
        viewPager.offscreenPageLimit = packagesList.size
        viewPager.adapter = mTabAdapter
        viewPager.currentItem = checkTabPosition
        // Data is handed over only after the adapter is attached, looking each fragment up by the
        // same index used when adding it. If a lookup or cast throws, that page is left without
        // data and the remaining pages still get theirs.
        packagesList.forEachIndexed { index, packages ->
            try {
                val fragment = mTabAdapter?.getmFragmentList()?.get(index)
                (fragment as MemberFragment).setData(packages)
            }catch (e:Exception){
            }
        }
    }
    /**
     * Reads the user cached in UserHelper by getUserInfo and does nothing when none is cached.
     * is_svip is tested before is_vip, so a user with both flags gets the svip styling. Each
     * branch sets the same set of views so that switching status repaints everything.
     */
    private fun setUserInfo() {
        val user = UserHelper.userinfo
        if (user != null) {
            val avatar = user.avatar_url
            Glide.with(this).load(avatar).into(iv_pic)
            tv_user_name.text = user.name
            // 是否是 svip
            if (user.is_svip) {
                tv_user_name.setTextColor(Color.parseColor("#964A17"))
                iv_icon1.visibility = View.VISIBLE
                iv_icon1.setImageResource(R.mipmap.icon_svip1)
                iv_icon.visibility = View.VISIBLE
                iv_icon.setImageResource(R.mipmap.icon_svip)
                tv_vipDesc.setTextColor(Color.parseColor("#AE7B54"))
                tv_vipDesc.setTextColor(Color.parseColor("#AE7B54"))
                tv_expireDesc.setTextColor(Color.parseColor("#AE7B54"))
                vip_by.setBackgroundResource(R.drawable.shape_gradient_mb_yellow)
                iv_activity_center.setImageResource(R.mipmap.ic_hd_yellow)
                iv_member_point.setImageResource(R.mipmap.ic_jf_yellow)
                iv_card_voucher.setImageResource(R.mipmap.ic_kj_yellow)
                vip_by.text = getString(R.string.text_renew)
                constraint.setBackgroundResource(R.mipmap.bg_mb_svip)
            } else if (user.is_vip) {
                // 是否是 vip
                tv_user_name.setTextColor(Color.parseColor("#213967"))
                iv_icon1.visibility = View.VISIBLE
                iv_icon1.setImageResource(R.mipmap.icon_vip1)
                iv_icon.visibility = View.VISIBLE
                iv_icon.setImageResource(R.mipmap.icon_vip)
                tv_vipDesc.setTextColor(Color.parseColor("#213967"))
                tv_vipDesc.setTextColor(Color.parseColor("#213967"))
                tv_expireDesc.setTextColor(Color.parseColor("#213967"))
                vip_by.setBackgroundResource(R.drawable.shape_gradient_mb_blue)
                vip_by.text = getString(R.string.text_update_svip)
                constraint.setBackgroundResource(R.mipmap.bg_mb_vip)
                iv_activity_center.setImageResource(R.mipmap.ic_hd_blue)
                iv_member_point.setImageResource(R.mipmap.ic_jf_blue)
                iv_card_voucher.setImageResource(R.mipmap.ic_kj_blue)
            } else {
                iv_icon1.visibility = View.GONE
                iv_icon.visibility = View.GONE
                tv_user_name.setTextColor(Color.parseColor("#111111"))
                tv_vipDesc.setTextColor(Color.parseColor("#717974"))
                tv_vipDesc.setTextColor(Color.parseColor("#717974"))
                tv_expireDesc.setTextColor(Color.parseColor("#717974"))
                vip_by.setBackgroundResource(R.drawable.shape_gradient_mb_black)
                vip_by.text = getString(R.string.text_mb_av)
                constraint.setBackgroundResource(R.mipmap.bg_mb_ordinary)
                iv_activity_center.setImageResource(R.mipmap.ic_hd_black)
                iv_member_point.setImageResource(R.mipmap.ic_jf_black)
                iv_card_voucher.setImageResource(R.mipmap.ic_kj_black)
            }
        }
    }


    /**
     * Returns whole days from now until vipDate, truncated toward zero by Long division. A date 36
     * hours ahead gives 129,600,000 / 86,400,000 = 1. A date 30 hours past gives -108,000,000 /
     * 86,400,000 = -1, not -2.
     */
    fun getDays(vipDate: Date): Long {
        val calendar = Calendar.getInstance()
        val nowTimeInstance = Calendar.getInstance()
        calendar.setTime(vipDate)
        val vipDateTime = calendar.getTimeInMillis()
        val nowTime = nowTimeInstance.getTimeInMillis()
        // 24 * 60 * 60 * 1000 is 86,400,000, which fits in Int, and the subtraction is already
        // Long.
        val day = (vipDateTime - nowTime) / (24 * 60 * 60 * 1000)
        return day
    }

    /**
     * Logs the absolute collapse offset in pixels and compares it with 230 to choose the status
     * bar colour.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        Log.e("LLPP", "verticalOffset:${Math.abs(verticalOffset)}------")
        if (Math.abs(verticalOffset) > 230) {
            setStatusBarColor(resources.getColor(R.color.transparent))
        } else {
            setStatusBarColor(resources.getColor(R.color.transparent))
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun loadData(isRestoreInstance: Boolean) {
    }

    override fun isShowMusicMenu(): Boolean {
        return false
    }

    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }


    /**
     * On code 0, caches the user and devices in UserHelper and then calls setUserInfo, which reads
     * that cache. The caching must come first. Failures only hide loading and log the message.
     */
    private fun getUserInfo() {
        showLoading()
        RetrofitUtil.obtainApi(ServiceApi::class.java).getUserInfoMine()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<BaseResponse<UserInfoBean>> {
                override fun accept(response: BaseResponse<UserInfoBean>) {
                    hideLoading()
                    if (response.code == 0) {
                        val bean = response.data
                        val user = bean.user
                        UserHelper.setUserInfo(user)
                        val devices = bean.devices
                        UserHelper.setUserDevices(devices)
                        setUserInfo()
                    }
                }
            }, Consumer<Throwable> { e ->
                hideLoading()
                e.message?.let {
                    Log.e("LLPP", it)
                }
            })
    }

    private fun getVipPackagesData() {
    }

    /**
     * Delivered on the main thread, so the requests and view updates it triggers can run directly.
     * Events without success are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: WXPayEvent) {
        if (event.status.success) {
            getUserInfo()
            getVipPackagesData()
            getVipData()
        }
    }

}
