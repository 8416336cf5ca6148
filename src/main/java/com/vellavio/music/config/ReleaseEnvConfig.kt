/*
 * Production values; UrlConfig stores this shop URL and device id for the product type.
 */
package com.vellavio.music.config

object ReleaseEnvConfig {
    const val  title = "生产环境"

    const val  serverUrl = "https://app.example/"
    const val SenDevId = "RELEASE_SEN_DEV_ID_PLACEHOLDER"
    const val shopMallUrl = "https://shop.app.example/"
}
