/*
 * Every field is nullable and defaults to null, so any subset may be given when building an Info.
 */
package com.vellavio.music.bean

import java.io.Serializable

/**
 * Serializable lets an Info go through Java serialization.
 */
data class Info (
    val accessType: String? = null,

    val downloadResourceExists: Boolean? = null,

    val free: Boolean? = null,

    val initVector: String? = null,

    val resourceExists: Boolean? = null,

    val securityKey: String? = null,

    val trackId: Int? = null,

    val url: String? = null
):Serializable
