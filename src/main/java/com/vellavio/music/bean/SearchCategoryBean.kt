package com.vellavio.music.bean

/**
 * <p>
 *  音乐播放器数据实体类
 *
</p> */
data class SearchCategoryBean(
    val img_path: String,
    val name: String,
    val uuid: String,
    val en_name: String
)
