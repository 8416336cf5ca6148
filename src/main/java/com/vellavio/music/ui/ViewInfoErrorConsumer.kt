/*
 * Error consumer that accepts any Throwable and does nothing with it.
 */
package com.vellavio.music.ui

import io.reactivex.functions.Consumer

internal object ViewInfoErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        //无需处理
    }

}
