/*
 * Exposes one shared mutable string map as a static Java field.
 */
package com.vellavio.music.chs.common

class AddCommon {

    companion object {

        @JvmField
        var hashMap: HashMap<String, String> = HashMap()

    }


}
