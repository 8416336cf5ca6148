/*
 * Handles the choice made in the music format dialog on the play detail screen. The dialog is
 * dismissed first, then login state and the user's level pick the next screen: the login screen,
 * the member info screen, the payment screen for the current song, or a dialog offering
 * membership. Only a logged-in user whose level is exactly "vip" reaches payment, and only when
 * the current song has a price and a uuid.
 */
package com.vellavio.music.ui

import android.content.Intent
import com.vellavio.music.onekeylogin.OneKeyLoginActivity
import com.vellavio.music.pay.PayActivity
import com.vellavio.music.user.UserHelper
import com.vellavio.music.utils.ToastUtil
import com.vellavio.music.view.dialog.MusicFormatDialog
import com.vellavio.music.view.dialog.ToOpenVipDialog

internal class MusicFormatCheckListener(
        private val activity: PlayDetailActivity
) : MusicFormatDialog.ClickEvent {

    override fun check(isHQ: Boolean) {
        // Dismissing first means the format dialog never stays open under whichever screen or
        // dialog opens next, including on the early return.
        activity.musicFormatDialog?.dismiss()
        if (isHQ) {
            if (UserHelper.isLogin()) {
                val intent = Intent(activity, MemberInfoActivity::class.java)
                activity.startActivity(intent)
            } else {
                activity.startActivity(Intent(activity.mContext, OneKeyLoginActivity::class.java))
            }
        } else {
            if (UserHelper.isLogin()) {
                // The level must equal "vip" exactly; a null user info or any other level falls
                // through to the membership offer.
                if ("vip" == UserHelper.getUserinfo()?.level) {
                    val songsBean = activity.mHPApplication.curAudioInfo?.songsBean
                    // The uuid is stored on the shared companion before the price check, so it is
                    // set even when the method returns early below.
                    PlayDetailActivity.payUuid = songsBean?.uuid.toString()
                    // A null price and an empty price are treated the same: the user is told to
                    // clear the playlist, and no payment starts.
                    if (songsBean?.price.isNullOrEmpty()) {
                        println("BUG 歌曲数据异常，请清空播放列表后再次购买---》")
                        ToastUtil.showToast(activity, "歌曲数据异常，请清空播放列表后再次购买")
                        return
                    }
                    if (songsBean?.uuid != null) {
                        // The price is shown with a yuan sign prefix, so a price of "3" is passed
                        // as "￥3".
                        PayActivity.start(activity, "￥" + songsBean.price,
                                songsBean.uuid!!, "歌曲：" + songsBean.name, false)
                    }
                } else {
                    // The dialog is kept on the activity so it can be reached later; its confirm
                    // button leads to the member info screen.
                    activity.toOpenVipDialog = ToOpenVipDialog(activity, object : ToOpenVipDialog.ClickEvent {
                        override fun check() {
                            val intent = Intent(activity, MemberInfoActivity::class.java)
                            activity.startActivity(intent)
                        }
                    })
                    activity.toOpenVipDialog?.show()
                }
            } else {
                activity.startActivity(Intent(activity.mContext, OneKeyLoginActivity::class.java))
            }
        }
    }

}
