/*
 * Fills each voucher card row from a CouponBean: name, validity text, price, usage tip, and either
 * a gift icon or a price block. The type given to the constructor decides the card's status for
 * every row. INUSERD and EXPRIED show a status stamp, and any other value shows an exchange button
 * that opens CardExchangeActivity with the coupon's uuid. reSizeTextView fits the price and the
 * tip into a fixed width before their text is set.
 */
package com.vellavio.music.home.adapter

import android.content.Intent
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.vellavio.music.R
import com.vellavio.music.utils.DisplayUtil
import com.vellavio.music.home.bean.CouponBean
import com.vellavio.music.home.ui.CardExchangeActivity
import com.vellavio.music.home.ui.CardVoucherActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * type is compared with CardVoucherActivity's constants, not with the item, so every row in one
 * adapter shows the same status.
 */
class CardVoucherAdapter(var type: Int) :
    BaseQuickAdapter<CouponBean, BaseViewHolder>(R.layout.item_card_voucher) {
    override fun convert(helper: BaseViewHolder, item: CouponBean) {
        val tv_exchange = helper.getView<TextView>(R.id.tv_card_exchange)
        val iv_status = helper.getView<ImageView>(R.id.iv_card_status)
        helper.getView<TextView>(R.id.tv_card_name).text = item.name
        helper.getView<TextView>(R.id.tv_validity_time).text =
                String.format(mContext.getString(R.string.text_validity_time), item.duration)
        val price = helper.getView<TextView>(R.id.tv_price)
        val tip = helper.getView<TextView>(R.id.tv_card_tip)
        // The price starts at 24 sp and the tip at 16 sp. Sizing measures the given string with
        // the view's paint, so it does not depend on the text currently in the view.
        reSizeTextView(price, item.price, 24)
        reSizeTextView(tip, item.use_desc, 16)
        price.text = item.price
        tip.text = item.use_desc
        // Only item.type 1 shows the gift icon and hides the price block, and any other value does
        // the reverse. Both views are set in each branch because a recycled row may keep the
        // previous state.
        if (item.type == 1) {
            helper.getView<ImageView>(R.id.iv_card_gift).visibility = View.VISIBLE
            helper.getView<View>(R.id.ll_price).visibility = View.GONE
        } else {
            helper.getView<ImageView>(R.id.iv_card_gift).visibility = View.GONE
            helper.getView<View>(R.id.ll_price).visibility = View.VISIBLE
        }

        if (type == CardVoucherActivity.INUSERD) {
            iv_status.setImageResource(R.mipmap.ic_card_used)
            // INVISIBLE hides the button but keeps its space, so the card layout does not shift
            // between statuses.
            tv_exchange.visibility = View.INVISIBLE
            iv_status.visibility = View.VISIBLE
        } else if (type == CardVoucherActivity.EXPRIED) {
            tv_exchange.visibility = View.INVISIBLE
            iv_status.visibility = View.VISIBLE
            iv_status.setImageResource(R.mipmap.ic_card_expire)
        } else {
            tv_exchange.visibility = View.VISIBLE
            iv_status.visibility = View.GONE
            // The listener reads item.uuid from this bind call, so a tap opens the exchange screen
            // for the coupon shown in that row.
            tv_exchange.setOnClickListener {
                val intent = Intent(mContext, CardExchangeActivity::class.java)
                intent.putExtra("uuid", item.uuid)
                mContext.startActivity(intent)
            }
        }
    }

    /**
     * Only text wider than 110dp is shrunk, starting at testSize sp and stepping down 1 sp until
     * it fits. Text that already fits is shown at testSize sp. For example, a price too wide at 24
     * sp is tried at 23, then 22, and so on. If nothing fits, the loop ends with the size set to 1
     * sp.
     */
    private fun reSizeTextView(textView: TextView, text: String, testSize: Int) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, testSize.toFloat())
        val paint = textView.paint
        val width = paint.measureText(text)

        val maxWidth = DisplayUtil.dpTopx(mContext, 110f)
        if (width > maxWidth) {
            var textSize = testSize
            while (textSize > 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
                val tmpPaint = textView.paint
                // setTextSize updates the view's paint, so each pass measures at the size just
                // set.
                val tempWidth = tmpPaint.measureText(text)
                if (tempWidth <= maxWidth) {
                    break
                }
                textSize--
            }
        }
        textView.invalidate()//刷新
    }
}
