/*
 * Checks that DefaultLrcBuilder turns LRC text into rows sorted by start time in milliseconds, and
 * that it returns null when no time tag is found.
 */
package com.vellavio.music.lrc.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

public class DefaultLrcBuilderTest {

    private final DefaultLrcBuilder builder = new DefaultLrcBuilder();

    @Test
    public void parsesTimeTagsIntoSortedRows() {
        // The [ti:...] tag yields no row, and a line with two tags yields two rows. [00:01.05] is
        // 1050 ms and [01:02.3] is 62300 ms, so one fraction digit counts as tenths, while three
        // digits count as milliseconds (120123).
        List<LrcRow> rows = builder.getLrcRows("[ti:Song]\n[00:12.50]second\n[00:01.05]first\n[01:02.3][02:00.123]twice");
        assertEquals(4, rows.size());
        assertEquals(1050, rows.get(0).startTime);
        assertEquals("first", rows.get(0).content);
        assertEquals(12500, rows.get(1).startTime);
        assertEquals(62300, rows.get(2).startTime);
        assertEquals(120123, rows.get(3).startTime);
        assertEquals("twice", rows.get(3).content);
    }

    @Test
    public void textWithoutTimeTagsGivesNull() {
        assertNull(builder.getLrcRows("[ar:Singer]\nno tags here"));
        assertNull(builder.getLrcRows(""));
    }
}
