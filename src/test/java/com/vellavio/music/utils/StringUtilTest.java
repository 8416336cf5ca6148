package com.vellavio.music.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void accountChecks() {
        assertTrue(StringUtil.isEmail("user.name@mail.example.com"));
        assertFalse(StringUtil.isEmail("user@mail"));
        assertTrue(StringUtil.isPureNumber("0123456789"));
        assertFalse(StringUtil.isPureNumber("123a"));
        assertTrue(StringUtil.checkRegex("13812345678"));
        assertFalse(StringUtil.checkRegex("12812345678"));
    }

    @Test
    public void formatsNumbersAndNames() {
        assertEquals("44.1", StringUtil.FormatNumTwo("44.100"));
        assertEquals("96", StringUtil.FormatNumTwo("96.0"));
        assertEquals("", StringUtil.FormatNumTwo(null));
        assertEquals("flac", StringUtil.getNameByUrl("https://host.example/a/song.flac?sign=1"));
        assertEquals("01:05", StringUtil.getTimeData(65));
    }

    @Test
    public void countsWideCharactersTwice() {
        assertEquals(6, StringUtil.counterChars("ab中文"));
    }
}
