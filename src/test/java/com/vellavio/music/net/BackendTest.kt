/*
 * Checks that the app's Retrofit client reaches the server started before each test and gets the
 * safe-question list back with errcode 0 and at least one entry.
 */
package com.vellavio.music.net

import com.vellavio.music.base.BaseApp
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.testing.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app's fixed API address reaches the backend stand-in and its envelopes parse. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class BackendTest {
    @Before
    fun server() = StubServer.ensureRunning()

    @Test
    fun safeQuestionsComeFromTheBackend() {
        // blockingFirst waits on the Observable, so the call has finished before the assertions
        // run.
        val response = RetrofitUtil.obtainApi(ServiceApi::class.java).getSafeQuestion().blockingFirst()
        assertEquals(0, response.errcode)
        assertTrue(response.data.isNotEmpty())
    }
}
