// Stand-in for the miracle image-editor library: turns a picture path into a Uri.
package com.miracle.view.imageeditor.utils

import android.content.Context
import android.net.Uri
import java.io.File

object FileUtils {

    /** A path that already has a scheme (file://, content://, http://) is parsed; a plain path gives a file:// Uri. */
    fun getUriByPath(context: Context?, path: String?): Uri {
        val value = path ?: ""
        return if (value.contains("://")) Uri.parse(value) else Uri.fromFile(File(value))
    }
}
