package com.vellavio.music.bean

/**
 * <p>
 *  分享商品数据
 *
</p> */
data class ShareGoodsBean(
    val code: Int,
    val data: Data
)
