/*
 * Shows each reply as one line of "name:text". The name comes from the user when one is present,
 * and otherwise from the staff.
 */
package com.vellavio.music.chs.adpter

import com.vellavio.music.R
import com.vellavio.music.chs.bean.RepliesBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class QaRepliesAdapter(data:List<RepliesBean>) : BaseQuickAdapter<RepliesBean, BaseViewHolder>(R.layout.item_qa_replies_layout,data) {
    override fun convert(helper: BaseViewHolder, item: RepliesBean) {
        if(item.user!=null){
            helper.setText(R.id.tv_replies,item.user.name+":"+item.text)
        }else{
            // This branch assumes staff is set whenever user is null.
            helper.setText(R.id.tv_replies,item.staff.name+":"+item.text)
        }
    }
}
