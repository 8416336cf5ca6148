/*
 * Mutable holder for the home response: hint text, menu, banners, adverts, a launch advert and a
 * playlists block with its source. Every field starts null.
 */
package com.vellavio.music.home.bean

import com.vellavio.music.bean.AdvertBean
import com.vellavio.music.bean.HomePlaylistsBean
import java.util.ArrayList

class HomeIndexBean {
    var hintText: String? = null

    var menu: List<MenuBean>? = null
    var banner: ArrayList<BannerBean>? = null
    var advert: List<AdvertBean>? = null

    var launch: AdvertBean? = null

    var playlists: PlayListsBean? = null

    open class PlayListsBean {
        var list: List<HomePlaylistsBean>? = null
        var source: String? = null
    }

}
