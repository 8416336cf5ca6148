/*
 * Builds and parses the mesh gateway frames that MeshUtils exchanges, working through the static
 * send queue and parser flags that setUp clears. One test queues a gateway read and checks its
 * exact bytes. The others feed a reply frame one byte at a time through ReceiveDataFromMesh and
 * check what the parser stores, flags and queues next. reply builds frames by the checksum rule in
 * the class comment, so a correct frame and one with a flipped checksum bit can be compared.
 */
package com.vellavio.music.chs.mesh_box;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.orhanobut.hawk.Hawk;
import com.vellavio.music.chs.mesh_box.data.MeshDataStruct;
import com.vellavio.music.chs.mesh_box.data.MeshDefine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The mesh gateway frame: 7C7C7C EE, header, LE length, payload, XOR of bytes 4.., AA. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeshUtilsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Hawk.init(app).build();
        // The send queue and the parser's counters and flags are static, so they survive between
        // tests and are reset here.
        MeshDefine.SendbufferList.clear();
        MeshDataStruct.U0HeadFlg = 0;
        MeshDataStruct.U0HeadCnt = 0;
        MeshDataStruct.U0DataCnt = 0;
        MeshDataStruct.U0RcvFrameFlg = 0;
        MeshDataStruct.BTS_Again = false;
    }

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    /** A gateway reply frame for channel ch with payload, checksum computed as the gateway does. */
    private static int[] reply(int frameType, int ch, int... payload) {
        // Sixteen bytes besides the payload: four sync bytes, ten header bytes, the checksum and
        // the closing 0xAA.
        int[] frame = new int[payload.length + 16];
        frame[0] = frame[1] = frame[2] = 0x7C;
        frame[3] = 0xEE;
        // The channel is header byte 4, so it lands at frame index 8; the last two header bytes
        // are the payload length, low byte first.
        int[] header = {frameType, 0x01, 0x00, 0x0B, ch, 0x00, 0x06, 0x00, payload.length & 0xFF, payload.length >> 8};
        System.arraycopy(header, 0, frame, 4, 10);
        System.arraycopy(payload, 0, frame, 14, payload.length);
        int sum = 0;
        for (int i = 4; i < 14 + payload.length; i++) {
            sum ^= frame[i];
        }
        frame[14 + payload.length] = sum;
        frame[15 + payload.length] = 0xAA;
        return frame;
    }

    @Test
    public void gatewayReadIsQueuedAsOneFrame() {
        MeshUtils.postMeshGatewayMessage();
        assertEquals(1, MeshDefine.SendbufferList.size());
        // The checksum 0xAC is A2 ^ 01 ^ 0B ^ 02 ^ 06, since the zero bytes leave an XOR
        // unchanged; the length bytes are 0 for an empty payload.
        assertArrayEquals(bytes(0x7C, 0x7C, 0x7C, 0xEE, 0xA2, 0x01, 0x00, 0x0B, 0x02, 0x00, 0x06, 0x00, 0x00, 0x00, 0xAC, 0xAA),
                MeshDefine.SendbufferList.get(0));
    }

    @Test
    public void gatewayReplyGivesTheUuidAndAsksForPasswordAndPhone() {
        int[] uuid = new int[16];
        for (int i = 0; i < 16; i++) {
            uuid[i] = 0x30 + i;
        }
        for (int b : reply(0x53, 0x02, uuid)) {
            // One byte per call, so the parser must keep its place between calls in the static
            // fields reset in setUp.
            MeshUtils.ReceiveDataFromMesh(app, b);
        }
        assertArrayEquals(uuid, MeshUtils.meshGatewayUUID);
        assertEquals(1, MeshDataStruct.U0RcvFrameFlg);
        assertFalse(MeshDataStruct.BTS_Again);
        // then reads of channel 0E (password) and 13 (phone address) are queued
        assertEquals(2, MeshDefine.SendbufferList.size());
        // Index 8 is the channel byte of each queued frame.
        assertEquals(0x0E, MeshDefine.SendbufferList.get(0)[8]);
        assertEquals(0x13, MeshDefine.SendbufferList.get(1)[8]);
    }

    @Test
    public void badChecksumAsksForTheFrameAgain() {
        int[] frame = reply(0x53, 0x0E, 1, 2, 3, 4, 5, 6);
        // Flips the lowest bit of the checksum, the second-last byte, so the XOR no longer
        // matches.
        frame[frame.length - 2] ^= 0x01;
        for (int b : frame) {
            MeshUtils.ReceiveDataFromMesh(app, b);
        }
        assertTrue(MeshDataStruct.BTS_Again);
        assertEquals(0, MeshDataStruct.U0RcvFrameFlg);
    }
}
