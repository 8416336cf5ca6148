/*
 * Lets the user choose automatic, Chinese or English, shown as three exclusive checkboxes that
 * mirror the stored SHOW_LANGUAGE value (0 automatic, 1 English, 2 Chinese). A tap checks its row
 * at once but saves nothing. translateText asks for confirmation, and only confirming saves the
 * code, applies it and restarts MainActivity in a new task. Dismissing puts the checkboxes back
 * from the stored value.
 */
package com.vellavio.music.chs.activity

import android.content.Intent
import android.view.View

import com.vellavio.music.BaseActivity
import com.vellavio.music.R
import com.vellavio.music.chs.bluetooth.ServiceOfCom
import com.vellavio.music.chs.common.CommonDialog
import com.vellavio.music.utils.MultiLanguageUtil
import com.vellavio.music.utils.SPUtil
import kotlinx.android.synthetic.main.activity_language_setting.*

class LanguageSettingActivity : BaseActivity(), View.OnClickListener {
    override fun initDataAndEvent() {
        //返回
        iv_back.setOnClickListener {
            finish()
        }
        //选择语言对应的默认
        when (SPUtil.getsInstance().getInt("SHOW_LANGUAGE", 0)) {
            1 -> {
                isCheckedEn()
            }
            2 -> {
                isCheckedCh()
            }

            else -> {
                isCheckedAuto()
            }
        }
        //动态监听
        miv_lan_auto.setOnClickListener(this)
        miv_lan_ch.setOnClickListener(this)
        miv_lan_en.setOnClickListener(this)
    }

    fun isCheckedAuto() {
        cb_lan_auto.isChecked = true
        cb_lan_ch.isChecked = false
        cb_lan_en.isChecked = false
    }

    fun isCheckedCh() {
        cb_lan_auto.isChecked = false
        cb_lan_ch.isChecked = true
        cb_lan_en.isChecked = false
    }

    fun isCheckedEn() {
        cb_lan_auto.isChecked = false
        cb_lan_ch.isChecked = false
        cb_lan_en.isChecked = true
    }

    override fun layoutResId(): Int {
        return R.layout.activity_language_setting
    }


    // The codes passed here must match the mapping read in initDataAndEvent: automatic 0, Chinese
    // 2, English 1.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.miv_lan_auto -> {
                isCheckedAuto()
                translateText(0)
            }
            R.id.miv_lan_ch -> {
                isCheckedCh()
                translateText(2)
            }
            R.id.miv_lan_en -> {
                isCheckedEn()
                translateText(1)
            }
        }
    }

    fun translateText(selectedLanguage: Int) {
        var contentString = getString(R.string.text_lan_restart)
        var confirmString = getString(R.string.text_cancel)
        var cancelString = getString(R.string.text_lan_next)
        CommonDialog.showLogOutDialog(this, contentString, "", confirmString, cancelString,
                object : CommonDialog.OnDialogButtonClick {
                    override fun onConfirmButtonClick() {
                        // ServiceOfCom.disconnectSet runs first, and the new code is saved and
                        // applied before the restart, so MainActivity comes up with the new
                        // language.
                        ServiceOfCom.disconnectSet()

                        SPUtil.getsInstance().put("SHOW_LANGUAGE", selectedLanguage)
                        MultiLanguageUtil.getInstance()?.saveSettingSystemCurrentLanguage(this@LanguageSettingActivity)

                        val intent = Intent(this@LanguageSettingActivity, MainActivity::class.java)
                        // NEW_TASK together with CLEAR_TASK removes every existing activity, this
                        // one included.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(intent)
                    }

                    // Cancelling undoes the checkbox change made in onClick, using the same
                    // mapping as initDataAndEvent.
                    override fun onDissmissButtonClick() {
                        //选择语言对应的默认
                        when (SPUtil.getsInstance().getInt("SHOW_LANGUAGE", 0)) {
                            1 -> {
                                isCheckedEn()
                            }
                            2 -> {
                                isCheckedCh()
                            }

                            else -> {
                                isCheckedAuto()
                            }
                        }
                    }
                })
    }
}
