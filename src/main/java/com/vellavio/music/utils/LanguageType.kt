/*
 * Integer codes for a language setting; zero stands for following the system.
 */
package com.vellavio.music.utils

object LanguageType{
    const val LANGUAGE_FOLLOW_SYSTEM = 0
    const val LANGUAGE_EN = 1
    const val LANGUAGE_CHINESE_SIMPLIFIED = 2
}
