/*
 * Lists the stores received in the "list" extra and returns the one the user taps. Each row shows
 * the store name plus a select tag that is visible only when the store's select flag is true, so
 * the caller's current choice is marked. A tap sets RESULT_OK with "storeId" and "storeName" and
 * finishes. The back button finishes without setting a result.
 */
package com.vellavio.music.home.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellavio.music.R
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.home.bean.Store
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.android.synthetic.main.activity_recycler_title.*

class CardStoreAdress : BaseActivity() {
    private var mAdapter:BaseQuickAdapter<Store,BaseViewHolder>?=null
    override fun layoutResId(): Int {
        return R.layout.activity_recycler_title
    }

    override fun loadData(isRestoreInstance: Boolean) {
    }

    override fun initDataAndEvent() {
        setStatusBarColor(resources.getColor(R.color.transparent))
        // A missing extra gives an empty list, so the screen shows no rows.
        val list=intent?.getParcelableArrayListExtra<Store>("list")?: ArrayList()
        mAdapter=object : BaseQuickAdapter<Store, BaseViewHolder>(R.layout.item_card_store){
            override fun convert(holder: BaseViewHolder, item: Store) {
                holder.setText(R.id.tv_store_name,item.name)
                holder.setVisible(R.id.select_tag,item.select)
            }
        }
        rv_adress.layoutManager=LinearLayoutManager(this)
        rv_adress.adapter=mAdapter
        mAdapter?.setNewData(list)
        mAdapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val intent=Intent()
                // The position indexes the adapter data, which is the list passed in, so the uuid
                // and name belong to the tapped row.
                intent.putExtra("storeId",mAdapter?.data!![position].uuid)
                intent.putExtra("storeName",mAdapter?.data!![position].name)
                setResult(Activity.RESULT_OK,intent)
                finish()
            }
        })
        iv_back.setOnClickListener { finish() }
    }

    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }

    override fun isShowMusicMenu(): Boolean {
        return false
    }
}
