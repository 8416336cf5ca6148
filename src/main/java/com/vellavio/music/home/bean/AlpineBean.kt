package com.vellavio.music.home.bean

/**
 * The "my" page's cards (product centre, about us, distributors, VIP zone) and the partner stores.
 * A card of type "url" opens heading_url; "buyvip" opens the member page.
 */
class AlpineBean {
    var product: CardBean = CardBean()
    var aboutus: CardBean = CardBean()
    var salse: CardBean = CardBean()
    var vipzone: CardBean = CardBean()
    var media: List<StoreBean> = ArrayList()
    var store: List<StoreBean> = ArrayList()

    class CardBean {
        var type: String = ""
        var heading_url: String = ""
        var cover_url: String = ""
    }

    class StoreBean {
        @JvmField var icon: String = ""
        @JvmField var title: String = ""
        @JvmField var union: String = ""
        @JvmField var link: String = ""
        @JvmField var share_text: String = ""
    }
}
