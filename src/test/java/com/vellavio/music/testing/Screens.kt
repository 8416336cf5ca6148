package com.vellavio.music.testing

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Lets the main looper run until [condition] holds (network replies arrive on io threads). */
fun waitFor(what: String, seconds: Int = 20, condition: () -> Boolean) {
    val until = System.currentTimeMillis() + seconds * 1000L
    while (!condition()) {
        check(System.currentTimeMillis() < until) { "timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** The next screen the app started, which must be of [type]; opened the way the system would open it. */
fun <T : Activity> openNext(type: Class<T>): T {
    val next: Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    check(next?.component?.className == type.name) { "expected ${type.simpleName}, started: ${next?.component}" }
    return Robolectric.buildActivity(type, next).setup().get()
}

/** Scrolls the list to [position], lays it out (Robolectric draws no frames) and returns that row. */
fun RecyclerView.row(position: Int): View {
    scrollToPosition(position)
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
    layout(0, 0, measuredWidth, measuredHeight)
    return checkNotNull(findViewHolderForAdapterPosition(position)) { "no row $position" }.itemView
}
