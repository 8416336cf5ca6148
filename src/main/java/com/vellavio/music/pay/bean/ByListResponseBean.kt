/*
 * Pairs a count with a list of ByListData entries; count is separate from the list's size.
 */
package com.vellavio.music.pay.bean

data class ByListResponseBean(
    val count: Int,
    val data: List<ByListData>
)
