package com.vellavio.music.utils;

import com.luck.picture.lib.engine.ImageEngine;

/**
 * The picture picker's image engine (pictures are loaded with Glide).
 */
public class GlideEngine implements ImageEngine {
    private static GlideEngine instance;

    public static GlideEngine createGlideEngine() {
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }
}
