/*
 * Renders each reply as one line of name, colon and text, using the user's name when a user is set
 * and the staff member's name otherwise.
 */
package com.vellavio.music.qa.adapter

import com.vellavio.music.R
import com.vellavio.music.qa.bean.RepliesBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class QaRepliesAdapter (data:List<RepliesBean>) : BaseQuickAdapter<RepliesBean, BaseViewHolder>(
        R.layout.item_qa_replies_layout,data) {

    override fun convert(helper: BaseViewHolder, item: RepliesBean) {

        if (item.user != null) {
            // No space goes after the colon, so a name N with the text "hi" shows as "N:hi".
            helper.setText(R.id.tv_replies, item.user.name + ":" + item.text)
        } else {
            helper.setText(R.id.tv_replies, item.staff.name + ":" + item.text)

        }
    }
}
