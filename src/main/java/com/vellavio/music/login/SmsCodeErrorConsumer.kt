/*
 * Accepts any Throwable and drops it, so nothing reaches the caller.
 */
package com.vellavio.music.login

import io.reactivex.functions.Consumer

internal object SmsCodeErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        // Countdown errors are ignored.
    }
}
