/*
 * Three integer settings, held in the HighTypeArray field of EQData.
 */
package com.vellavio.music.chs.bean;

public class HighTypeArray {
    public int LR;
    public int B;
    public int BW;
}
