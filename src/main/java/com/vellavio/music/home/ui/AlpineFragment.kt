/*
 * Shows a screen that fetches one response from the service's alpine endpoint and fills two
 * two-column grids (media and store) and three cards (product, about, distributor) with cover
 * images. The response is kept in the companion's mAlpineBean, which the card click handlers read
 * to decide whether to open a web page or the member screen. Store items with a non-empty union
 * are opened through the Kepler web view service, and its status callback shows or dismisses a
 * loading dialog. Other store items, and all media items, open in a web view. initDataAndEvent
 * must run before getAlpineData because the success callback uses the lateinit adapters. Data is
 * fetched at the end of initDataAndEvent and again on every onResume, and pending requests are
 * cleared in onDestroyView.
 */
package com.vellavio.music.home.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import androidx.recyclerview.widget.GridLayoutManager
import com.vellavio.music.R
import com.vellavio.music.base.BaseFragment
import com.vellavio.music.home.adapter.MineShopAdapter
import com.vellavio.music.home.bean.AlpineBean
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.ui.MemberInfoActivity
import com.vellavio.music.ui.MyWebViewActivity
import com.vellavio.music.view.dialog.LoadingDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.kepler.jd.Listener.OpenAppAction
import com.kepler.jd.login.KeplerApiManager
import com.kepler.jd.sdk.bean.KelperTask
import com.kepler.jd.sdk.bean.KeplerAttachParameter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_alpine.*
import org.json.JSONException

class AlpineFragment : BaseFragment() {
    /**
     * Both adapters are assigned only in initDataAndEvent, so a response handled before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mMediaAdapter: MineShopAdapter
    private lateinit var mStoreAdapter: MineShopAdapter
    override fun layoutResId(): Int = R.layout.fragment_alpine

    override fun initDataAndEventLazy() {
    }
    /**
     * Passed unchanged as the last argument of openJDUrlPage.
     */
    val timeOut = 15
    /**
     * Created on the thread that constructs the fragment, and onStatus posts through it, so dialog
     * work runs on that thread's looper whatever thread the SDK reports from.
     */
    private var mHandler: Handler = Handler()
    private val mDisposables = CompositeDisposable()
    var mOpenAppAction: OpenAppAction = object : OpenAppAction {
        // Status 1 shows the dialog. Any other value drops the task reference before dismissing,
        // so a later cancel from the dialog has nothing to cancel.
        override fun onStatus(i: Int) {
            mHandler.post(Runnable {
                if (i == 1) {
                    dialogShow()
                } else {
                    mKelperTask = null
                    dialogDiss()
                }
            })
        }
    }
    var mKeplerAttachParameter = KeplerAttachParameter()
    /**
     * Holds the task returned by the most recent openJDUrlPage, which the dialog's cancel listener
     * marks as cancelled.
     */
    var mKelperTask: KelperTask? = null



    override fun initDataAndEvent() {
        // Until the first successful fetch the shared bean is null and a click does nothing. A
        // type other than "url" or "buyvip" also does nothing; the other two cards follow the same
        // rule.
        card_product_mine.setOnClickListener {
            if (mAlpineBean != null) {
                mAlpineBean?.product?.apply {
                    when (type) {
                        "url" -> MyWebViewActivity.start(
                            context,
                            heading_url, getString(R.string.text_product_center)
                        )
                        "buyvip" -> context?.apply {
                            startActivity(Intent(context, MemberInfoActivity::class.java))
                        }
                    }
                }
            }
        }

        card_about_mine.setOnClickListener {
            if (mAlpineBean != null) {
                mAlpineBean?.aboutus?.apply {
                    when (type) {
                        "url" -> MyWebViewActivity.start(
                            context,
                            heading_url, getString(R.string.text_about_mine)
                        )
                        "buyvip" -> context?.apply {
                            startActivity(Intent(context, MemberInfoActivity::class.java))
                        }
                    }
                }
            }
        }
        card_distributor.setOnClickListener {
            if (mAlpineBean != null) {
                mAlpineBean?.salse?.apply {
                    when (type) {
                        "url" ->  MyWebViewActivity.start(
                            context,
                            heading_url, getString(R.string.text_distributor)
                        )
                        "buyvip" -> if (context != null) {
                            context?.apply {
                                startActivity(
                                    Intent(
                                        context,
                                        MemberInfoActivity::class.java
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
        // Two columns per row, the same as the media grid below.
        rv_store.layoutManager = GridLayoutManager(context,2)
        mStoreAdapter = MineShopAdapter()
        rv_store.adapter = mStoreAdapter
        mStoreAdapter.setOnItemClickListener { adapter, view, position ->
            var storeBean = mStoreAdapter.data[position]
            // A non-empty union goes to the Kepler web view service; otherwise the item's link and
            // title open in the in-app web view. Only JSONException is caught around the SDK call.
            if (storeBean.union.isNotEmpty()) {
                try {
                        println("点进去了----->" + storeBean.union)
                        mKelperTask = KeplerApiManager.getWebViewService().openJDUrlPage(
                            storeBean.union,
                            mKeplerAttachParameter,
                            this@AlpineFragment.activity,
                            mOpenAppAction,
                            timeOut
                        )
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }else{
                println("点进去了-2222---->" + storeBean.link)
                MyWebViewActivity.start(
                    this@AlpineFragment.activity,
                    storeBean.link, storeBean.title )
            }
        }
        rv_media.layoutManager = GridLayoutManager(context,2)
        mMediaAdapter = MineShopAdapter()
        rv_media.adapter = mMediaAdapter
        // Besides opening the item's page, copies its share_text to the clipboard as plain text.
        mMediaAdapter.setOnItemClickListener { adapter, view, position ->
            var mediaBean = mMediaAdapter.data[position]
            MyWebViewActivity.start(
                this@AlpineFragment.activity,
                mediaBean.link,mediaBean.title)
            val cm = this@AlpineFragment.activity?.getSystemService(Context.CLIPBOARD_SERVICE)
            val mClipData = ClipData.newPlainText("Label", mediaBean.share_text)
            (cm as ClipboardManager).setPrimaryClip(mClipData)
        }
        getAlpineData()
    }
     /**
      * The placeholder applies to all three cover loads. A response with code 0 replaces both
      * grids' data, stores the bean and loads only the covers whose URL is non-empty. Any other
      * code leaves the screen unchanged, and a failed request only hides the loading indicator.
      */
     fun getAlpineData() {
         val options = RequestOptions()
             .placeholder(R.mipmap.lost_logo)
         mDisposables.add(RetrofitUtil.obtainApi(ServiceApi::class.java).alpine()
             .subscribeOn(Schedulers.io())
             .observeOn(AndroidSchedulers.mainThread())
             .subscribe(
                 {
                     hideLoading()
                     if (it.code == 0) {
                         mMediaAdapter.setNewData(it.data.media)
                         mStoreAdapter.setNewData(it.data.store)
                         // Stored in the companion, so the card handlers, and any other instance
                         // of this fragment, see the latest response.
                         mAlpineBean = it.data
                         if (!TextUtils.isEmpty(it.data.product.cover_url)) {
                             activity?.apply {
                                 println(
                                     "BUG 图片委-" + it.data.product.cover_url
                                 )
                                 Glide.with(this)
                                     .load(it.data.product.cover_url)
                                     .apply(options)
                                     .into(iv_product_center_img)
                             }
                         }
                         if (!TextUtils.isEmpty(it.data.aboutus.cover_url)){
                             activity?.apply {
                                 Glide.with(this)
                                     .load(it.data.aboutus.cover_url)
                                     .apply(options)
                                     .into(iv_about_mine_img)
                             }
                         }
                         if (!TextUtils.isEmpty(it.data.salse.cover_url)){
                             activity?.apply {

                                 Glide.with(this)
                                     .load(it.data.salse.cover_url)
                                     .apply(options)
                                     .into(iv_distributor)
                             } }
                     }
                 },
                 {
                     hideLoading()

                 }))
     }

    /**
     * Created on first use and reused afterwards.
     */
    var dialog: LoadingDialog? = null

    internal fun dialogShow() {
        // The cancel listener is attached only when the dialog is first built, and it reads
        // mKelperTask when it fires, so it always cancels the current task.
        if (dialog == null) {
            dialog = LoadingDialog(activity)
            dialog?.setOnCancelListener { dialog ->
                mKelperTask?.setCancel(true)
            }
        }
        dialog?.show()
    }

    internal fun dialogDiss() {
        if (dialog != null) {
            dialog?.dismiss()
        }
    }

    /**
     * Shared by every instance and kept after the fragment is destroyed.
     */
    companion object{
        var mAlpineBean:AlpineBean?=null
    }

    override fun onResume() {
        super.onResume()
        // Each resume starts a new request and adds it to mDisposables; earlier requests still
        // pending are not disposed.
        getAlpineData()
    }

    override fun onDestroyView() {
        // Cleared before super so no callback touches the views after they are gone. clear, unlike
        // dispose, leaves the container usable for requests added on a later resume.
        mDisposables.clear()
        super.onDestroyView()
    }



}
