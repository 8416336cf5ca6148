package com.vellavio.music.vip

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.vellavio.music.R
import com.vellavio.music.testing.Player
import com.vellavio.music.testing.Player.app
import com.vellavio.music.testing.Player.waitFor
import com.vellavio.music.ui.MemberInfoActivity
import com.vellavio.music.ui.PlayDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A member without VIP hears 30 s of a song that is not free; the player stops and offers the membership. */
@RunWith(RobolectricTestRunner::class)
class UpsellTest {

    @Before
    fun setUp() {
        Player.fresh()
        Player.audioLasts(120_000)
    }

    @After
    fun tearDown() = Player.stopPlaying()

    @Test
    fun thirtySecondsOfANonFreeSongLeadToTheMembershipOffer() {
        Player.startMain()
        Player.playAlbum("al3", "Night Strings")
        assertTrue(app.curAudioInfo!!.catId != "1") // the play URL's answer: an SVIP package's album, not free

        // after 30 s the service stops the song and opens the full player with the offer
        var offer: Intent? = null
        waitFor("the full player with the offer", 60) {
            generateSequence { shadowOf(app).nextStartedActivity }
                .firstOrNull { it.component?.className == PlayDetailActivity::class.java.name }?.let { offer = it }
            offer != null
        }
        assertEquals(1, offer!!.getIntExtra("DIALOG_KEY", -1))
        waitFor("the song stopped") { app.playStatus == 1 }

        // the system has the full player on top of the task when it shows
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(am).setTasks(listOf(ActivityManager.RunningTaskInfo().apply {
            topActivity = ComponentName(app, PlayDetailActivity::class.java)
        }))
        Robolectric.buildActivity(PlayDetailActivity::class.java, offer).setup()
        // (an add-to-playlist sheet kept from before may show again over it)
        val dialog = ShadowDialog.getShownDialogs().last { it.findViewById<TextView>(R.id.txt_tip) != null }
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.text_upgrade_svip), dialog.findViewById<TextView>(R.id.txt_tip).text.toString())
        assertEquals(app.getString(R.string.text_upgrade_now), dialog.findViewById<TextView>(R.id.txt_sure).text.toString())
        dialog.findViewById<TextView>(R.id.txt_sure).performClick()

        val centre = shadowOf(app).nextStartedActivity
        assertEquals(MemberInfoActivity::class.java.name, centre.component?.className)
        assertTrue(centre.getBooleanExtra("isCheckSony", false))
        assertTrue(!dialog.isShowing)
    }
}
