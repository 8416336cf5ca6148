// Stand-in for the m08 DSP library: process-wide settings.
package com.ap.mt.m08.datastruct;

public class MacCfg {

    /** Path of a sound-effect file opened from another app, "" when none. */
    public static String LOAD_SEFF_FROM_OTHER_PathName = "";

    /** Whether dialogs hide the dimmed background. */
    public static boolean BOOL_DialogHideBG = false;
}
