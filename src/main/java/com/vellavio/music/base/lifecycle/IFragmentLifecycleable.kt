/*
 * Marks a fragment as supplying a subject of FragmentEvent lifecycle events.
 */
package com.vellavio.music.base.lifecycle

import com.trello.rxlifecycle2.android.FragmentEvent

interface IFragmentLifecycleable : ILifecycleable<FragmentEvent> {

}
