/*
 * After an SMS login, opens MyShoppMallActivity in my-shop mode and works its WebView together
 * with the ShoppMallFragment registered on it as the "android" JavaScript object. The bridge
 * methods are called directly, as the page would call them: copy, login check, product share,
 * WeChat H5 payment and back. Every check reads the one WebView's recorded URL and headers or the
 * intents started, so the steps depend on their order.
 */
package com.vellavio.music.mall

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.vellavio.music.R
import com.vellavio.music.home.MyShoppMallActivity
import com.vellavio.music.home.ui.ShoppMallFragment
import com.vellavio.music.onekeylogin.OneKeyLoginActivity
import com.vellavio.music.ui.widgets.ShareBottomDialog
import com.vellavio.music.testing.AppLogin
import com.vellavio.music.user.UserHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** "My goods" loads the mall page with the user's token; the page's JS bridge copies, asks for login, shares, pays by WeChat H5 and closes. */
@RunWith(RobolectricTestRunner::class)
class ShopMallTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun myGoodsPageAndItsBridge() {
        AppLogin.smsLogin()
        val controller = Robolectric.buildActivity(MyShoppMallActivity::class.java,
            Intent(app, MyShoppMallActivity::class.java).putExtra(ShoppMallFragment.JUMP_TYPE, ShoppMallFragment.MY_SHOP)).setup()
        val mall = controller.get()
        // The main looper is drained so that work queued during setup runs before the WebView is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle()
        val web = mall.shoppMallFragment!!.requireView().findViewById<WebView>(R.id.web_view)
        assertEquals("https://shop.store-front.example/#/myMall/true", shadowOf(web).lastLoadedUrl)
        // The page is loaded with UserHelper's Authorization value as a header, and the next line
        // rules out a match of two empty strings.
        assertEquals(UserHelper.authorization, shadowOf(web).lastAdditionalHttpHeaders["Authorization"])
        assertTrue(UserHelper.authorization.isNotEmpty())

        val page = shadowOf(web).getJavascriptInterface("android") as ShoppMallFragment
        page.copyMethods("SO-1001")
        assertEquals("SO-1001", (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)

        // An empty JSON argument leads to OneKeyLoginActivity being started.
        page.checkLoginStatus("{}")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(OneKeyLoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        val goods = """{"code":0,"data":{"imageUrl":"","subName":"Tweeter set","title":"Tweeters","url":"https://shop.store-front.example/#/goods/7"}}"""
        page.mallShareProductDetails(goods)
        assertEquals(app.getString(R.string.text_not_installed_wx), ShadowToast.getTextOfLatestToast())
        // Registering the WeChat package in the shadow PackageManager turns the same share call
        // from the not-installed toast into the share sheet.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        page.mallShareProductDetails(goods)
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = ShadowDialog.getShownDialogs().last { it is ShareBottomDialog }
        assertTrue(sheet.isShowing)
        val row = sheet.findViewById<RecyclerView>(R.id.rv_data)
        // The sheet's list is measured and laid out by hand, 1080 wide and at most 2000 high, so
        // that a view holder exists for position 1 before it is clicked.
        row.scrollToPosition(1)
        row.requestLayout()
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        row.layout(0, 0, 1080, 2000)
        row.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val shared = shadowOf(app).nextStartedActivity
        // The share goes through a chooser, and the intent it wraps carries the product URL from
        // the JSON in EXTRA_TEXT.
        assertTrue(shared.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains("#/goods/7"))

        // WeChat H5 pay: the page names its result page, the tenpay link opens with the mall's referer, and coming back reloads the result
        page.WeChatPayment("https://shop.store-front.example/#/payResult?order=SO-1001")
        // A true result means the client loaded the payment link itself instead of letting the
        // WebView navigate.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://wx.tenpay.com/cgi-bin/h5pay?prepay_id=1"))
        assertEquals("https://wx.tenpay.com/cgi-bin/h5pay?prepay_id=1", shadowOf(web).lastLoadedUrl)
        assertEquals("https://shop.store-front.example/", shadowOf(web).lastAdditionalHttpHeaders["Referer"])
        // Pause and resume stand for coming back from the payment app, and idling for two seconds
        // lets the delayed reload add the payment status parameters to the result URL.
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("https://shop.store-front.example/#/payResult?order=SO-1001&payMentStatus=true&paySelectActive=0", shadowOf(web).lastLoadedUrl)

        page.back()
        assertTrue(mall.isFinishing)
        // The system then destroys the finished screen; the page goes with it.
        controller.pause().stop().destroy()
        assertTrue(shadowOf(web).wasDestroyCalled())
    }
}
