package com.vellavio.music.home.bean

import com.vellavio.music.collect.bean.ContentsBean

/**
 * One section of the music home feed.
 */
class MenuBean {
    var uuid: String? = null
    var name: String? = null
    var has_more = 0
    var more_type: String? = null
    var contents: List<ContentsBean>? = null
}
