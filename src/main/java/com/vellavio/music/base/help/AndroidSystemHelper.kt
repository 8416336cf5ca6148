/*
 * Gathers workarounds for platform problems. On Android 8.0 (API 26), it uses reflection to detect
 * a translucent or floating activity theme and, in that case, clears the screen orientation stored
 * in the activity's ActivityInfo. fixAndroidOrientationBug drives that path: isAllowSetOrientation
 * decides and resetOrientation acts. On API 23 and below, it nulls InputMethodManager fields that
 * still hold views of a given activity. It can also reset a Resources configuration to defaults.
 * The nested AndroidBug5497Workaround watches global layouts of the content view's first child and
 * shrinks that child to the visible window frame while the keyboard covers more than a quarter of
 * the root view.
 */
package com.vellavio.music.base.help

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
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout

import java.lang.reflect.Field

/**
 * Android系统问题辅助类集合
 *
 */
class AndroidSystemHelper {
    companion object {

        /**
         * 修复android跳转页面时出现横屏的bug
         *
         */
        fun fixAndroidOrientationBug(activity: Activity) {
            // The reset runs only on API 26 when the theme is translucent or floating; every other
            // case leaves the orientation alone.
            if (!isAllowSetOrientation(activity)) {
                val result = resetOrientation(activity)
                Log.i(javaClass.simpleName, "onCreate resetOrientation when Oreo, result = $result")
            }
        }

        /**
         * android 8.0系统，透明主题&指定方向，会导致崩溃
         *
         * @return true为在Android 8.0上异常
         */
        fun isTranslucentOrFloating(activity: Activity): Boolean {
            var isTranslucentOrFloating = false
            try {
                // Reads the internal Window styleable array by reflection; if any step throws, the
                // trace is printed and the result stays false.
                val styleableRes = Class.forName("com.android.internal.R\$styleable").getField("Window").get(null)
                val typedArray = activity.obtainStyledAttributes(styleableRes as IntArray)
                // isTranslucentOrFloating is a static method on ActivityInfo, which is why it is
                // invoked with a null receiver.
                val m = ActivityInfo::class.java.getMethod("isTranslucentOrFloating", TypedArray::class.java)
                m.isAccessible = true
                isTranslucentOrFloating = m.invoke(null, typedArray) as Boolean
                m.isAccessible = false
                typedArray.recycle()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return isTranslucentOrFloating
        }

        /**
         * android 8.0系统，透明主题&指定方向需要进行处理
         *
         * @return true表示正确处理，false表示有问题并没有被正确处理
         */
        fun resetOrientation(activity: Activity): Boolean {
            var hasSetOpaque = false
            try {
                // mActivityInfo is a private field of Activity, hence getDeclaredField and the
                // accessibility toggle around the read.
                val f = Activity::class.java.getDeclaredField("mActivityInfo")
                f.isAccessible = true
                val o = f.get(activity) as ActivityInfo
                // Changes the ActivityInfo object the activity holds in place, so later reads of
                // its screenOrientation see UNSPECIFIED.
                o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                f.isAccessible = false
                hasSetOpaque = true
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return hasSetOpaque
        }

        fun isAllowSetOrientation(activity: Activity): Boolean {
            // An exact match on API 26: API 27 and every other level return true without checking
            // the theme.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                if (isTranslucentOrFloating(activity)) {
                    Log.i(javaClass.simpleName, "avoid calling setRequestedOrientation when Oreo.")
                    return false
                }
            }
            return true
        }


        /**
         * inputMethodManager 造成的内存泄漏修复
         *
         */
        fun fixInputMethodManagerLeak(activity: Activity) {
            // Returns early above API 23, so the fields are only touched on API 23 and below.
            if (Build.VERSION.SDK_INT > 23) {
                // 不用修复
                return
            }

            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // For each name, the field is read from the manager and set to null when it holds a
            // view of this activity.
            val arr = arrayOf("mCurRootView", "mServedView", "mNextServedView")
            var filed: Field?
            var obj: Any?
            for (param in arr) {
                try {
                    filed = imm.javaClass.getDeclaredField(param)
                    if (!filed.isAccessible()) {
                        filed.isAccessible = true
                    }
                    obj = filed.get(imm)
                    // A null field or a value that is not a View is skipped, and the loop moves on
                    // to the next name.
                    if (obj != null && obj is View) {
                        val vContext = obj.context
                        // The match is by identity, so the view's context must be this exact
                        // activity object. A view from any other context stops the loop, and the
                        // remaining names are not checked.
                        if (vContext === activity) {
                            // 被InputMethodManager持有引用的context是想要目标销毁的
                            filed.set(imm, null) // 置空，破坏掉path to gc节点
                        } else {
                            // 不是想要目标销毁的，不要处理
                            break
                        }
                    }
                } catch (t: Throwable) {
                    // A field missing on the running version lands here, and the loop continues
                    // with the next name.
                    t.printStackTrace()
                }

            }
        }


        /**
         * 将资源配置重置为默认值（如字体缩放）
         *
         */
        fun fixResourcesScale(res: Resources): Resources {
            // A default Configuration has fontScale 1.0, so text stops following the system font
            // size. updateConfiguration changes res in place, and that same object is returned.
            val configuration = Configuration()
            configuration.setToDefaults()
            res.updateConfiguration(configuration, res.displayMetrics)

            return res
        }

        /**
         * 修复键盘弹出挡住view问题
         */
        fun fixAndroidBug5497Workaround(activity: Activity) {
            // Building the object is enough: the layout listener registered in its init holds on
            // to it.
            AndroidBug5497Workaround.assistActivity(activity)
        }
    }


    /**
     * A completely hacky nasty workaround, but what can you do.
     */
    class AndroidBug5497Workaround private constructor(private val activity: Activity) {
        /**
         * The first child of the content frame; its layout params must be
         * FrameLayout.LayoutParams, or the cast in init throws.
         */
        private val mChildOfContent: View
        /**
         * The last visible height seen; a resize runs only when the measured value differs from
         * it.
         */
        private var usableHeightPrevious: Int = 0
        private val frameLayoutParams: FrameLayout.LayoutParams
        /**
         * The child's height at the first global layout, restored whenever the keyboard is judged
         * hidden.
         */
        private var contentHeight: Int = 0
        private var isfirst = true

        // 状态栏高度
        private val statusBarHeight: Int

        init {
            val resourceId = activity.resources
                .getIdentifier("status_bar_height", "dimen", "android")
            statusBarHeight = activity.resources.getDimensionPixelSize(resourceId)
            val content = activity.findViewById<View>(android.R.id.content) as FrameLayout
            mChildOfContent = content.getChildAt(0)
            // The listener is never removed, so it runs on every global layout for as long as the
            // view tree lives.
            mChildOfContent.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The height is captured on the first pass, before any keyboard adjustment, so
                    // it serves as the height to restore.
                    if (isfirst) {
                        contentHeight = mChildOfContent.height
                        isfirst = false
                    }
                    possiblyResizeChildOfContent()
                }
            })
            frameLayoutParams = mChildOfContent.layoutParams as FrameLayout.LayoutParams
        }

        private fun possiblyResizeChildOfContent() {
            val usableHeightNow = computeUsableHeight()
            if (usableHeightNow != usableHeightPrevious) {
                val usableHeightSansKeyboard = mChildOfContent.rootView.height
                val heightDifference = usableHeightSansKeyboard - usableHeightNow
                // Example: root 2000 and visible 1200 give a difference of 800, which is over 500,
                // so the height becomes 1200 (plus the status bar height on API 19+). Visible 1900
                // gives a difference of 100 and resets the height to contentHeight.
                if (heightDifference > usableHeightSansKeyboard / 4) {
                    // keyboard probably just became visible
                    // 全屏模式下： 状态栏透明且不消失,实际高度加上状态栏的高度
                    if (Build.VERSION.SDK_INT >= 19) {
                        frameLayoutParams.height = usableHeightSansKeyboard - heightDifference + statusBarHeight
                    } else {
                        frameLayoutParams.height = usableHeightSansKeyboard - heightDifference
                    }


                } else {
                    // keyboard probably just became hidden
                    // 键盘隐藏的时候重置
                    frameLayoutParams.height = contentHeight
                }
                // The new height takes effect on the next layout. usableHeightPrevious is then
                // updated, so a later pass with the same frame changes nothing.
                mChildOfContent.requestLayout()
                usableHeightPrevious = usableHeightNow
            }
        }

        /**
         * 计算Android content root 的有效高度
         *
         */
        private fun computeUsableHeight(): Int {
            // getWindowVisibleDisplayFrame fills r with the window's visible area, whose height
            // shrinks while the keyboard is shown.
            val r = Rect()
            mChildOfContent.getWindowVisibleDisplayFrame(r)
            return r.bottom - r.top
        }

        companion object {
            /**
             * 修复键盘弹出挡住view问题
             *
             */
            fun assistActivity(activity: Activity) {
                AndroidBug5497Workaround(activity)
            }
        }
    }
}
