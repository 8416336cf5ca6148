/*
 * Holds one process-wide mutable string map, exposed as a static field.
 */
package com.vellavio.music.chs

class AddCommon {

    companion object {
        @JvmField
        var hashMap:HashMap<String,String> = HashMap<String, String>()
    }
}
