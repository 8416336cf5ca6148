/*
 * Status bar settings for a screen, where the colour getter fills in a version-dependent default.
 */
package com.vellavio.music.utils

import android.graphics.Color
import android.os.Build
import com.vellavio.music.base.BaseApp
import com.vellavio.music.R

class StatusBarOptions(var isAddStatusView: Boolean = false,
                       var statusBarDarkMode: Boolean = false) {
    /**
     * 默认状态栏颜色
     */
    var statusColor: String? = null
        get() {
            // An explicit value wins. Assigning null restores the default: white on API 23+,
            // otherwise the blue colour resource read as a string.
            if (field != null) return field
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                "#FFFFFF"
            } else {
                BaseApp.instance.resources.getString(R.color.blue)
            }
        }

    /**
     * 底部状态栏颜色
     */
    var bottomStatusColor: Int = Color.parseColor("#00000000")


}
