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
     * The array holds 31 slots while the loop fills Define.MAX_CHEQ of them; a larger MAX_CHEQ
     * throws, and slots past it stay null.
     */
    public EQData() {
        input = new DataOutput();
        HighTypeArray = new HighTypeArray();
        output = new DataOutput();
        EQArray = new Data_EQ[31];

        for (int i = 0; i < Define.MAX_CHEQ; i++) {
            EQArray[i] = new Data_EQ();
        }
    }

    /**
     * EQarr and highTypeArray are kept by reference, so later changes by the caller show here.
     */
    public EQData(DataOutput input, Data_EQ[] EQarr, int nEQMax, HighTypeArray highTypeArray) {

        this.input = input;
        output = new DataOutput();
        EQArray = EQarr;
        EQ_MAX = nEQMax;
        HighTypeArray = highTypeArray;
    }
}
