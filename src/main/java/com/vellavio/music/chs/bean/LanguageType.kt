/*
 * Integer codes for a language choice, where 0 means follow the system setting.
 */
package com.vellavio.music.chs.bean

object LanguageType {
    const val LANGUAGE_FOLLOW_SYSTEM = 0
    const val LANGUAGE_EN = 1
    const val LANGUAGE_CHINESE_SIMPLIFIED = 2
}
