/*
 * Six integer settings: a level, a frequency and a filter for the H group and again for the L
 * group.
 */
package com.vellavio.music.chs.bean;

public class DataOutput {
    public int HLevel;
    public int HFreq;
    public int HFilter;
    public int LLevel;
    public int LFreq;
    public int LFilter;
}
