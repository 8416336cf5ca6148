/*
 * Unit-tests UDiskMusicUtil's two reply parsers, receviceUDiskList and receviceMusicList. Each
 * reads a reply already placed in DataStruct.RcvDeviceData.DataBuf, given its length. The test
 * builds replies with disk and diskList and copies them in with load. It then checks what the
 * parsers leave in the static mUIMusicHawk. mUIMusicHawk, the request fields and the Hawk store
 * are all shared, so setUp resets each of them before every test.
 */
package com.vellavio.music.chs.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ap.mt.m08.datastruct.DataStruct;
import com.vellavio.music.chs.bluetooth.bean.udiskmusic.DirList;
import com.vellavio.music.chs.bluetooth.bean.udiskmusic.UsbListData;
import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The DSP's U-disk list and music list replies, as the page copies them into DataBuf. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UDiskMusicUtilTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Hawk.init(app).build();
        // Clears stored data so no earlier disk can be matched as already known.
        Hawk.deleteAll();
        UDiskMusicUtil.mUIMusicHawk = new com.vellavio.music.chs.bluetooth.bean.udiskmusic.MusicHawk();
        UDiskMusicUtil.mUDiskSynchronization = false;
        UDiskMusicUtil.mRequestUSBSyncOneKey = false;
        UDiskMusicUtil.mRequestUSBPosition = -1;
        UDiskMusicUtil.mRequestUSBTotalSizes = -1;
    }

    /** One disk record: usb index, song count (LE), total size (8 bytes LE), 16-byte remain hash, name. */
    private static void disk(ByteArrayOutputStream out, int usb, int songs, long size, int hashSeed, String name) {
        // The index takes one byte and the song count two, little-endian: 300 (0x12C) is written
        // as 0x2C then 0x01.
        out.write(usb);
        out.write(songs & 0xFF);
        out.write(songs >> 8);
        for (int i = 0; i < 8; i++) {
            out.write((int) (size >> (8 * i)) & 0xFF);
        }
        for (int i = 0; i < 16; i++) {
            // Hash bytes are seed, seed + 3, up to seed + 45, so byte 15, checked below, is seed +
            // 45.
            out.write(hashSeed + i * 3);
        }
        // No length byte precedes the name; in diskList the following 0x0D 0x0A, or the end of the
        // data, ends it.
        out.write(name.getBytes(StandardCharsets.UTF_8), 0, name.getBytes(StandardCharsets.UTF_8).length);
    }

    private static int load(byte[] data) {
        // Zeroes the whole buffer first so bytes of a longer earlier reply cannot trail this one;
        // each byte is stored unsigned, 0 to 255.
        Arrays.fill(DataStruct.RcvDeviceData.DataBuf, 0);
        for (int i = 0; i < data.length; i++) {
            DataStruct.RcvDeviceData.DataBuf[i] = data[i] & 0xFF;
        }
        return data.length;
    }

    private static byte[] diskList(int firstSongs) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The leading byte is the disk count.
        out.write(2);
        disk(out, 1, firstSongs, 4096, 0x20, "USB-A");
        out.write(0x0D);
        out.write(0x0A);
        disk(out, 2, 5, 64L * 1024 * 1024 * 1024, 0x40, "Stick");
        return out.toByteArray();
    }

    @Test
    public void diskListGivesEachDiskAndKeepsProgressOfAKnownDisk() {
        // load returns the reply length, which the parser takes as the amount of valid data.
        UDiskMusicUtil.receviceUDiskList(load(diskList(300)), app);

        assertEquals(2, UDiskMusicUtil.mUIMusicHawk.getTotalUSB());
        UsbListData first = UDiskMusicUtil.mUIMusicHawk.getUsbListData().get(0);
        UsbListData second = UDiskMusicUtil.mUIMusicHawk.getUsbListData().get(1);
        assertEquals("USB-A", first.getDisk_name());
        assertEquals(1, first.getUSBIndex());
        assertEquals(300, first.getTotalsongs());
        assertEquals(4096, first.getTotal_sizes());
        assertEquals(0x20 + 15 * 3, first.getRemainHash()[15]);
        assertEquals("Stick", second.getDisk_name());
        assertEquals(64L * 1024 * 1024 * 1024, second.getTotal_sizes());

        // The same disk (size and remain hash) reported again keeps its directories and read index.
        first.setIsReadedIndex(120);
        first.getDirList().add(new DirList());
        // Saves the edited state under the key the test resets in setUp, so the repeated reply can
        // be matched against it.
        Hawk.put("Key_Hawk_UDisk", UDiskMusicUtil.mUIMusicHawk);
        UDiskMusicUtil.receviceUDiskList(load(diskList(300)), app);
        UsbListData again = UDiskMusicUtil.mUIMusicHawk.getUsbListData().get(0);
        assertEquals(120, again.getIsReadedIndex());
        assertEquals(1, again.getDirList().size());
        // Still two disks: a repeated report replaces entries rather than adding new ones.
        assertEquals(2, UDiskMusicUtil.mUIMusicHawk.getUsbListData().size());
    }

    @Test
    public void musicListFillsTheRequestedDisksDirectories() {
        UDiskMusicUtil.receviceUDiskList(load(diskList(3)), app);
        // Sets which disk the following music reply belongs to; 1 is the first disk's usb index.
        UDiskMusicUtil.mRequestUSBIndex = 1;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(3);      // songs delivered so far, LE
        out.write(0);
        out.write(1);      // one directory
        out.write(2);      // songs in it
        // The directory name follows its song count, again with no length byte.
        byte[] dir = "Rock".getBytes(StandardCharsets.UTF_8);
        out.write(dir, 0, dir.length);
        for (String title : new String[]{"Song A", "Song B"}) {
            // Each song starts with 0x0A 0x0D, the reverse of the disk separator, then its index
            // as two little-endian bytes: 1 for Song A, 2 for Song B.
            out.write(0x0A);
            out.write(0x0D);
            out.write(title.endsWith("A") ? 1 : 2);
            out.write(0);
            byte[] t = title.getBytes(StandardCharsets.UTF_8);
            out.write(t, 0, t.length);
        }
        // diskList(3) gave the first disk 3 songs, and the reply reports 3 delivered, so its read
        // index becomes 3.
        UDiskMusicUtil.receviceMusicList(load(out.toByteArray()), app);

        UsbListData disk = UDiskMusicUtil.mUIMusicHawk.getUsbListData().get(0);
        assertEquals(3, disk.getIsReadedIndex());
        assertEquals(1, disk.getDirList().size());
        DirList rock = disk.getDirList().get(0);
        assertEquals("Rock", rock.getDir_Name());
        assertEquals(2, rock.getMusicList().size());
        assertEquals("Song A", rock.getMusicList().get(0).title);
        // m_nSongIndex keeps the index from the reply, 2 for Song B.
        assertEquals(2, rock.getMusicList().get(1).m_nSongIndex);
        // Read index equals the song count: this disk needs no more syncing.
        assertTrue(UDiskMusicUtil.isNeedAutomationSyncUDisk()); // the second disk (5 songs) still does
    }
}
