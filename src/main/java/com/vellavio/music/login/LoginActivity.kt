/*
 * Opens the SMS-code sign-in screen, which inherits all of RegisterActivity's behaviour; start
 * launches it from any Context.
 */
package com.vellavio.music.login

import android.content.Context
import android.content.Intent

/**
 * Verification-code login: the SMS-code sign-in screen.
 */
class LoginActivity : RegisterActivity() {
    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }
}
