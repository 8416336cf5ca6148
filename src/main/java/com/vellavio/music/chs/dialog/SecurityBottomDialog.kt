/*
 * Shows a bottom-anchored list dialog of SecurityBean entries under a title, marking the entry
 * whose title equals select. onCreate inflates the layout, binds the list through an anonymous
 * BaseQuickAdapter, and wires the cancel button and item clicks. show() stretches the window to
 * full width at the bottom before displaying it. A caller registers an OnClickBottom through
 * setOnClickBottom; it receives the tapped bean just before the dialog dismisses itself.
 */
package com.vellavio.music.chs.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellavio.music.R
import com.vellavio.music.chs.bean.SecurityBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ruffian.library.widget.RTextView

class SecurityBottomDialog(context: Context, dataList: MutableList<SecurityBean>, title: String, select: String) : Dialog(context, R.style.BottomDialog) {

    /**
     * Created in onCreate, so it stays null until the dialog is first shown.
     */
    var adapter: BaseQuickAdapter<SecurityBean, BaseViewHolder>? = null
    var onClick: OnClickBottom? = null
    var dataList: MutableList<SecurityBean>
    var title: String
    /**
     * Compared with each item's title in convert. An item is highlighted only on an exact string
     * match, so a value that matches no title highlights nothing, and duplicate titles are all
     * highlighted.
     */
    var select: String
    var mContext: Context

    init {
        this.dataList = dataList
        this.title = title
        this.select = select
        mContext = context
    }

    interface OnClickBottom {
        fun onItemClick(item: SecurityBean)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_security_bottom)
        val tvCancel = findViewById<TextView>(R.id.tv_cancel)
        tvCancel.setOnClickListener {
            dismiss()
        }
        val title = findViewById<TextView>(R.id.tv_title)
        title.text = this.title
        try {
            adapter = object : BaseQuickAdapter<SecurityBean, BaseViewHolder>(R.layout.item_dialog_icon_text) {
                override fun convert(holder: BaseViewHolder, item: SecurityBean) {
                    holder.setGone(R.id.iv_icon, false)
                    val name = holder.getView<RTextView>(R.id.tv_name)
                    name.text = item.title
                    // A matched row gets a light blue background, blue text and a check drawable
                    // on the right. Every other row resets all three, since a recycled view may
                    // still carry an earlier highlight.
                    if (select == item.title) {
                        name.helper.backgroundColorNormal = Color.parseColor("#D5E6F6")
                        name.setTextColor(Color.parseColor("#328FF2"))
                        name.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null, ContextCompat.getDrawable(mContext, R.mipmap.icon_select_press),
                            null
                        );
                    } else {
                        // A colour of 0 is fully transparent, which clears the highlight
                        // background.
                        name.helper.backgroundColorNormal = 0
                        name.setTextColor(Color.parseColor("#000000"))
                        name.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null, null,
                            null
                        );
                    }
                }
            }
            findViewById<RecyclerView>(R.id.rv_data).layoutManager = LinearLayoutManager(mContext)
            findViewById<RecyclerView>(R.id.rv_data).adapter = adapter
            adapter?.setNewData(dataList)
            // The click position indexes dataList directly, which is the same list handed to
            // setNewData, so the callback receives the bean shown in that row.
            adapter?.setOnItemClickListener { _, _, position ->
                onClick?.onItemClick(dataList[position])
                // Dismissal comes after the callback, so the listener runs while the dialog is
                // still open.
                this@SecurityBottomDialog.dismiss()
            }
        }catch (e: Exception){

        }
    }

    override fun show() {
        // Window attributes are set before super.show(), so the dialog first appears at full
        // width, content height and pinned to the bottom.
        window?.decorView?.setPadding(0, 0, 0, 0)
        val lp: WindowManager.LayoutParams? = window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp?.gravity = Gravity.BOTTOM
        window?.attributes = lp
        super.show()
    }

    fun setOnClickBottom(onClick: OnClickBottom) {
        this.onClick = onClick
    }
}
