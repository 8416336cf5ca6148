/*
 * Test values; UrlConfig uses this shop URL and device id for every non-product type.
 */
package com.vellavio.music.config

object TestEnvConfig {
    const val  title = "测试环境"

    const val  serverUrl = "https://test.app.example/"
    const val  SenDevId = "TEST_SEN_DEV_ID_PLACEHOLDER"
    const val shopMallUrl = "https://mall.app.example/"
}
