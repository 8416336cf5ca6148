package com.vellavio.music.user

import com.vellavio.music.base.BaseApp
import com.vellavio.music.bean.AuthRegBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class UserHelperTest {

    private fun auth(expiresIn: Long) = AuthRegBean().apply {
        access_token = "tok"
        token_type = "Bearer"
        this.expires_in = expiresIn
        refresh_token = "ref"
    }

    @Test
    fun loginStoresTheTokenUntilLogout() {
        UserHelper.setAuthReg(auth(3600))
        assertTrue(UserHelper.isLogin())
        assertEquals("Bearer tok", UserHelper.authorization)
        assertFalse(UserHelper.isNeedRefreshToken())

        UserHelper.loginOut()
        assertFalse(UserHelper.isLogin())
        assertEquals("", UserHelper.authorization)
    }

    @Test
    fun anExpiredTokenNeedsARefresh() {
        UserHelper.setAuthReg(auth(-1))
        assertTrue(UserHelper.isLogin())
        assertTrue(UserHelper.isNeedRefreshToken())
    }
}
