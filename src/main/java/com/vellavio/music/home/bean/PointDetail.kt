/*
 * Immutable page of point records with paging counters, an error code and point totals.
 */
package com.vellavio.music.home.bean

data class PointDetail(
    val currentPage: Int,
    val data: List<PointDetailData>,
    val errcode: Int,
    val lastPage: Int,
    val msg: String,
    val perPage: Int,
    val remainPoints: Int,
    val total: Int,
    val userPoints: Int
)
