/*
 * Mutable entry for a BaseRecyclerViewAdapterHelper multi-type list. Its item type mirrors
 * menuType, so setting menuType chooses the layout the adapter binds. Playlist, content and advert
 * fields are all optional.
 */
package com.vellavio.music.home.bean

import com.vellavio.music.bean.AdvertBean
import com.vellavio.music.bean.HomePlaylistsBean
import com.vellavio.music.collect.bean.ContentsBean
import com.chad.library.adapter.base.entity.MultiItemEntity

class HomeMusicMultiItemBean : MultiItemEntity {
    /**
     * This is computed on each read, so changing menuType later changes the item type. Until
     * menuType is set, it is 0.
     */
    override val itemType: Int
        get() = menuType
    var menuType=0
    var uuid: String? = null
    var name: String? = null
    var cnTitle: String? = null
    var enTitle: String? = null
    var source: String? = null
    var hasMore: Boolean? = null
    var has_more = 0
    var more_type: String? = null
    var attribute: String? = null
    var list: List<HomePlaylistsBean>? = null
    var contents: List<ContentsBean>? = null
    var advert: AdvertBean? = null
    var isFree: Boolean? = null //是否免费
    var playList: List<HomePlaylistsBean>? = null
}
