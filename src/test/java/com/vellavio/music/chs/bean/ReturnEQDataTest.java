/*
 * Feeds ReturnEQData.EQDataArray a one-band EQ and checks the 241 chart points it leaves in
 * Define.X and Define.Y for a 480 by 200 chart. A flat band gives a line at y 100, a peak rises
 * near its centre frequency, and a low shelf lowers only the low end.
 */
package com.vellavio.music.chs.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReturnEQDataTest {

    private static EQData eqWith(Data_EQ band) {
        Data_EQ[] bands = new Data_EQ[]{band};
        // Wraps the single band in an EQData with a band count of 1; the other parts are new
        // default objects.
        return new EQData(new DataOutput(), bands, 1, new HighTypeArray());
    }

    private static Data_EQ band(int freq, int level, int bw, int type) {
        Data_EQ eq = new Data_EQ();
        eq.Freq = freq;
        eq.Level = level;
        eq.Bw = bw;
        eq.Type = type;
        return eq;
    }

    @Test
    public void flatEqIsAStraightLineAcrossTheChart() {
        Define.currentFREQ241 = Define.FREQ20K;
        // Each test sets Define.currentFREQ241 first, the frequency table the curve is sampled on,
        // because it is static and shared.
        ReturnEQData.EQDataArray(eqWith(band(1000, ReturnEQData.LEVEL_ZERO, 100, 0)), 480, 200, 20000);
        assertEquals(241, Define.X.length);
        assertEquals(0, Define.X[0]);
        assertEquals(480, Define.X[240]);
        // LEVEL_ZERO is 0 dB and 10 level units make 1 dB; the middle is 200 / 2 = 100 and y grows
        // downward, so +10 dB lands near 50 and −6 dB near 130.
        for (int y : Define.Y) {
            assertEquals(100, y);
        }
    }

    @Test
    public void peakBoostRisesToItsGainAtTheCentreFrequency() {
        Define.currentFREQ241 = Define.FREQ20K;
        // +10 dB at 1 kHz; index 120 of the log table is sqrt(20 * 20000) = 632 Hz, so pick the nearest point
        ReturnEQData.EQDataArray(eqWith(band(1000, ReturnEQData.LEVEL_ZERO + 100, 150, 0)), 480, 200, 20000);
        // Finds the index whose frequency is closest to 1000 Hz, since the peak sits there and not
        // at the middle index.
        int nearest = 0;
        for (int i = 0; i < 241; i++) {
            if (Math.abs(Define.FREQ20K[i] - 1000) < Math.abs(Define.FREQ20K[nearest] - 1000)) {
                nearest = i;
            }
        }
        // 10 dB of a +-20 dB chart 200 px high is 50 px above the middle
        assertTrue(Math.abs(Define.Y[nearest] - 50) <= 2);
        assertEquals(100, Define.Y[0]);
        assertEquals(100, Define.Y[240]);
    }

    @Test
    public void lowShelfCutLowersOnlyTheBass() {
        Define.currentFREQ241 = Define.FREQ20K;
        ReturnEQData.EQDataArray(eqWith(band(200, ReturnEQData.LEVEL_ZERO - 60, 250, 1)), 480, 200, 20000);
        // -6 dB is 30 px below the middle at 20 Hz; 20 kHz stays flat
        assertTrue(Math.abs(Define.Y[0] - 130) <= 2);
        assertEquals(100, Define.Y[240]);
    }
}
