/*
 * Declares integer and string lookups by name, plus width, height and mime keys.
 */
package com.vellavio.medialibrary.misc;

public interface IMediaFormat {
    String KEY_WIDTH = "width";
    String KEY_HEIGHT = "height";
    String KEY_MIME = "mime";


    int getInteger(String name);

    String getString(String name);
}
