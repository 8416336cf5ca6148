/*
 * RxJava consumer that ignores the response and sets the shared HPApplication current play time to
 * zero.
 */
package com.vellavio.music.base

import com.vellavio.music.base.application.HPApplication
import com.vellavio.music.net.BaseResponse

import io.reactivex.functions.Consumer

object PlayTimeReset : Consumer<BaseResponse<Any>> {
    override fun accept(t: BaseResponse<Any>?) {
        HPApplication.curPlayTime = 0L
    }

}
