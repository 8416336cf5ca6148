/*
 * Opens PictureSelector's gallery limited to images, in its WeChat style with Glide loading
 * previews, and hands the chosen LocalMedia list to the caller's callback.
 */
package com.vellavio.music.utils

import androidx.appcompat.app.AppCompatActivity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

object ImagePicker {
    fun startPicker(activity: AppCompatActivity, callback: OnResultCallbackListener<LocalMedia>) {
        // This overload allows only one image.
        startPicker(activity, 1, callback)
    }

    fun startPicker(activity: AppCompatActivity, maxSelectNum: Int, callback: OnResultCallbackListener<LocalMedia>) {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(maxSelectNum)
                .minimumCompressSize(100)
                .isWeChatStyle(true)
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(callback)
    }
}
