/*
 * Consumer for a DevicepageBean response whose result is never used; a code of 0 leads to no
 * action, and neither does any other code.
 */
package com.vellavio.music.ui

import com.vellavio.music.chs.bean.DevicepageBean
import com.vellavio.music.net.BaseResponse
import io.reactivex.functions.Consumer

internal object ViewInfoResponseConsumer : Consumer<BaseResponse<DevicepageBean>> {

    override fun accept(response: BaseResponse<DevicepageBean>) {
        if (response.code == 0) {
            //结果无需处理
        }
    }

}
