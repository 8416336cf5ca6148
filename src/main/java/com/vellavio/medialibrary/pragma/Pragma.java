/*
 * Holds one compile-time boolean constant, set to true.
 */
package com.vellavio.medialibrary.pragma;

public class Pragma {
    public static final boolean ENABLE_VERBOSE = true;
}
