/*
 * Holds one timed lyric line. Ordering by startTime lets Collections.sort put rows in playback
 * order, and toString rebuilds the LRC form, e.g. [01:02.50]Hello.
 */
package com.vellavio.music.lrc.impl;

/**
 * 一行歌词：开始时间 (ms)、时间文本和歌词内容
 */
public class LrcRow implements Comparable<LrcRow> {

    public String strTime;
    public long startTime;
    public String content;

    public LrcRow(String strTime, long startTime, String content) {
        this.strTime = strTime;
        this.startTime = startTime;
        this.content = content;
    }


    @Override
    public int compareTo(LrcRow another) {
        return Long.compare(startTime, another.startTime);
    }

    @Override
    public String toString() {
        return "[" + strTime + "]" + content;
    }
}
