/*
 * Like SecurityBean, an Int id with text, but here the text is questionTitle and is declared
 * first.
 */
package com.vellavio.music.chs.bean

import androidx.annotation.Keep

@Keep
data class UserSecurityBean(
    val questionTitle: String,
    val id: Int
)
