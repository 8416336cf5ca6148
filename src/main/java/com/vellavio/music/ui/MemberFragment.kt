/*
 * Shows a membership purchase screen with a horizontal package list, a two-row album grid, a buy
 * button and an agreement line. setData fills the header, preselects the first package and loads
 * both lists. Tapping a package toggles it as the only selection and copies its uuid, price and
 * name into the fields, which both buy buttons pass to PayActivity. setTip sets the button
 * wording, and whether the agreement line shows, from the selected package's tips. setData needs
 * the view to exist, and it fills the lists only after initDataAndEvent has created the adapters.
 */
package com.vellavio.music.ui

import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellavio.music.R
import com.vellavio.music.base.BaseFragment
import com.vellavio.music.bean.HomePlaylistsBean
import com.vellavio.music.bean.PackageX
import com.vellavio.music.bean.Packages
import com.vellavio.music.home.adapter.HomeMusicAdapter
import com.vellavio.music.pay.PayActivity
import com.vellavio.music.ui.adapter.ByVipAdapter
import com.chad.library.adapter.base.BaseQuickAdapter

import java.util.Locale

class MemberFragment : BaseFragment() {
    /**
     * These hold the current selection and are read by both buy buttons. Empty strings mean no
     * package is selected, which is the state a deselect leaves.
     */
    var mPackageid = ""
    var price = ""
    var vip_name = ""
    private var mByVipAdapter: ByVipAdapter?= null
    private var musicAdapter: HomeMusicAdapter?= null

    override fun layoutResId(): Int = R.layout.fragment_member

    override fun initDataAndEvent() {

        requireView().findViewById<RecyclerView>(R.id.rv_by_vip).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        mByVipAdapter = ByVipAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_by_vip).adapter = mByVipAdapter
        // A span count of 2 with horizontal orientation lays items out in two rows that scroll
        // sideways.
        requireView().findViewById<RecyclerView>(R.id.rv_song).layoutManager = GridLayoutManager(activity, 2, GridLayoutManager.HORIZONTAL, false)
        musicAdapter = HomeMusicAdapter()
        musicAdapter!!.setSmall(true)
        requireView().findViewById<RecyclerView>(R.id.rv_song).adapter = musicAdapter

        musicAdapter?.onItemClickListener = object: BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The item's type picks the screen: "album" opens AlbumListDetailActivity, and
                // anything else opens PlayListDetailActivity with an empty third argument. Both
                // also get the item's picture view.
                val bean: HomePlaylistsBean = musicAdapter?.data!![position]
                if (bean.type == "album"){
                    val source = bean.source
                    val source_id = bean.source_id
                    AlbumListDetailActivity.start(activity, source, source_id, view.findViewById(R.id.iv_item_pic))
                }else{
                    val source = bean.source
                    val source_id = bean.source_id
                    PlayListDetailActivity.start(activity, source, source_id, "", view.findViewById(R.id.iv_item_pic))
                }
            }
        }

        mByVipAdapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // This walks every package with a counter, flips the tapped one's select flag and
                // clears all others, so at most one stays selected. For example, with index 1
                // selected, tapping 1 clears all and empties the fields. Tapping 2 instead leaves
                // only 2 selected and copies its uuid, price and name.
                val data = mByVipAdapter?.data!!
                var i = 0
                for (bean in data){
                    if (i == position){
                        if (bean.select){
                            mByVipAdapter!!.data[i].select= false
                            // The tip and price still come from the tapped package even while it
                            // is being deselected.
                            setTip(bean.tips, bean.price)
                            mPackageid = ""
                            price = ""
                            vip_name = ""
                        }else{
                            mByVipAdapter!!.data[i].select = true
                            setTip(bean.tips, bean.price)
                            mPackageid = bean.uuid
                            price = bean.price
                            vip_name = bean.name
                        }
                    }else{
                        mByVipAdapter!!.data[i].select = false
                    }
                    i++
                }
                // All rows are redrawn because any of them may have changed its flag.
                mByVipAdapter!!.notifyDataSetChanged()
            }

        }

        requireView().findViewById<TextView>(R.id.vip_by).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val activity = activity
                if (activity != null){
                    PayActivity.start(activity, price, mPackageid, vip_name, true)
                }
            }
        })
        // A view with the same id in the host activity gets the same buy handler. The cast
        // requires the host to be MemberInfoActivity and throws for any other host.
        val activity = activity
        if (activity != null) {
            (activity as MemberInfoActivity).findViewById<TextView>(R.id.vip_by)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        PayActivity.start(activity, price, mPackageid, vip_name, true)
                    }
                })
        }
        requireView().findViewById<TextView>(R.id.auto_play).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                MyWebViewActivity.start(this@MemberFragment.activity, "https://music-vendor.example//useragreement.html", getString(R.string.text_register_protocol2))
            }
        })
        // The text is picked from the default locale's language code when the screen is set up.
        // Any code other than "zh" gets the English text, and the orange span marks the agreement
        // title.
        if (Locale.getDefault().language == "zh") {
            requireView().findViewById<TextView>(R.id.auto_play).text = Html.fromHtml("开通即同意" +
                    "<font color=#F29100>" +
                    "《会员协议》" +
                    "</font>" +
                    "(含自动续费条款)")

        } else {
            requireView().findViewById<TextView>(R.id.auto_play).text = Html.fromHtml("Agree to the" +
                    "<font color=#F29100>" +
                    "《Membership Agreement》" +
                    "</font>" +
                    "upon activation (including automatic renewal terms)")
        }
    }

    override fun initDataAndEventLazy() {
    }

    fun setData(data: Packages) {
        // A vipType of 2 selects the SVIP icon and title, and any other value selects the plain
        // VIP ones.
        requireView().findViewById<ImageView>(R.id.iv_tupe).setImageResource(if (data.vipType == 2) R.mipmap.icon_svip1 else R.mipmap.icon_vip1)
        requireView().findViewById<TextView>(R.id.tv_title).text = getString(if (data.vipType == 2) R.string.svip_album_tip else R.string.vip_album_tip)
        requireView().findViewById<TextView>(R.id.tv_description).text = data.desc

        // A null list counts as empty and hides the buy button, but the selection fields keep
        // their earlier values.
        val packageList = data.packageList?:ArrayList()
        if (packageList.isNotEmpty()) {
            // The first package is preselected and mirrored into the fields, so the buy button
            // works without a tap.
            packageList[0].select = true
            mPackageid = packageList[0].uuid
            price = packageList[0].price
            vip_name = packageList[0].name
            setTip(packageList[0].tips, packageList[0].price)
            mByVipAdapter?.setNewData(packageList as MutableList<PackageX>?)
            requireView().findViewById<TextView>(R.id.vip_by).visibility = View.VISIBLE
        }else{
            requireView().findViewById<TextView>(R.id.vip_by).visibility = View.GONE
        }
        // Albums load whether or not any package exists.
        musicAdapter?.setNewData(data.albums)
    }

    /**
     * A non-empty tip gives the button the text_dredge_auto format and shows the agreement line. A
     * null or empty tip uses text_dredge and hides the line. Either way, price fills the format's
     * placeholder.
     */
    private fun setTip(tip: String?, price: String?) {
        requireView().findViewById<TextView>(R.id.vip_tip).text = tip
        if (!TextUtils.isEmpty(tip)){
            requireView().findViewById<TextView>(R.id.vip_by).text = String.format(getString(R.string.text_dredge_auto), price)
            requireView().findViewById<TextView>(R.id.auto_play).visibility = View.VISIBLE
        }else{
            requireView().findViewById<TextView>(R.id.vip_by).text = String.format(getString(R.string.text_dredge), price)
            requireView().findViewById<TextView>(R.id.auto_play).visibility = View.GONE
        }
    }

}
