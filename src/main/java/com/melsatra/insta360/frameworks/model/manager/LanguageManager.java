/*
 * Picks the app's display language from a saved preference or, when none is saved, from the system
 * locale, and keeps the choice in one lazily created instance. getInstance builds the instance and
 * runs syncLanguage once. Each later change goes through setCurrentLanguage, which updates the
 * field, asks the application to sync and saves the enum name under setting_app_language. It also
 * lists the supported languages and maps the current one to a short locale tag.
 */
package com.melsatra.insta360.frameworks.model.manager;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LanguageManager {

    private static final Logger sLogger = Logger.getLogger(LanguageManager.class);
    private static LanguageManager sInstance;
    private Language mCurrentLanguage;
    /**
     * Captured when the instance is constructed, before syncLanguage first calls
     * setCurrentLanguage.
     */
    private Locale mSystemOriginalLocale = FrameworksApplication.getInstance().getResources().getConfiguration().locale;

    private LanguageManager() {

    }

    /**
     * The synchronized lock guards lazy creation; the getInstance call inside syncLanguage
     * re-enters the lock and returns the instance just assigned.
     */
    public synchronized static LanguageManager getInstance() {

        if (sInstance == null) {
            sInstance = new LanguageManager();
            sInstance.syncLanguage();
        }
        return sInstance;
    }

    public void syncLanguage() {

        // With nothing saved, the default language's name is the fallback, so a zh_TW system
        // yields TRADITIONAL_CHINESE. valueOf throws IllegalArgumentException if the saved string
        // is not a Language name.
        mCurrentLanguage = Language.valueOf(SharedPreferenceUtils.getString("setting_app_language", getInstance().getDefaultLanguage().name()));

        // 如果切换过语言，当前语种CurrentLanguage和默认语种DefaultLanguage比较，如果一致，则以默认语种为准，否则，还是以当前语种为主
        Language defaultLanguage = getDefaultLanguage();
        // Both branches go through setCurrentLanguage, so every call rewrites the preference and
        // resyncs the application.
        if (null != mCurrentLanguage && !mCurrentLanguage.equals(defaultLanguage)) {
            setCurrentLanguage(mCurrentLanguage);
        } else {
            setCurrentLanguage(defaultLanguage);
        }
    }

    /**
     * 根据系统语言获取默认语种
     *
     * @return Language
     */
    private Language getDefaultLanguage() {

        // Reads the locale at call time, so a system change since startup affects the default.
        Locale locale = FrameworksApplication.getInstance().getResources().getConfiguration().locale;
        String lg = locale.getLanguage();
        String coutry = locale.getCountry();
        sLogger.d("default local : " + locale);
        if (lg.equals("en")) { // 英文
            return Language.ENGLISH;
        } else if (lg.equals("zh")) {
            // Only TW and HK count as traditional; zh_CN, zh_SG or a bare zh all give
            // SIMPLIFIED_CHINESE.
            if (coutry.equals("TW") || coutry.equals("HK")) { // 中文繁体
                return Language.TRADITIONAL_CHINESE;
            }
            return Language.SIMPLIFIED_CHINESE; // 中文简体
        } else if (lg.equals("ja")) { // 日文
            return Language.JAPANESE;
        } else if (lg.equals("de")) { // 德文
            return Language.GERMAN;
        } else if (lg.equals("fr")) { // 法文
            return Language.FRENCH;
        } else if (lg.equals("ru")) { // 俄文
            return Language.RUSSIAN;
        }

        // Any other language code, such as ko, es or it, falls back to ENGLISH even when
        // getSupportedLanguages lists that language.
        return Language.ENGLISH;
    }

    public List<Language> getSupportedLanguages() {
        // The list comes from Arrays.asList, so it is fixed-size: add or remove throws
        // UnsupportedOperationException.
        return Arrays.asList(
                Language.SIMPLIFIED_CHINESE,
                Language.TRADITIONAL_CHINESE,
                Language.ENGLISH,
                Language.GERMAN,
                Language.FRENCH,
                Language.INDONESIA,
                Language.JAPANESE,
                Language.KOREAN,
                Language.SPANISH,
                Language.ITALIAN,
                Language.PORTUGUESE,
                Language.RUSSIAN
        );
    }

    public Locale getSystemOriginalLocale() {
        return mSystemOriginalLocale;
    }

    public boolean isCurrentLanguage(Language language) {
        return mCurrentLanguage.equals(language);
    }

    public Language getCurrentLanguage() {
        return mCurrentLanguage;
    }

    /**
     * The field is set first, then the application is asked to sync, then the choice is saved
     * under the same key that syncLanguage reads.
     */
    public void setCurrentLanguage(Language language) {
        sLogger.d("set language : " + language);
        mCurrentLanguage = language;
        FrameworksApplication.getInstance().syncLanguage();
        SharedPreferenceUtils.setString("setting_app_language", mCurrentLanguage.name());
    }

    // 获取国际化语种缩写
    public String getCurrentLanguageAbbreviation() {
        String lang = null;
        // Only seven languages map to a tag; the rest, such as KOREAN or INDONESIA, return null.
        // TRADITIONAL_CHINESE maps to zh-HK whatever the country was.
        switch (mCurrentLanguage) {
            case ENGLISH:
                lang = "en";
                break;
            case SIMPLIFIED_CHINESE:
                lang = "zh-CN";
                break;
            case TRADITIONAL_CHINESE:
                lang = "zh-HK";
                break;
            case JAPANESE:
                lang = "ja";
                break;
            case GERMAN:
                lang = "de";
                break;
            case FRENCH:
                lang = "fr";
                break;
            case RUSSIAN:
                lang = "ru";
                break;
        }
        return lang;
    }

}
