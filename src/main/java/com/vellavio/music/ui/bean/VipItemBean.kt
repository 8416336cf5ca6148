/*
 * Holds one VIP entry as a title paired with its icon drawable.
 */
package com.vellavio.music.ui.bean

import android.graphics.drawable.Drawable

data class VipItemBean(var title:String,var icDrawable:Drawable)
