/*
 * Generic contract: an implementer exposes an Rx Subject carrying its lifecycle events.
 */
package com.vellavio.music.base.lifecycle

import io.reactivex.subjects.Subject

interface ILifecycleable<E : Any> {
    fun provideLifecycleSubject(): Subject<E>
}
