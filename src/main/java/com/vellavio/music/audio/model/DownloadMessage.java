package com.vellavio.music.audio.model;

import java.io.Serializable;

/**
 * Download state of an online song (intent extra "com.vellavio.dm.key").
 */
public class DownloadMessage implements Serializable {
    public static final String KEY = "com.vellavio.dm.key";

    public String taskId;
    public String errorMsg;
}
