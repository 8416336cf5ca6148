package com.vellavio.music.ui.widgets

import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.vellavio.music.R

/**
 * The app's load-more footer for BaseQuickAdapter lists: "loading", "failed, tap to retry" and
 * "no more" rows of view_load_more.
 */
class AlpineLoadMoreView : LoadMoreView() {
    override fun getLayoutId(): Int = R.layout.view_load_more

    override fun getLoadingViewId(): Int = R.id.load_more_loading_view

    override fun getLoadFailViewId(): Int = R.id.load_more_load_fail_view

    override fun getLoadEndViewId(): Int = R.id.load_more_load_end_view
}
