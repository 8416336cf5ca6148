/*
 * A bottom-anchored dialog that lists SecurityBean entries by title, highlights the one whose
 * title equals select, and reports a tapped entry to the OnClickBottom listener before closing.
 * onCreate binds the title, the cancel button and the list. show adjusts the window to full width
 * at the bottom before the dialog appears. The listener is optional and is read at tap time, so
 * setOnClickBottom can be called any time before the user taps.
 */
package com.vellavio.music.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellavio.music.R
import com.vellavio.music.bean.SecurityBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ruffian.library.widget.RTextView

class SecurityBottomDialog(
    context: Context,
    var dataList: List<SecurityBean>,
    var title:String,
    var select:String,
) : Dialog(context, R.style.BottomDialog) {
    var mContext:Context = context
    var adapter: BaseQuickAdapter<SecurityBean, BaseViewHolder>? = null
    var onClick: OnClickBottom? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_security_bottom)

        //设置取消按钮点击事件
        this.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        val tvTitle = this.findViewById<TextView>(R.id.tv_title)
        tvTitle.text = title
        try {
            adapter = object : BaseQuickAdapter<SecurityBean, BaseViewHolder>(R
                .layout.item_dialog_icon_text) {
                override fun convert(holder: BaseViewHolder, item: SecurityBean) {
                    holder.setGone(R.id.iv_logo,false)
                    val tvData = holder.getView<RTextView>(R.id.tv_text)
                    tvData.setText(item.title)
                    // Selection is by title equality, so every entry that shares the selected
                    // title is highlighted, and a select value that matches nothing leaves all
                    // rows plain.
                    if(select==item.title){
                        tvData.helper.setBackgroundColorNormal(Color.parseColor("#D5E6F6"))
                        tvData.setTextColor(Color.parseColor("#328FF2"))
                        tvData.setCompoundDrawablesWithIntrinsicBounds(null,null,ContextCompat.getDrawable(
                            mContext,R.mipmap.icon_select_press),null)
                    }else{
                        tvData.helper.setBackgroundColorNormal(Color.TRANSPARENT)
                        tvData.setTextColor(Color.parseColor("#000000"))
                        tvData.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null)
                    }

                }
            }
            findViewById<RecyclerView>(R.id.rv_data).layoutManager = LinearLayoutManager(mContext)
            findViewById<RecyclerView>(R.id.rv_data).adapter = adapter

            // The adapter gets the same list the click handler indexes, so position maps directly
            // into dataList. Replacing dataList after this point changes what a tap reports
            // without changing the rows shown.
            adapter?.setNewData(dataList)
            adapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener{
                override fun onItemClick(
                    adapter: BaseQuickAdapter<Any, BaseViewHolder>?,
                    view: View?,
                    position: Int
                ) {
                    val item = dataList[position]
                    // With no listener set, a tap only dismisses the dialog.
                    onClick?.onItemClick(item)
                    dismiss()
                }
            }
        }catch (ex:Exception){}
    }

    /**
     * 显示
     */
    override fun show() {
        val window = window
        if (window != null) {
            val decorView = window.decorView
            // Clearing the decor padding lets the content reach both screen edges at MATCH_PARENT
            // width.
            decorView.setPadding(0, 0, 0, 0)
            val lp = window.attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT //setLayout的效果一致
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp.gravity = Gravity.BOTTOM

            // Attributes are applied before super.show(), so the dialog first appears already
            // placed at the bottom.
            window.attributes = lp
        }
        super.show()
    }

    fun setOnClickBottom(onClick: OnClickBottom){
        this.onClick = onClick
    }

    interface OnClickBottom{
        fun onItemClick(item: SecurityBean)
    }
}
