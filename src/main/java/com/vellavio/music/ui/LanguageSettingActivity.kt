/*
 * Lets the user choose between following the system language, simplified Chinese and English, and
 * applies the choice only after a restart prompt is confirmed. initDataAndEvent ticks the box that
 * matches the stored "SHOW_LANGUAGE" value. Each row's click ticks its own box and opens the
 * prompt through translateText. Confirming saves the value, sends a broadcast, calls
 * ServiceOfCom.disconnectSet and restarts MainActivity in a fresh task. Cancelling re-reads the
 * saved value so the ticks go back to it.
 */
package com.vellavio.music.ui

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout

import com.vellavio.music.R
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.chs.bluetooth.ServiceOfCom
import com.vellavio.music.home.ui.MainActivity
import com.vellavio.music.utils.DialogUtils
import com.vellavio.music.utils.LanguageType
import com.vellavio.music.utils.MultiLanguageUtil
import com.vellavio.music.utils.SharedPreferencesUtil

class LanguageSettingActivity : BaseActivity(), View.OnClickListener {
    override fun layoutResId(): Int = R.layout.activity_language_setting

    override fun isShowMusicMenu(): Boolean = false // 不显示底部音乐

    override fun isShowMusicMarginBottom(): Boolean = false // 不预留底部距离

    override fun initDataAndEvent() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
        // A missing key, or any value other than the English or Chinese constants, falls to the
        // follow-system box, so exactly one box starts ticked.
        val languageConfig =
            SharedPreferencesUtil.getsInstance().getInt("SHOW_LANGUAGE", LanguageType.LANGUAGE_FOLLOW_SYSTEM)
        when (languageConfig) {
            LanguageType.LANGUAGE_EN -> isCheckedEn()
            LanguageType.LANGUAGE_CHINESE_SIMPLIFIED -> isCheckedCh()
            else -> isCheckedAuto()
        }
        findViewById<LinearLayout>(R.id.miv_lan_auto).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.miv_lan_ch).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.miv_lan_en).setOnClickListener(this)
    }

    /**
     * Each isChecked method sets all three boxes together, which makes the rows act as a
     * single-choice group. The dismiss callback reuses them to roll back a cancelled choice.
     */
    fun isCheckedAuto() {
        findViewById<CheckBox>(R.id.cb_lan_auto).setChecked(true)
        findViewById<CheckBox>(R.id.cb_lan_ch).setChecked(false)
        findViewById<CheckBox>(R.id.cb_lan_en).setChecked(false)
    }

    fun isCheckedCh() {
        findViewById<CheckBox>(R.id.cb_lan_auto).setChecked(false)
        findViewById<CheckBox>(R.id.cb_lan_ch).setChecked(true)
        findViewById<CheckBox>(R.id.cb_lan_en).setChecked(false)
    }

    fun isCheckedEn() {
        findViewById<CheckBox>(R.id.cb_lan_auto).setChecked(false)
        findViewById<CheckBox>(R.id.cb_lan_ch).setChecked(false)
        findViewById<CheckBox>(R.id.cb_lan_en).setChecked(true)
    }

    /**
     * The box is ticked before the user confirms, so the dialog opens over the pending choice.
     * Only the confirm path in translateText saves it. Clicks from any other view do nothing.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.miv_lan_auto -> {
                isCheckedAuto()
                translateText(LanguageType.LANGUAGE_FOLLOW_SYSTEM)
            }

            R.id.miv_lan_ch -> {
                isCheckedCh()
                translateText(LanguageType.LANGUAGE_CHINESE_SIMPLIFIED)
            }

            R.id.miv_lan_en -> {
                isCheckedEn()
                translateText(LanguageType.LANGUAGE_EN)
            }

            else -> {}
        }
    }

    /**
     * The dialog callback captures selectedLanguage and writes it to preferences only on confirm.
     * The empty third argument is passed as is.
     */
    fun translateText(selectedLanguage: Int) {
        DialogUtils.showLogOutDialog(this,
            getString(R.string.text_lan_restart),
            "",
            getString(R.string.text_cancel),
            getString(R.string.text_lan_next),
            object : DialogUtils.OnDialogButtonClick {
                override fun onConfirmButtonClick() {
                    val mIntent = Intent()
                    // The broadcast carries state false and is sent before the disconnect call and
                    // before the new language is saved.
                    mIntent.action = "android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver"
                    mIntent.putExtra("msg", "BoardCast_MeshBox_Connection_State")
                    mIntent.putExtra("state", false)
                    mContext.sendBroadcast(mIntent)
                    ServiceOfCom.disconnectSet()
                    // The value is saved before the language helper runs and before the restart.
                    // If getInstance returns null, the value is still saved and MainActivity still
                    // restarts.
                    SharedPreferencesUtil.getsInstance().put("SHOW_LANGUAGE", selectedLanguage)
                    val instance = MultiLanguageUtil.getInstance()
                    if (instance != null) {
                        instance.saveSettingSystemCurrentLanguage(this@LanguageSettingActivity)
                    }
                    val mainActivity = Intent(
                        mContext,
                        MainActivity::class.java
                    )
                    // CLEAR_TASK together with NEW_TASK clears the whole task, so MainActivity
                    // starts over in the new language instead of resuming.
                    mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(mainActivity)
                }

                // This undoes the tick made in onClick by reading the saved value with the same
                // fallback as initDataAndEvent.
                override fun onDissmissButtonClick() {
                    val languageConfig =
                        SharedPreferencesUtil.getsInstance().getInt("SHOW_LANGUAGE", LanguageType.LANGUAGE_FOLLOW_SYSTEM)
                    when (languageConfig) {
                        LanguageType.LANGUAGE_EN -> isCheckedEn()
                        LanguageType.LANGUAGE_CHINESE_SIMPLIFIED -> isCheckedCh()
                        else -> isCheckedAuto()
                    }
                }
            })
    }

    /**
     * Nothing to load, because all state here comes from preferences in initDataAndEvent.
     */
    override fun loadData(isRestoreInstance: Boolean) {
    }
}
