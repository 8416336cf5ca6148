/*
 * Turns elapsed tick t into the seconds left as text, so tick 5 gives "55".
 */
package com.vellavio.music.login

import io.reactivex.functions.Function

internal object SmsCodeCountdownMapper : Function<Long, String> {
    override fun apply(t: Long): String {
        return (60 - t).toString()
    }
}
