/*
 * Holds the shared key strings, so every reader and writer of a setting uses the same name. The
 * values themselves are what gets stored, so changing one loses data already saved under the old
 * key.
 */
package com.vellavio.medialibrary.constants;

/**
 * Preference keys of the player settings and the region choice, and the permission kinds whose tip
 * is shown once (VoiceWakeuperUtils.showAuthorityToast).
 */
public class PreferencesConstants {
    /**
     * Each key text is kept exactly as written, because a saved value is found only by this exact
     * string.
     */
    public static final String isFrist_KEY = "isFrist_KEY";
    public static final String isWifi_KEY = "isWifi_KEY";
    public static final String isWire_KEY = "isWire_KEY";
    public static final String playIndexHashID_KEY = "playIndexHashID_KEY";
    public static final String isBarMenuShow_KEY = "isBarMenuShow_KEY";
    public static final String playModel_KEY = "playModel_KEY";
    public static final String playStatus_KEY = "playStatus_KEY";
    public static final String ADDRESS_RESTORE = "ADDRESS_RESTORE";
    public static final String ADDRESS_ABROAD = "ADDRESS_ABROAD";
    public static final String ADDRESS_ABROAD_IP = "ADDRESS_ABROAD_IP";
    public static final String IS_SHOE_DRIVING = "IS_SHOE_DRIVING";

    /**
     * There is one key per permission kind, so a tip recorded as shown for one kind says nothing
     * about another.
     */
    public static final String ath_storage = "ath_storage";
    public static final String ath_location = "ath_location";
    public static final String ath_bluetooth = "ath_bluetooth";
    public static final String ath_camera = "ath_camera";
    public static final String ath_microphone = "ath_microphone";
}
