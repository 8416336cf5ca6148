// Stand-in for the miracle image-editor library: its short-toast helper.
package com.miracle.view.imageeditor

import android.content.Context
import android.widget.Toast

fun toastShort(context: Context, msg: String) {
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}
