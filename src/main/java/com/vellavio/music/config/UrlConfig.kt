/*
 * Writes environment settings into SPUtils preferences. config maps a release type to a server
 * URL, a shop URL and a device id, and stores each one under a key from ReleaseSPType. The three
 * private getters only choose values, and config is the only method here that writes them. Any
 * unknown release type falls back to test values.
 */
package com.vellavio.music.config

import com.luck.picture.lib.tools.SPUtils

/**
 * 项目环境配置
 */
object UrlConfig {
    /**
     * Preference keys; because they are var, changing one changes where config writes.
     */
    object ReleaseSPType {
        var serverUrl = "ServerUrl"
        var shopMallUrl = "ShopMallUrl"
        var sensendDeveId = "SensendDeveId"
    }

    /**
     * Release type strings that config recognizes; any other string selects test values.
     */
    object ReleaseUrlType {
        var PRODUCT = "product_doc"

        var TEST = "test_doc"

        var DEV = "dev_doc"
    }

    /**
     * comUrl is used only when releaseType is DEV.
     */
    fun config(releaseType: String, comUrl: String?) {
        SPUtils.getInstance().put(ReleaseSPType.serverUrl, getServerUrl(releaseType,comUrl))
        SPUtils.getInstance().put(ReleaseSPType.shopMallUrl, getShopMallUrl(releaseType))
        SPUtils.getInstance().put(ReleaseSPType.sensendDeveId, getSensendDeveId(releaseType))
    }

    private fun getServerUrl(releaseType: String, comUrl: String?) =
        when (releaseType) {
            ReleaseUrlType.PRODUCT ->{
                "https://app.example/"
            }
            ReleaseUrlType.TEST ->{
                 "https://test.app.example/"
            }
            ReleaseUrlType.DEV ->{
                // DEV takes the caller's URL, and a null comUrl is stored as an empty string.
                comUrl?:""
            }
            else -> {
                  "https://test.app.example/"
            }
        }


    private fun getShopMallUrl(releaseType: String) =
        when (releaseType) {
             // DEV gets test shop and device values; only its server URL is set by the caller.
             ReleaseUrlType.DEV ->{
                 TestEnvConfig.shopMallUrl
            }

            ReleaseUrlType.PRODUCT ->{
                 ReleaseEnvConfig.shopMallUrl
            }
            ReleaseUrlType.TEST ->{
                 TestEnvConfig.shopMallUrl
            }
            else -> {
                 TestEnvConfig.shopMallUrl
            }
        }

    private fun getSensendDeveId(releaseType: String) =
        when (releaseType) {
             ReleaseUrlType.PRODUCT ->{
                 ReleaseEnvConfig.SenDevId
            }
            ReleaseUrlType.TEST ->{
                 TestEnvConfig.SenDevId
            }
             ReleaseUrlType.DEV ->{
                 TestEnvConfig.SenDevId
            }
            else -> {
                 TestEnvConfig.SenDevId
            }
        }
}
