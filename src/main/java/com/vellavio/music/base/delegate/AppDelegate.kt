/*
 * Passes the application's attachBaseContext, onCreate and onTerminate calls on to a list of
 * IAppLifecycles. On create it also initialises RxTool and registers two activity lifecycle
 * callbacks: the ActivityDelegate that feeds RxLifecycle subjects, and BaseActivityMgr.INST.
 * onTerminate unregisters both, forwards the termination, and then drops the list and the
 * application reference.
 */
package com.vellavio.music.base.delegate

import android.app.Application
import android.content.Context

import com.vellavio.music.base.help.BaseActivityMgr
import com.vellavio.music.utils.RxTool

/**
 * app生命周期代理类-[Application.onCreate]
 *
 */
class AppDelegate(context: Context) : IAppLifecycles {
    /**
     * Set in onCreate and cleared in onTerminate; attachBaseContext runs before it is set, so it
     * uses its own argument.
     */
    private var mApplication: Application? = null
    /**
     * Nullable so that onTerminate can release it; every use goes through ?., so forwarding stops
     * quietly after termination.
     */
    private var mAppLifecycles: ArrayList<IAppLifecycles>? = ArrayList()
    private val mActivityLifecycleForRxLifecycle: ActivityDelegate
    private val mActivityMgrLifecycle: BaseActivityMgr

    init {
        mActivityLifecycleForRxLifecycle = ActivityDelegate()
        mActivityMgrLifecycle = BaseActivityMgr.INST
    }


    override fun attachBaseContext(base: Context) {
        mAppLifecycles?.forEach { lifecycles -> lifecycles.attachBaseContext(base) }
    }

    /**
     * Listeners get onCreate before RxTool.init and before the callbacks are registered, so they
     * run without either being in place.
     */
    override fun onCreate(application: Application) {
        this.mApplication = application
        // 注册BaseApplication的onCreate
        mAppLifecycles?.forEach { lifecycles -> mApplication?.let { lifecycles.onCreate(it) } }

        // 初始化工具类
        RxTool.init(application)

        // 注册rxLifecycle
        mApplication?.registerActivityLifecycleCallbacks(mActivityLifecycleForRxLifecycle)

        // 注册ActivityMgr
        mApplication?.registerActivityLifecycleCallbacks(mActivityMgrLifecycle)
    }

    /**
     * The callbacks are unregistered before listeners are told, and no activity events reach them
     * afterwards.
     */
    override fun onTerminate(application: Application) {
        // 注销彻底结束app
        mApplication?.unregisterActivityLifecycleCallbacks(mActivityLifecycleForRxLifecycle)
        mApplication?.unregisterActivityLifecycleCallbacks(mActivityMgrLifecycle)

        if (mAppLifecycles != null && (mAppLifecycles?.size ?: 0) > 0) {
            mAppLifecycles?.forEach { lifecycles -> mApplication?.let { lifecycles.onTerminate(it) } }
        }

        // 释放引用
        mAppLifecycles = null
        mApplication = null

    }
}
