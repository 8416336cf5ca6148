/*
 * Contract for receiving the application's attachBaseContext, onCreate and onTerminate calls,
 * which AppDelegate forwards.
 */
package com.vellavio.music.base.delegate

import android.app.Application
import android.content.Context

/**
 * application的生命周期代理
 *
 */
interface IAppLifecycles {

    fun attachBaseContext(base: Context)

    fun onCreate(application: Application)

    fun onTerminate(application: Application)
}
