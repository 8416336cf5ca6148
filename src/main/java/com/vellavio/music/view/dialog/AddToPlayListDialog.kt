/*
 * Bottom-anchored dialog listing AlbumsBean entries for the user to pick. onCreate sizes the
 * window and loads the layout, then initView binds the list and handlers; views exist only after
 * setContentView, so that order is required. Picking a row hands the item to the ClickEvent and
 * closes the dialog, while cancel only closes it.
 */
package com.vellavio.music.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellavio.music.R
import com.vellavio.music.bean.AlbumsBean
import com.vellavio.music.utils.SizeUtil
import com.vellavio.music.view.dialog.adapter.AddToPlayListTitleAdapter

class AddToPlayListDialog(context: Context,  data: List<AlbumsBean>, event: ClickEvent) :
    Dialog(context, R.style.normaldialog_style) {
    /**
     * Read once in initView, so reassigning it after creation does not refresh the list.
     */
    private var mTitleList:List<AlbumsBean> = data
    var onClickListener : ClickEvent = event
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window!!
        window.decorView.setPadding(0, 0, 0, 0)
        val layoutParams = window.attributes
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        // For example, a 2000 px tall screen gives a 1780 px window; toInt drops any fraction.
        layoutParams.height =
            (SizeUtil.getScreenHeight(context) * 0.89).toInt()
        window.attributes = layoutParams
        setContentView(R.layout.dialog_add_to_list_title)
        initView()
    }



    private fun initView() {

        val chooseTitleAdapter = AddToPlayListTitleAdapter(mTitleList)
        val rcTitle = findViewById<RecyclerView>(R.id.rv_choose_title)
        rcTitle.adapter = chooseTitleAdapter
        val tvAllCount = findViewById<TextView>(R.id.tv_allcount)
        // The count comes from the list passed in and is fixed once the dialog is created.
        tvAllCount.text = "共"+mTitleList.size+"个"
        val linearLayoutManager = LinearLayoutManager(context)
        val rcChooseTitle= findViewById<RecyclerView>(R.id.rv_choose_title)
        rcChooseTitle.layoutManager = linearLayoutManager
        val tvCancel = findViewById<TextView>(R.id.cancel)
        tvCancel.setOnClickListener {
            dismiss()
        }
        // The position indexes the adapter's own data, and the callback runs before dismiss, so
        // the caller still sees the dialog as showing.
        chooseTitleAdapter.setOnItemClickListener { adapter, view, position ->
            onClickListener.checkItem(chooseTitleAdapter.data[position])
            dismiss()
        }
    }

    /**
     * Implemented by the caller to receive the chosen album.
     */
    interface ClickEvent{
        fun checkItem(item:AlbumsBean)
    }
}
