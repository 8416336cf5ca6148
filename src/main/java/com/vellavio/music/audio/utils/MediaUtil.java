package com.vellavio.music.audio.utils;

import java.util.Locale;

public class MediaUtil {

    /**
     * 毫秒转 mm:ss
     */
    public static String parseTimeToString(int time) {
        if (time < 0) {
            time = 0;
        }
        int seconds = time / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
