/*
 * Decides whether a server version is newer than the installed versionName by comparing
 * dot-separated numeric segments.
 */
package com.vellavio.music.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 版本比较
 */
public class UpdateUtil {

    /**
     * 服务器版本 (如 "1.2.10") 高于当前 versionName 时需要更新
     */
    public static boolean needUpdate(Context context, String serverVersion) {
        if (serverVersion == null || serverVersion.trim().isEmpty()) {
            return false;
        }
        String local;
        try {
            local = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        // A null versionName counts as "0", so any non-empty server version with a non-zero
        // segment asks for an update.
        return compareVersion(serverVersion.trim(), local == null ? "0" : local) > 0;
    }

    private static int compareVersion(String v1, String v2) {
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Missing segments count as 0, so "1.2" and "1.2.0" are equal; "1.2.10" against
            // "1.2.9" differs at the third segment, 10 > 9.
            int x = i < a.length ? parse(a[i]) : 0;
            int y = i < b.length ? parse(b[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private static int parse(String s) {
        // Non-digits are stripped, so "10-beta" reads as 10 and a segment with no digits reads as
        // 0.
        String digits = s.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
