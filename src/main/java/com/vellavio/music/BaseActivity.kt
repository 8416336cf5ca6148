/*
 * Base activity that sets up every screen in a fixed order: onCreate inflates the subclass layout,
 * then applies the window and status bar defaults, then calls initDataAndEvent. One loading dialog
 * is kept in dialogLoad; showLoading reuses it while it is showing, and onDestroy dismisses and
 * clears it. On the activity whose simple class name is MainActivity, back must be pressed twice
 * within 2 seconds to exit; isExit and a one-shot timer track this. Context attachment and every
 * resources lookup are routed through the language and scale helpers, and there are helpers for
 * password visibility and the soft keyboard.
 */
package com.vellavio.music

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.vellavio.music.chs.common.CommonDialog
import com.vellavio.music.utils.AndroidSystemHelper
import com.vellavio.music.utils.MultiLanguageUtil
import com.vellavio.music.utils.ToastUtil
import com.scwang.smartrefresh.layout.header.ClassicsHeader

import java.util.Timer
import java.util.TimerTask

abstract class BaseActivity : AppCompatActivity() {

    /*显示菊花*/
    protected var dialogLoad: Dialog? = null

    /**
     * Set by the first back press on MainActivity and cleared 2000 ms later on the timer thread;
     * while it is true, the next back press exits.
     */
    private var isExit = false

    /**
     * @return 布局文件id
     */
    protected abstract fun layoutResId(): Int

    /**
     * @return 初始化
     */
    abstract fun initDataAndEvent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d("TAG", this.javaClass.name)

        setContentView(layoutResId())

        initWindows()//注意:注意initWindows须在setContentView()后面

        // Runs last, so subclasses can look up views from the layout and see the window already
        // configured.
        initDataAndEvent()
    }

    /**
     * The default text is read from R.string.text_load on each call. If a dialog is already
     * showing, the call returns and keeps it, so a second call with new text does not change the
     * shown text. Nothing is shown if CommonDialog.isDestroy reports this activity as gone.
     */
    open fun showLoading(content: String = getString(R.string.text_load)) {
        if (dialogLoad?.isShowing == true) {
            return
        }
        if (!CommonDialog.isDestroy(this)) {
            dialogLoad = CommonDialog.showLoadingDialog(this, content)
            dialogLoad?.show()
        }
    }

    /**
     * Only dismisses; dialogLoad keeps its reference, so a later showLoading finds it not showing
     * and builds a new dialog.
     */
    open fun hideLoading() {
        if (dialogLoad == null) {
            return
        }
        if (!CommonDialog.isDestroy(this)) {
            dialogLoad?.dismiss()
        }
    }

    open fun setStatusBarColor(color: Int) {
        window.statusBarColor = color
    }

    /**
     * 设置状态栏颜色，bDark 为 true 时使用深色状态栏图标
     */
    open fun setStatusBarColor(color: Int, bDark: Boolean) {
        // Below API 23 this overload changes neither the color nor the icons.
        if (Build.VERSION.SDK_INT >= 23) {
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = color

            // Only the light-status-bar bit is changed and the other visibility flags are kept;
            // bDark true sets it (dark icons), false clears it (light icons).
            var vis = decorView.systemUiVisibility
            if (bDark) {
                vis = vis or option
            } else {
                vis = vis and option.inv()
            }
            decorView.systemUiVisibility = vis
        }
    }

    /**
     * FLAG_TRANSLUCENT_STATUS is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added so that
     * statusBarColor takes effect. ADJUST_PAN pans the window for the keyboard instead of resizing
     * it.
     */
    private fun initWindows() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        // This replaces all visibility flags, so every screen starts with dark status bar icons
        // until setStatusBarColor(color, false) clears the light bit.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.statusBarColor = resources.getColor(R.color.color_F5F6FA)//设为统一背景色
    }

    override fun onBackPressed() {
        // Matched by simple name only, so a subclass named MainActivity in any package gets the
        // double-press exit; every other activity uses the default back handling.
        if (this::class.java.simpleName == "MainActivity") {
            if (isExit) {
                finish()
                // Ends the whole process after finishing the activity.
                System.exit(0)
            } else {
                isExit = true
                ToastUtil.showToast(resources.getString(R.string.Again_exit))
                Exittimer() //调用定时器
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 将退出应用的状态信息置为空
     */
    fun Exittimer() {

        // Each call starts a new Timer thread; the task resets isExit on that thread and cancels
        // its timer so the thread ends.
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                isExit = false
                timer.cancel()
            }
        }, 2000)//退出计时
    }

    /**
     * The system language is saved from newBase before attaching, and the language configuration
     * is applied to newBase afterwards.
     */
    override fun attachBaseContext(newBase: Context) {
        MultiLanguageUtil.getInstance().saveSystemCurrentLanguage(newBase)
        super.attachBaseContext(newBase)
        MultiLanguageUtil.getInstance().setConfiguration(newBase)
    }

    /**
     * Every resources lookup from this activity, including those in initWindows, returns the
     * result of fixResourcesScale.
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        return AndroidSystemHelper.fixResourcesScale(resources)
    }

    /**
     * The dialog is dismissed and cleared before super.onDestroy so no dialog window outlives the
     * activity; the input method cleanup runs after, with this activity.
     */
    override fun onDestroy() {
        dialogLoad?.dismiss()
        dialogLoad = null
        super.onDestroy()
        AndroidSystemHelper.fixInputMethodManagerLeak(this)
    }

    /*一、设置 SmartRefreshLayout 国际化 ClassicsHeader 的顶部提示文本*/
    private fun refreshClassics() {
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.srl_header_pulling)
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.srl_header_refreshing)
        ClassicsHeader.REFRESH_HEADER_LOADING = getString(R.string.srl_header_loading)
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.srl_header_release)
        ClassicsHeader.REFRESH_HEADER_FINISH = getString(R.string.srl_header_finish)
        ClassicsHeader.REFRESH_HEADER_FAILED = getString(R.string.srl_header_failed)
        ClassicsHeader.REFRESH_HEADER_UPDATE = getString(R.string.srl_header_update)
        ClassicsHeader.REFRESH_HEADER_SECONDARY = getString(R.string.srl_header_secondary);
    }

    /*
     * @param editTextPassword
     * @param imageToggle
     * 切换推出显示密码
     * */
    fun togglePasswordVisibility(editTextPassword: EditText, imageToggle: ImageView) {
        // The trimmed text drives both the empty check and the final cursor position: an empty or
        // all-space field is left unchanged, and for " abc" the cursor goes to index 3, before the
        // c.
        val password = editTextPassword.text.toString().trim()

        // 判断密码是否为空
        if (TextUtils.isEmpty(password)) {
            return
        }

        // 判断当前输入类型，切换显示或隐藏密码
        if (editTextPassword.inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            // 当前为隐藏状态，切换为显示
            editTextPassword.inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
            imageToggle.setImageResource(R.mipmap.icon_pwd_visible)
        } else {
            // 当前为显示状态，切换为隐藏
            editTextPassword.inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            // Any input type not exactly equal to text plus password, including visible password
            // or a type with extra flags, ends up hidden.
            imageToggle.setImageResource(R.mipmap.icon_pwd_hide)
        }

        // 保持光标在密码末尾
        editTextPassword.setSelection(password.length)
    }

    /**
     * 隐藏键盘
     */
    open fun hideKeyboard(activity: Activity, view: View) {
        // Hides the keyboard for the window that the given view is attached to.
        val im = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        im.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * 隐藏键盘
     */
    open fun hideKeyboard(context: Activity) {
        val im = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the decor view's token, so no focused view is needed.
        im.hideSoftInputFromWindow(context.window.decorView.windowToken, 0)
    }

    /*显示软键盘*/
    open fun showSoftKeyboard(et: EditText) {
        // The field gets focus first so the keyboard is shown for it.
        et.requestFocus()
        val im = et.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        im?.showSoftInput(et, 0)
    }
}
