package com.vellavio.music.chs.bean

/**
 * Wraps a list of ByListData entries with an integer count beside it.
 */
data class ByListResponseBean(
    val count: Int,
    val data: List<ByListData>
)
