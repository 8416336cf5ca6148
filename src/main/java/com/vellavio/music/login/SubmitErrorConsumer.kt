package com.vellavio.music.login

import com.vellavio.music.utils.ToastUtil
import io.reactivex.functions.Consumer

/**
 * Failure of the SMS-code login request: the loading dialog closes and the error is shown.
 */
internal class SubmitErrorConsumer(private val listener: SubmitClickListener) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        listener.activity.hideLoading()
        ToastUtil.showToast(t.message)
    }
}
