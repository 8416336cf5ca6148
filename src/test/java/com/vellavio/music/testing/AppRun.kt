package com.vellavio.music.testing

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.cyvotra.bluetooth.SensesServiceOfCom
import com.luck.picture.lib.tools.SPUtils
import com.vellavio.medialibrary.constants.PreferencesConstants
import com.vellavio.music.bean.AuthRegBean
import com.vellavio.music.chs.bluetooth.ServiceOfCom
import com.vellavio.music.home.ui.MainActivity
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.user.UserHelper
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File

/** What the tests share: the phone's state before a run, waiting for the network, a signed-in user. */
object AppRun {
    val PERMISSIONS = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    /** The names the screens started since the last call, in order. */
    fun started(): List<String?> = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        .map { it.component?.className }.toList()

    /** Server up, nobody signed in, a known location (mainland China) cached; optionally the permissions granted. */
    fun phone(grant: Boolean = true) {
        StubServer.ensureRunning()
        val app = RuntimeEnvironment.getApplication()
        if (grant) shadowOf(app).grantPermissions(*PERMISSIONS)
        // Both device services return no binder from onBind, so the system never calls onServiceConnected.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, ServiceOfCom::class.java))
        shadowOf(app).declareComponentUnbindable(ComponentName(app, SensesServiceOfCom::class.java))
        UserHelper.loginOut()
        // Screens of earlier tests are never destroyed, so they stay on the default bus and would
        // answer this run's events (a device tab's reload re-adds its devices for the signed-in user).
        ReflectionHelpers.setStaticField(EventBus::class.java, "defaultInstance", null)
        SPUtils.getInstance().put(PreferencesConstants.ADDRESS_ABROAD, "中国-广东")
        SPUtils.getInstance().put(PreferencesConstants.ADDRESS_RESTORE, false)
        MainActivity.mCurrentItemPosition = 0
    }

    fun waitFor(what: String, condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < until) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    private val log = File(System.getProperty("basedir") ?: ".", "target/stub-server/server.log")

    /** The code the stub server logged (SMS or e-mail) for [target] and [type] ("login", "register", ...), past [from] characters of its log. */
    fun sentCode(target: String, type: String, from: Int = 0): String {
        val sent = Regex("code for ${Regex.escape(target)} \\($type\\): (\\d+)")
        var code = ""
        waitFor("the code for $target") {
            code = sent.find(log.readText().substring(from))?.groupValues?.get(1) ?: ""
            code.isNotEmpty()
        }
        return code
    }

    fun newMobile(): String = "137" + (System.nanoTime() % 100_000_000).toString().padStart(8, '0')

    /** Signs the number in through the app's API with the SMS code the server logs; the session is stored as the app stores it. */
    fun signIn(mobile: String = newMobile()): AuthRegBean {
        val api = RetrofitUtil.obtainApi(ServiceApi::class.java)
        val before = log.readText().length
        check(api.smsSend(mapOf("mobile" to mobile, "type" to "login")).blockingFirst().code == 0)
        val code = sentCode(mobile, "login", before)
        val answer = api.login(mapOf("mobile" to mobile, "smscode" to code)).blockingFirst()
        check(answer.code == 0) { answer.msg }
        UserHelper.setAuthReg(answer.data.token)
        UserHelper.setUserInfo(answer.data.user)
        return answer.data.token
    }

    /** The main screen as SplashActivity opens it, set up and idle. */
    fun main(intent: Intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }
}
