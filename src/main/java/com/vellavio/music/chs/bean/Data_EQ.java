/*
 * One EQ band's integer settings, all zero until they are assigned.
 */
package com.vellavio.music.chs.bean;

public class Data_EQ {
    public int Level;
    public int Freq;
    public int Bw;
    public int Type;
    public int Shf_db;
}
