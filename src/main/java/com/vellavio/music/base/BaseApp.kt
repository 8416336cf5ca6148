/*
 * Application base that passes the attach, create and terminate callbacks to a lifecycle delegate,
 * then installs a crash handler and initializes Fresco. The delegate is built in
 * attachBaseContext, which runs before onCreate, so onCreate and onTerminate find it already set.
 * The companion exposes the instance stored during attach.
 */
package com.vellavio.music.base

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDexApplication

import com.vellavio.music.base.delegate.AppDelegate
import com.vellavio.music.base.delegate.IAppLifecycles
import com.vellavio.music.utils.CrashHandler
import com.facebook.drawee.backends.pipeline.Fresco

open class BaseApp : MultiDexApplication() {
    private var mAppDelegate: IAppLifecycles? = null

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Stored first so that code run by the delegate during attach can already reach the
        // instance.
        instance = this
        if (mAppDelegate == null) {
            this.mAppDelegate = AppDelegate(base)
        }
        this.mAppDelegate?.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        if (mAppDelegate != null) {
            this.mAppDelegate?.onCreate(this)
        }
        val mCrashHandler = CrashHandler()
        mCrashHandler.init(this)
        Fresco.initialize(this)
    }

    override fun onTerminate() {
        super.onTerminate()
        if (mAppDelegate != null) {
            this.mAppDelegate?.onTerminate(this)
        }
    }

    companion object {

        lateinit var instance: BaseApp
            @JvmName("instanceValue") get

        @JvmStatic
        fun getInstance() = instance

        val app: Application?
            get() = instance
    }
}
