package com.vellavio.music.view

import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import com.vellavio.music.base.BaseApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The unlock dialog enables its confirm button only while all six digits of the code are in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class VerificationCodeViewTest {
    @Test
    fun reportsCompleteOnlyWithSixDigits() {
        val view = VerificationCodeView(RuntimeEnvironment.getApplication())
        val events = mutableListOf<String>()
        view.setOnVerificationCodeCompleteListener(object : VerificationCodeView.OnVerificationCodeCompleteListener {
            override fun verificationCodeComplete(code: String) { events.add(code) }
            override fun verificationCodeIncomplete() { events.add("incomplete") }
        })
        val input = view.getChildAt(1) as EditText

        input.setText("12345")
        input.append("67") // the seventh digit is cut off
        input.setText("12")
        view.clearEditText()

        assertEquals(listOf("incomplete", "123456", "incomplete", "incomplete"), events)
    }
}
