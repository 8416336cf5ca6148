/*
 * Static helpers that patch Activity behaviour, mostly by reflection on framework internals:
 * orientation handling for translucent or floating activities on API 26, clearing
 * InputMethodManager references to an activity, forcing a default resource configuration, and
 * resizing content when the keyboard covers it. Reflection failures are caught and printed, so a
 * helper then does nothing or reports false.
 */
package com.vellavio.music.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Rect
import android.os.Build
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import java.lang.reflect.Field

class AndroidSystemHelper {

    companion object {
        /**
         * 适配 Android 8.0 透明或悬浮式 Activity 设置屏幕方向的 Bug：
         * 若不允许设置方向，则通过反射重置 mActivityInfo 的 screenOrientation
         */
        fun fixAndroidOrientationBug(activity: Activity) {
            // Orientation is reset only on exactly API 26 with a translucent or floating theme.
            // The logged result is false if the reflective write failed.
            if (!isAllowSetOrientation(activity)) {
                val result = AndroidSystemHelper.resetOrientation(activity)
                Log.i(javaClass.simpleName, "onCreate resetOrientation when Oreo, result = $result")
            }
        }

        fun isTranslucentOrFloating(activity: Activity): Boolean {
            var isTranslucentOrFloating = false
            try {
                // Reads the hidden Window styleable, resolves it against the activity theme and
                // passes the TypedArray to ActivityInfo's static isTranslucentOrFloating. The
                // finally block recycles the array even if invoke throws, and any failure leaves
                // the answer false.
                val styleableRes = Class.forName("com.android.internal.R\$styleable")
                        .getField("Window")
                        .get(null) as IntArray
                val ta = activity.obtainStyledAttributes(styleableRes)
                try {
                    val m = ActivityInfo::class.java.getMethod("isTranslucentOrFloating", TypedArray::class.java)
                    m.isAccessible = true
                    isTranslucentOrFloating = m.invoke(null, ta) as Boolean
                    m.isAccessible = false
                } finally {
                    ta.recycle()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return isTranslucentOrFloating
        }

        fun resetOrientation(activity: Activity): Boolean {
            var result = false
            try {
                // Writes UNSPECIFIED into the activity's private ActivityInfo. The result becomes
                // true only once the write completes without an exception.
                val field = Activity::class.java.getDeclaredField("mActivityInfo")
                field.isAccessible = true
                val o = field.get(activity) as ActivityInfo
                o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                field.isAccessible = false
                result = true
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return result
        }

        fun isAllowSetOrientation(activity: Activity): Boolean {
            if (Build.VERSION.SDK_INT == 26 && isTranslucentOrFloating(activity)) {
                Log.i(javaClass.simpleName, "avoid calling setRequestedOrientation when Oreo.")
                return false
            }
            return true
        }

        /**
         * 修复解决 InputMethodManager 引起的内存泄漏
         */
        @SuppressLint("ObsoleteSdkInt")
        fun fixInputMethodManagerLeak(activity: Activity) {
            if (Build.VERSION.SDK_INT > 23) return
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val arr = arrayOf("mCurRootView", "mServedView", "mNextServedView")
            var field: Field? = null
            var obj: Any? = null
            // A View whose context is this activity is nulled. A View from any other context ends
            // the whole loop, so later fields are left alone. A field that fails is printed, and
            // the loop moves on.
            for (param in arr) {
                try {
                    field = imm.javaClass.getDeclaredField(param)
                    if (!field!!.isAccessible) {
                        field.isAccessible = true
                    }
                    obj = field.get(imm)
                    if (obj != null && obj is View) {
                        if (obj.context === activity) {
                            field.set(imm, null) // 置空，破坏掉path to gc节点
                        } else {
                            return
                        }
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }

            }
        }

        /**
         * Applies a freshly defaulted Configuration to res in place, so font scale and every other
         * configuration field revert to defaults. The same object is returned.
         */
        fun fixResourcesScale(res: Resources): Resources {
            //防止修改了系统字体而导致界面变形
            val configuration = Configuration()
            configuration.setToDefaults()
            res.updateConfiguration(configuration, res.displayMetrics)
            return res
        }

        fun fixAndroidBug5497Workaround(activity: Activity) {
            AndroidBug5497Workaround.assistActivity(activity)
        }
    }

    class AndroidBug5497Workaround private constructor(activity: Activity) {
        //content 的第一个子 View
        private val mChildOfContent: View
        private var usableHeightPrevious: Int = 0
        private val frameLayoutParams: FrameLayout.LayoutParams
        private val statusBarHeight: Int


        private var contentHeight: Int = 0

        private var isfirst = true

        init {

            val resourceId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")

            statusBarHeight = activity.resources.getDimensionPixelSize(resourceId)

            val content = activity.findViewById<View>(android.R.id.content) as FrameLayout
            mChildOfContent = content.getChildAt(0)

            // The listener fires only on later layout passes, after frameLayoutParams is assigned.
            // The first pass records the height that is restored whenever the keyboard is judged
            // hidden.
            mChildOfContent.viewTreeObserver.addOnGlobalLayoutListener {
                if (isfirst) {
                    contentHeight = mChildOfContent.height
                    isfirst = false
                }
                possiblyResizeChildOfContent()
            }
            frameLayoutParams = mChildOfContent.layoutParams as FrameLayout.LayoutParams
        }


        private fun possiblyResizeChildOfContent() {
            val usableHeightNow = computeUsableHeight()
            // A pass with an unchanged visible height does nothing, which also stops the
            // requestLayout below from looping.
            if (usableHeightNow != usableHeightPrevious) {
                //当前高度
                val rootViewHeight = mChildOfContent.rootView.height
                val heightDifference = rootViewHeight - usableHeightNow

                // Example: root 2000 and visible 1100 give a gap of 900, which is above 500, so on
                // API 19+ the height becomes 1100 plus the status bar height. Visible 1940 gives a
                // gap of 60, so the first height is restored.
                if (heightDifference > rootViewHeight / 4) {
                    // 键盘显示
                    val versionCode = Build.VERSION.SDK_INT
                    if (versionCode >= 19) {
                        frameLayoutParams.height = rootViewHeight - heightDifference + statusBarHeight
                    } else {
                        frameLayoutParams.height = rootViewHeight - heightDifference
                    }
                } else {
                    frameLayoutParams.height = contentHeight
                }

                mChildOfContent.requestLayout()
                usableHeightPrevious = usableHeightNow
            }
        }


        private fun computeUsableHeight(): Int {
            val r = Rect()
            mChildOfContent.getWindowVisibleDisplayFrame(r)
            return r.bottom - r.top
        }

        companion object {


            /**
             * The instance is not stored; it stays reachable only through the listener on the
             * content view.
             */
            fun assistActivity(activity: Activity) {
                AndroidBug5497Workaround(activity)
            }
        }
    }

}
