package com.vellavio.music.audio.manager

import com.vellavio.music.audio.model.AudioInfo
import com.vellavio.music.base.application.HPApplication
import com.vellavio.music.bean.SongsBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Which song comes next or before, by play mode (0 in order, 1 random, 3 single). */
@RunWith(RobolectricTestRunner::class)
class AudioPlayerManagerTest {
    private fun song(id: String) = AudioInfo().apply { songsBean = SongsBean().apply { uuid = id; source = "vellavio" } }

    @Test
    fun nextAndPreviousFollowThePlayMode() {
        val app = RuntimeEnvironment.getApplication() as HPApplication
        AudioPlayerManager::class.java.getDeclaredField("audioPlayerManager").apply { isAccessible = true }.set(null, null)
        val manager = AudioPlayerManager.getAudioPlayerManager(app, app)
        val queue = listOf(song("a"), song("b"), song("c"))
        app.curAudioInfos = queue
        app.curAudioInfo = queue[2]

        assertEquals("a", manager.nextMusic(0).songsBean.uuid)       // in order, the last wraps to the first
        assertEquals("b", manager.preMusic(0).songsBean.uuid)
        assertEquals("c", manager.nextAutoMusic(3).songsBean.uuid)   // single: the song ends and plays again
        assertEquals("a", manager.nextMusic(3).songsBean.uuid)       // but the user's "next" moves on
        app.curAudioInfo = queue[0]
        assertEquals("c", manager.preMusic(0).songsBean.uuid)        // the first goes back to the last
        repeat(10) { assertNotEquals("a", manager.nextMusic(1).songsBean.uuid) }  // random never picks the same song
    }
}
