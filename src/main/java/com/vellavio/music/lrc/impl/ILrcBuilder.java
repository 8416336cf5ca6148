/*
 * Contract for turning raw lyric text into a list of LrcRow objects, as DefaultLrcBuilder does for
 * LRC.
 */
package com.vellavio.music.lrc.impl;

import java.util.List;

/**
 * 把歌词文本解析为歌词行
 */
public interface ILrcBuilder {
    List<LrcRow> getLrcRows(String rawLrc);
}
