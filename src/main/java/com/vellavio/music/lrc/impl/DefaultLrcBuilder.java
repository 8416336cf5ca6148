/*
 * Parses raw LRC text into LrcRow objects. Each trimmed line is scanned for time tags at its
 * start, and every tag yields one row with the text after the last tag. The rows are then sorted
 * by start time. Null or blank input, a read failure, or text with no tagged line gives null
 * rather than an empty list.
 */
package com.vellavio.music.lrc.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析 LRC 歌词：每行一个或多个 [mm:ss.xx] 时间标签加歌词内容，
 * [ti:] 等标签行和无时间标签的行忽略，结果按时间排序
 */
public class DefaultLrcBuilder implements ILrcBuilder {

    /**
     * Minutes take 1-3 digits and seconds 1-2, with an optional fraction of 1-3 digits after . or
     * :. Metadata such as [ti:...] does not match, because its tag is not digits.
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?]");

    @Override
    public List<LrcRow> getLrcRows(String rawLrc) {
        if (rawLrc == null || rawLrc.trim().isEmpty()) {
            return null;
        }
        List<LrcRow> rows = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new StringReader(rawLrc))) {
            String line;
            while ((line = reader.readLine()) != null) {
                parseLine(line.trim(), rows);
            }
        } catch (IOException e) {
            return null;
        }
        if (rows.isEmpty()) {
            return null;
        }
        Collections.sort(rows);
        return rows;
    }

    private static void parseLine(String line, List<LrcRow> rows) {
        Matcher matcher = TIME_TAG.matcher(line);
        List<String> times = new ArrayList<>();
        List<Long> starts = new ArrayList<>();
        int end = 0;
        // start() == end keeps only tags that follow each other from the line start. So
        // [00:12.50][01:30.00]Hello gives two rows, while a tag after text ends the scan and stays
        // in the content.
        while (matcher.find() && matcher.start() == end) {
            long minutes = Long.parseLong(matcher.group(1));
            long seconds = Long.parseLong(matcher.group(2));
            String fraction = matcher.group(3);
            long millis = 0;
            if (fraction != null) {
                // .x = 1/10 s, .xx = 1/100 s, .xxx = ms
                millis = Long.parseLong(fraction);
                if (fraction.length() == 1) {
                    millis *= 100;
                } else if (fraction.length() == 2) {
                    millis *= 10;
                }
            }
            times.add(line.substring(matcher.start() + 1, matcher.end() - 1));
            // For example, [01:02.5] gives (60 + 2) * 1000 + 500 = 62500 ms.
            starts.add((minutes * 60 + seconds) * 1000 + millis);
            end = matcher.end();
        }
        // A line with nothing after its tags yields rows with empty content; a line with no
        // leading tag adds nothing.
        String content = line.substring(end).trim();
        for (int i = 0; i < times.size(); i++) {
            rows.add(new LrcRow(times.get(i), starts.get(i), content));
        }
    }
}
