package com.vellavio.music.chs.bean

/**
 * Holds an app version record with its url, identifiers and update log.
 */
data class App(
    val id: Int,
    val updateLog: List<UpdateLog>,
    val url: String,
    val uuid: String,
    val version: String
)
