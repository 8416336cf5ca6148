/*
 * Turns each activity lifecycle callback into an RxLifecycle ActivityEvent and pushes it into the
 * subject that the activity itself supplies. Streams bound to that subject can then end at a
 * chosen event. Only activities implementing IActivityLifecycleable are affected; other activities
 * pass through untouched. On create, a FragmentActivity also gets the shared FragmentDelegate
 * registered on its support fragment manager, so fragment callbacks are covered too.
 */
package com.vellavio.music.base.delegate

import android.app.Activity
import android.app.Application
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.vellavio.music.base.lifecycle.IActivityLifecycleable
import com.trello.rxlifecycle2.android.ActivityEvent

import io.reactivex.subjects.Subject

/**
 * RxLifecycle
 * lifecycle监听-[Application.ActivityLifecycleCallbacks]
 *
 */
class ActivityDelegate : Application.ActivityLifecycleCallbacks {
    /**
     * A single callbacks object is registered on the support fragment manager of every
     * FragmentActivity that is created.
     */
    private val mFragmentLifecycle = FragmentDelegate()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is IActivityLifecycleable) {
            val subject = obtainSubject(activity)
            subject.onNext(ActivityEvent.CREATE)

            if (activity is FragmentActivity) {
                // The true argument makes the callbacks fire for child fragments nested at any
                // depth, not only for fragments added directly to the activity.
                activity.supportFragmentManager.registerFragmentLifecycleCallbacks(mFragmentLifecycle, true)
            }
        }
    }

    override fun onActivityStarted(activity: Activity) {
        if (activity is IActivityLifecycleable) {
            val subject = obtainSubject(activity)
            subject.onNext(ActivityEvent.START)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity is IActivityLifecycleable) {
            val subject = obtainSubject(activity)
            subject.onNext(ActivityEvent.RESUME)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        if (activity is IActivityLifecycleable) {
            val subject = obtainSubject(activity)
            subject.onNext(ActivityEvent.PAUSE)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (activity is IActivityLifecycleable) {
            val subject = obtainSubject(activity)
            subject.onNext(ActivityEvent.STOP)
        }
    }

    /**
     * Nothing is emitted here, because RxLifecycle's ActivityEvent has no value for saving state.
     */
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity is IActivityLifecycleable) {
            val subject = obtainSubject(activity)
            // DESTROY is the last event pushed for an activity, so bindings waiting on it end
            // here.
            subject.onNext(ActivityEvent.DESTROY)
        }
    }

    /**
     * Every caller checks `is IActivityLifecycleable` first, so this cast succeeds; any other
     * activity passed in would throw ClassCastException.
     */
    private fun obtainSubject(activity: Activity): Subject<ActivityEvent> {
        return (activity as IActivityLifecycleable).provideLifecycleSubject()
    }
}
