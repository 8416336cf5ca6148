/*
 * Resolves the app's display language from the stored LanguageType choice and applies it to a
 * context's resources. getLanguageLocale reads the preference again on every call, so a new choice
 * takes effect on the next setConfiguration without restarting the singleton. Until
 * saveSystemCurrentLanguage runs, the follow-system case uses whatever Locale.getDefault returned
 * when the singleton was created, a value that setConfiguration itself changes.
 */
package com.vellavio.music.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import java.util.Locale;

/**
 * 应用语言：设置保存在 "SHOW_LANGUAGE" (LanguageType)，跟随系统时用系统语言
 */
public class MultiLanguageUtil {

    private static final String SHOW_LANGUAGE = "SHOW_LANGUAGE";
    private static MultiLanguageUtil instance;

    /**
     * 系统语言 (应用改写语言之前)
     */
    private Locale systemLocale = Locale.getDefault();

    /**
     * Created lazily; synchronized so two threads making the first call still share one instance
     * and one remembered system locale.
     */
    public static synchronized MultiLanguageUtil getInstance() {
        if (instance == null) {
            instance = new MultiLanguageUtil();
        }
        return instance;
    }

    private int getLanguageType() {
        return SharedPreferencesUtil.getsInstance().getInt(SHOW_LANGUAGE, LanguageType.LANGUAGE_FOLLOW_SYSTEM);
    }

    private Locale getLanguageLocale() {
        // A stored LANGUAGE_EN gives Locale.ENGLISH; an unset key reads as LANGUAGE_FOLLOW_SYSTEM,
        // and that or any other unmatched value falls to the system locale.
        switch (getLanguageType()) {
            case LanguageType.LANGUAGE_EN:
                return Locale.ENGLISH;
            case LanguageType.LANGUAGE_CHINESE_SIMPLIFIED:
                return Locale.SIMPLIFIED_CHINESE;
            default:
                return systemLocale;
        }
    }

    public boolean isZh() {
        // Compares only the language part, so simplified, traditional and regional Chinese locales
        // all count.
        return "zh".equals(getLanguageLocale().getLanguage());
    }

    /**
     * 记下系统语言 (attachBaseContext 时调用)
     */
    public void saveSystemCurrentLanguage(Context context) {
        // Reads the system-wide configuration, which the app's own updateConfiguration calls do
        // not change; the context argument is not used.
        systemLocale = Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    /**
     * 把设置的语言用到 context 的资源上
     */
    public void setConfiguration(Context context) {
        Locale locale = getLanguageLocale();
        // Setting the JVM default as well means locale-sensitive formatting outside Android
        // resources follows the same language.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocales(new LocaleList(locale));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * 用户修改语言后应用到整个应用
     */
    public void saveSettingSystemCurrentLanguage(Context context) {
        // The application context and an activity context can hold separate Resources, so both are
        // updated to keep their strings in one language.
        setConfiguration(context.getApplicationContext());
        setConfiguration(context);
    }
}
