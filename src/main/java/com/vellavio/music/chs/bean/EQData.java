/*
 * Collects one EQ setup: input and output settings, a HighTypeArray, a fixed array of bands with a
 * maximum count, and an optional band list, type and frequency length.
 */
package com.vellavio.music.chs.bean;

import java.util.List;

public class EQData {
    public DataOutput input;
    public HighTypeArray HighTypeArray;
    public DataOutput output;
    public Data_EQ[] EQArray;
    public int EQ_MAX;
    public List<Data_EQ> EQ;
    public String type;
    public int FreqLength;

    /**
     * The array holds Define.MAX_CHEQ slots, and the loop fills each with a new Data_EQ.
     */
    public EQData() {
        input = new DataOutput();
        HighTypeArray = new HighTypeArray();
        output = new DataOutput();
        EQArray = new Data_EQ[Define.MAX_CHEQ];

        for (int i = 0; i < Define.MAX_CHEQ; i++) {
            EQArray[i] = new Data_EQ();
        }
    }

    /**
     * Keeps input, EQarr and highTypeArray as the caller passed them, so changes the caller makes
     * later show up here. Only output is created new, and EQ, type and FreqLength are left null or
     * zero.
     */
    public EQData(DataOutput input, Data_EQ[] EQarr, int nEQMax, HighTypeArray highTypeArray) {

        this.input = input;
        output = new DataOutput();
        EQArray = EQarr;
        EQ_MAX = nEQMax;
        HighTypeArray = highTypeArray;
    }
}
