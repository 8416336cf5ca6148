/*
 * Runs a local HttpServer and sends requests through an OkHttpClient built with the app's
 * AddHeaderInterceptor and LogInterceptor. The tests check that the Authorization header follows
 * UserHelper's login state and that a non-200 answer becomes a JSON envelope. The handler records
 * the last Authorization header it received in a field that the tests read after each call. A
 * separate test gets the Gson that RetrofitUtil builds, by reflection, to check how null strings
 * are read.
 */
package com.vellavio.music.net

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpServer
import com.vellavio.music.base.BaseApp
import com.vellavio.music.bean.AuthRegBean
import com.vellavio.music.net.util.LogInterceptor
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.user.UserHelper
import com.vellavio.music.utils.AddHeaderInterceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.InetSocketAddress

/** The client side rules every API call goes through: headers, non-200 rewrite, null strings. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class NetLayerTest {
    private lateinit var server: HttpServer
    private var seenAuthorization: String? = null

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port, and get() reads it back from server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            seenAuthorization = ex.requestHeaders.getFirst("Authorization")
            // Only /missing answers 404 with a plain-text body, and every other path gets 200 with
            // {"code":0}.
            val (status, body) = if (ex.requestURI.path == "/missing") 404 to "gone" else 200 to "{\"code\":0}"
            val bytes = body.toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    @After
    fun stopServer() = server.stop(0)

    /**
     * AddHeaderInterceptor is added first, so LogInterceptor sees the request with the header
     * already set.
     */
    private val client = OkHttpClient.Builder()
        .addInterceptor(AddHeaderInterceptor())
        .addInterceptor(LogInterceptor())
        .build()

    private fun get(path: String): String =
        client.newCall(Request.Builder().url("http://127.0.0.1:${server.address.port}$path").build())
            .execute().body!!.string()

    @Test
    fun authorizationIsSentOnlyWhileLoggedIn() {
        UserHelper.loginOut()
        get("/ok")
        assertNull(seenAuthorization)
        UserHelper.setAuthReg(AuthRegBean().apply { access_token = "abc"; token_type = "Bearer"; expires_in = 60 })
        get("/ok")
        assertEquals("Bearer abc", seenAuthorization)
        UserHelper.loginOut()
        get("/ok")
        assertNull(seenAuthorization)
    }

    @Test
    fun aNon200AnswerBecomesAnEnvelopeWithItsStatus() {
        val response: BaseResponse<Any> =
            Gson().fromJson(get("/missing"), object : TypeToken<BaseResponse<Any>>() {}.type)
        assertEquals(404, response.code)
        // The 404 body "gone" is not JSON, yet it parses: code carries the HTTP status and data is
        // an empty string.
        assertEquals("", response.data)
    }

    @Test
    fun theApiGsonReadsNullStringsAsEmpty() {
        // buildGson is reached by reflection with access forced, and it is invoked on the
        // RetrofitUtil instance.
        val buildGson = RetrofitUtil::class.java.getDeclaredMethod("buildGson").apply { isAccessible = true }
        val gson = buildGson.invoke(RetrofitUtil.getInstance()) as Gson
        val response: BaseResponse<AuthRegBean> = gson.fromJson(
            "{\"code\":0,\"msg\":null,\"data\":{\"access_token\":null,\"expires_in\":5}}",
            object : TypeToken<BaseResponse<AuthRegBean>>() {}.type
        )
        assertEquals("", response.msg)
        assertEquals("", response.data.access_token)
        assertEquals(5L, response.data.expires_in)
    }
}
