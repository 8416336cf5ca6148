package com.vellavio.music.base.delegate

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.vellavio.music.base.lifecycle.IFragmentLifecycleable
import com.trello.rxlifecycle2.android.FragmentEvent

/**
 * RxLifecycle
 * Fragment lifecycle监听-[FragmentManager.FragmentLifecycleCallbacks]: sends each event to the
 * subject of fragments that implement IFragmentLifecycleable; other fragments are ignored.
 */
class FragmentDelegate : FragmentManager.FragmentLifecycleCallbacks() {

    override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
        emit(f, FragmentEvent.ATTACH)
    }

    override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
        emit(f, FragmentEvent.CREATE)
    }

    override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
        emit(f, FragmentEvent.CREATE_VIEW)
    }

    override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
        emit(f, FragmentEvent.START)
    }

    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        emit(f, FragmentEvent.RESUME)
    }

    override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
        emit(f, FragmentEvent.PAUSE)
    }

    override fun onFragmentStopped(fm: FragmentManager, f: Fragment) {
        emit(f, FragmentEvent.STOP)
    }

    override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
        emit(f, FragmentEvent.DESTROY_VIEW)
    }

    override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
        emit(f, FragmentEvent.DESTROY)
    }

    override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
        emit(f, FragmentEvent.DETACH)
    }

    private fun emit(f: Fragment, event: FragmentEvent) {
        if (f is IFragmentLifecycleable) {
            f.provideLifecycleSubject().onNext(event)
        }
    }
}
