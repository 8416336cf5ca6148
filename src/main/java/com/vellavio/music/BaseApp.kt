/*
 * Application class that stores itself in instance during attachBaseContext, before onCreate runs,
 * so BaseApp.app works early, then initializes Fresco in onCreate.
 */
package com.vellavio.music

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDexApplication

import com.facebook.drawee.backends.pipeline.Fresco

class BaseApp : MultiDexApplication() {

    companion object {
        val app: Application
            get() = instance

        lateinit var instance: BaseApp
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        instance = this
    }

    override fun onCreate() {
        super.onCreate()
        Fresco.initialize(this)
    }
}
