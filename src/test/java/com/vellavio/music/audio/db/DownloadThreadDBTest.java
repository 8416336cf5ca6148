/*
 * Builds DownloadThreadDB under Robolectric, records progress rows for two songs, then checks the
 * downloaded sizes it reports back.
 */
package com.vellavio.music.audio.db;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadThreadDBTest {

    @Test
    public void downloadedSizeSumsThreadsAndKeepsLastUpdate() {
        DownloadThreadDB db = DownloadThreadDB.getDownloadThreadDB(RuntimeEnvironment.getApplication());
        db.update("song-1", 1, 0, 100);
        db.update("song-1", 1, 1, 300);
        db.update("song-1", 2, 0, 50);
        db.update("song-2", 1, 0, 999);
        // The expected numbers treat update's second argument as a thread and getDownloadedSize's
        // second as how many threads count: thread 1 ends at 300 (its later row replacing 100),
        // threads 1 and 2 give 300 + 50 = 350, and song-2's 999 counts in neither.
        assertEquals(300, db.getDownloadedSize("song-1", 1));
        assertEquals(350, db.getDownloadedSize("song-1", 2));
        assertEquals(0, db.getDownloadedSize("unknown", 1));
    }
}
