package com.vellavio.music.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellavio.music.R
import com.vellavio.music.bean.ProductBean

/**
 * The device's spec list: one name (k) and value (v) a row.
 */
class DevicesInfoApiAdapter : BaseQuickAdapter<ProductBean.ApiListBean, BaseViewHolder>(R.layout.item_devices_info_api) {
    override fun convert(helper: BaseViewHolder, item: ProductBean.ApiListBean) {
        helper.setText(R.id.tv_key, item.k)
        helper.setText(R.id.tv_value, item.v)
    }
}
