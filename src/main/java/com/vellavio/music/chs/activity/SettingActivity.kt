/*
 * Settings screen that builds all of its rows once in initDataAndEvent. The language label comes
 * from the stored SHOW_LANGUAGE value, the logout row appears only for a logged-in user, and the
 * cache row shows the current cache size. Click handlers clear the cache, open the language
 * screen, or show confirm dialogs for logging out and restoring the address. The EventBus
 * registration made during init is paired with unregister in onDestroy. While the screen is open,
 * the string events "destroy_account" and "reset_success" close it.
 */
package com.vellavio.music.chs.activity

import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbManager
import android.view.View
import android.widget.ImageView
import com.vellavio.music.BaseActivity
import com.vellavio.music.R
import com.vellavio.music.chs.bluetooth.ServiceOfCom
import com.vellavio.music.chs.common.CommonDialog
import com.vellavio.music.ui.widgets.MySettingItemView
import com.vellavio.music.utils.DataCleanManager
import com.vellavio.music.utils.SPUtil
import com.vellavio.music.utils.ToastUtil
import com.bravitra.music.user.UserHelper
import com.ruffian.library.widget.RLinearLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 设置页面
 */
class SettingActivity : BaseActivity() {

	companion object {
		lateinit var mUsbManager: UsbManager

		@JvmStatic
		fun start(context: Context) {
			context.startActivity(Intent(context, SettingActivity::class.java))
		}
	}

	private val ACTION_USB_PERMISSION = "com.android.usb.USB_PERMISSION"

	override fun layoutResId(): Int = R.layout.activity_setting

	override fun initDataAndEvent() {
		setStatusBarColor(resources.getColor(R.color.transparent))
		EventBus.getDefault().register(this)
		// A stored 1 picks the English label and 2 the Chinese label; 0 (the default when unset)
		// or any other value shows the automatic label.
		when (SPUtil.getsInstance().getInt("SHOW_LANGUAGE", 0)) {
			1 -> {
				findViewById<MySettingItemView>(R.id.miv_language).setRightText(getString(R.string.text_lan_en))
			}
			2 -> {
				findViewById<MySettingItemView>(R.id.miv_language).setRightText(getString(R.string.text_lan_ch))
			}
			else -> {
				findViewById<MySettingItemView>(R.id.miv_language).setRightText(getString(R.string.text_lan_auto))
			}
		}

		findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

		// Visibility is decided only here at init, so the row does not change if the login state
		// changes while this screen stays open.
		findViewById<RLinearLayout>(R.id.login_out).visibility = if (UserHelper.isLogin()) View.VISIBLE else View.GONE
		//获取缓存
		findViewById<MySettingItemView>(R.id.miv_clear).setRightText(DataCleanManager.getCacheSize(this))
		findViewById<MySettingItemView>(R.id.miv_clear).setOnClickListener {
			//清除缓存
			DataCleanManager.cleanExternalCache(this)
			DataCleanManager.cleanInternalCache(this)
			// The size is read again after both cleans, so the row shows what remains rather than
			// the old figure.
			findViewById<MySettingItemView>(R.id.miv_clear).setRightText(DataCleanManager.getCacheSize(this))
			ToastUtil.showToast(getString(R.string.toast_clean_finish))
		}

		findViewById<MySettingItemView>(R.id.miv_language).setOnClickListener {
			startActivity(Intent(this, LanguageSettingActivity::class.java))
		}

		findViewById<RLinearLayout>(R.id.login_out).setOnClickListener {
			CommonDialog.showLogOutDialog(this, getString(R.string.title_logout), getString(R.string.content_logout), getString(R.string.text_cancel), getString(R.string.text_logout_sure), object : CommonDialog.OnDialogButtonClick {
				override fun onConfirmButtonClick() {
					UserHelper.loginOut()
					// Subscribers to the refresh string update their user info before the
					// connection is dropped and this screen closes.
					EventBus.getDefault().post(UserHelper.REFRESH_USER_INFO)
					ServiceOfCom.disconnectSet()
					finish()
				}

				override fun onDissmissButtonClick() {

				}
			})
		}

		findViewById<MySettingItemView>(R.id.miv_location).setOnClickListener {
			CommonDialog.showLogOutDialog(this, "", getString(R.string.restore_location_tip),
					getString(R.string.text_cancel), getString(R.string.text_sure), object : CommonDialog.OnDialogButtonClick {
				override fun onConfirmButtonClick() {
					//标记需要恢复地址，并回到主页
					SPUtil.getsInstance().put(SPUtil.ADDRESS_RESTORE, true)
					val intent = Intent(this@SettingActivity, MainActivity::class.java)
					// CLEAR_TASK together with NEW_TASK clears the whole existing task, this
					// activity included, which is why no finish() call follows.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
					this@SettingActivity.startActivity(intent)
				}

				override fun onDissmissButtonClick() {

				}
			})
		}

	}


	override fun onDestroy() {
		super.onDestroy()
		// Without this, EventBus would keep a reference to the destroyed activity and keep
		// delivering events to it.
		EventBus.getDefault().unregister(this)
	}

	/**
	 * MAIN thread mode makes finish() run on the UI thread; any other string is ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onEvent(event: String) {
		when (event) {
			"destroy_account" -> {
				UserHelper.loginOut()
				UserHelper.destroyAccount()
				finish()
			}
			"reset_success" -> {
				finish()
			}
		}
	}

}
