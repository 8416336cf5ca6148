/*
 * Marks an activity as supplying a subject of ActivityEvent lifecycle events.
 */
package com.vellavio.music.base.lifecycle

import com.trello.rxlifecycle2.android.ActivityEvent

interface IActivityLifecycleable : ILifecycleable<ActivityEvent> {

}
