package com.vellavio.music.home.bean

/**
 * A picture of the home banner.
 */
class BannerBean {
    var cover_url: String? = null
}
