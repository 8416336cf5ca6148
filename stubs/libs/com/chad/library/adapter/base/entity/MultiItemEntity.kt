// Stand-in for BaseRecyclerViewAdapterHelper 2.x: the item type of a multi-layout row.
package com.chad.library.adapter.base.entity

/** A row of BaseMultiItemQuickAdapter; itemType picks its layout. */
interface MultiItemEntity {
    val itemType: Int
}
