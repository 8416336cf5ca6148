package com.vellavio.music.testing

import android.Manifest
import android.content.ComponentName
import android.os.Looper
import com.cyvotra.bluetooth.SensesServiceOfCom
import com.luck.picture.lib.tools.SPUtils
import com.vellavio.medialibrary.constants.PreferencesConstants
import com.vellavio.music.audio.manager.AudioPlayerManager
import com.vellavio.music.audio.service.AudioPlayerService
import com.vellavio.music.base.application.HPApplication
import com.vellavio.music.chs.bluetooth.ServiceOfCom
import com.vellavio.music.home.ui.MainActivity
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.user.UserHelper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowDialog
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import androidx.recyclerview.widget.RecyclerView
import com.vellavio.music.R
import android.content.Intent
import com.vellavio.music.ui.AlbumListDetailActivity
import com.vellavio.music.ui.PlayDetailActivity
import java.time.Duration

/** What the playback tests share: the main screen with its player service, a signed-in account, a waiting loop. */
object Player {

    /** Runs the main looper (and its clock) in small steps until the condition holds. */
    fun waitFor(what: String, seconds: Int = 15, condition: () -> Boolean) {
        val until = System.currentTimeMillis() + seconds * 1000L
        while (!condition()) {
            check(System.currentTimeMillis() < until) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /**
     * Robolectric decodes no audio: every data source the app sets is a playable track of this length, fully
     * buffered as soon as it plays; like a real player it goes on reporting that each second (also after a seek).
     */
    fun audioLasts(millis: Int) {
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource ->
            ShadowMediaPlayer.MediaInfo(millis, 0).apply {
                // (Robolectric runs only events after the start position)
                for (offset in 1 until millis step 1000) scheduleEventAtOffset(offset) { mp, _ ->
                    val field = android.media.MediaPlayer::class.java.getDeclaredField("mOnBufferingUpdateListener")
                    field.isAccessible = true
                    (field.get(mp) as android.media.MediaPlayer.OnBufferingUpdateListener?)?.onBufferingUpdate(mp, 100)
                }
            }
        }
    }

    /** A new account signed in, in-order play, on Wi-Fi (startMain makes the queue manager anew and keeps no song). */
    fun fresh() {
        UserHelper.loginOut()
        signIn()
        audioLasts(8000)
        HPApplication.isPlayMobile = false
        app.setPlayModel(0)
    }

    /** A new account signed in the way the password login stores it. */
    fun signIn() {
        StubServer.ensureRunning()
        val name = "u" + System.nanoTime().toString().takeLast(10)
        val reply = RetrofitUtil.obtainApi(ServiceApi::class.java).registerUsername(
            mapOf("username" to name, "password" to "secret1", "repeatPassword" to "secret1", "questionId" to "1", "answer" to "x")
        ).blockingFirst()
        check(reply.errcode == 0) { reply.msg }
        UserHelper.setAuthReg(reply.data.token)
        UserHelper.setUserInfo(reply.data.user)
    }

    /** The main screen [startMain] opened last. */
    lateinit var main: MainActivity

    /** The main screen as the splash screen opens it, and the player service it starts. */
    fun startMain(): Pair<MainActivity, AudioPlayerService> {
        StubServer.ensureRunning()
        // One process, one application on a phone; here each test has its own, so the queue manager is made anew
        // and no song is kept from an earlier test.
        AudioPlayerManager::class.java.getDeclaredField("audioPlayerManager").apply { isAccessible = true }.set(null, null)
        this.app.curAudioInfo = null
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO
        )
        shadowOf(app).declareComponentUnbindable(ComponentName(app, ServiceOfCom::class.java))
        shadowOf(app).declareComponentUnbindable(ComponentName(app, SensesServiceOfCom::class.java))
        SPUtils.getInstance().put(PreferencesConstants.ADDRESS_ABROAD, "中国-广东")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        this.main = main
        shadowOf(Looper.getMainLooper()).idle()
        var started = shadowOf(app).nextStartedService
        while (started != null && started.component?.className != AudioPlayerService::class.java.name) {
            started = shadowOf(app).nextStartedService
        }
        checkNotNull(started) { "the main screen starts no player service" }
        running = Robolectric.buildService(AudioPlayerService::class.java, started).create().startCommand(0, 1)
        val service = running!!.get()
        shadowOf(Looper.getMainLooper()).idle()
        return main to service
    }

    /** Taps a row of a list once its adapter holds it (through the row's view once it is laid out). */
    fun tapRow(list: RecyclerView, position: Int) {
        try {
            waitFor("row $position") { ((list.adapter as? BaseQuickAdapter<*, *>)?.data?.size ?: 0) > position }
        } catch (e: IllegalStateException) {
            throw IllegalStateException("${e.message}: the list holds ${list.adapter?.javaClass?.name} of ${list.adapter?.itemCount}")
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val holder = list.findViewHolderForAdapterPosition(position)
        if (holder != null) holder.itemView.performClick()
        else (list.adapter as BaseQuickAdapter<*, *>).let { it.onItemClickListener.onItemClick(it, list, position) }
    }

    /** Answers the mobile-data warning with "play this time" if the service shows it. */
    fun acceptMobileData() {
        waitFor("the mobile-data warning or playback") {
            HPApplication.isPlayMobile || app.playStatus == 0 || ShadowDialog.getLatestDialog()?.isShowing == true
        }
        val dialog = ShadowDialog.getLatestDialog()
        if (!HPApplication.isPlayMobile && dialog?.isShowing == true) dialog.findViewById<View>(R.id.btn_pos).performClick()
    }

    private var running: org.robolectric.android.controller.ServiceController<AudioPlayerService>? = null

    /** Ends the player service as the system does, so that neither its progress thread nor its event-bus handler reach the next test. */
    fun stopPlaying() {
        running?.destroy()
        running = null
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lets the clock pass the app's guard against double taps. */
    fun pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        Thread.sleep(1100)
    }

    /**
     * The player started as a user starts it: the main screen and its service, the first song ([song]) of [album]
     * tapped on the album's screen, then the mini bar tapped: the full player it opens.
     */
    fun openFullPlayer(album: String = "al1", song: String = "Morning Coast"): Pair<PlayDetailActivity, AudioPlayerService> {
        val service = startMain().second
        val screen = playAlbum(album, song)
        waitFor("the mini bar") { screen.findViewById<TextView>(R.id.songNameTextView).text.toString() == song }
        screen.findViewById<View>(R.id.music_menu).performClick()
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        check(next?.component?.className == PlayDetailActivity::class.java.name) { "the mini bar opened ${next?.component}" }
        val detail = Robolectric.buildActivity(PlayDetailActivity::class.java, next).setup().get()
        pause()
        return detail to service
    }

    /** With the main screen started: [album]'s screen, its first song ([song]) tapped and playing. */
    fun playAlbum(album: String = "al1", song: String = "Morning Coast"): AlbumListDetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), AlbumListDetailActivity::class.java)
            .putExtra("source", "vellavio").putExtra("source_id", album)
        val screen = Robolectric.buildActivity(AlbumListDetailActivity::class.java, intent).setup().get()
        tapRow(screen.findViewById(R.id.rv_album_list), 0)
        acceptMobileData()
        waitFor("the first song playing") { app.playStatus == 0 && app.curAudioInfo?.songsBean?.name == song }
        pause()
        return screen
    }

    val app: HPApplication get() = HPApplication.getInstance()!!
}
