/*
 * Lists the app's selectable UI languages, where each constant binds a Locale, a short code such
 * as "zh-CN", a string resource for its display name and a file name prefix. The code and the
 * prefix differ only for the two Chinese entries; for example, TRADITIONAL_CHINESE uses "zh-HK" as
 * its code but "zh-Hant" as its prefix.
 */
package com.melsatra.insta360.frameworks.model;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

import java.util.Locale;

public enum Language {

    SIMPLIFIED_CHINESE(Locale.CHINA, "zh-CN", R.string.setting_language_simplified_chinese, "zh-Hans"),
    TRADITIONAL_CHINESE(Locale.TAIWAN, "zh-HK", R.string.setting_language_traditional_chinese, "zh-Hant"),
    ENGLISH(Locale.ENGLISH, "en", R.string.setting_language_english, "en"),
    GERMAN(Locale.GERMANY, "de", R.string.setting_language_german, "de"),
    FRENCH(Locale.FRANCE, "fr", R.string.setting_language_french, "fr"),
    /**
     * Locales with no JDK constant are built from language and country codes, e.g. id plus ID.
     */
    INDONESIA(new Locale("id", "ID"), "id", R.string.setting_language_indonesia, "id"),
    JAPANESE(Locale.JAPAN, "ja", R.string.setting_language_japanese, "ja"),
    KOREAN(Locale.KOREA, "ko", R.string.setting_language_korean, "ko"),
    SPANISH(new Locale("es", "ES"), "es", R.string.setting_language_spanish, "es"),
    ITALIAN(Locale.ITALY, "it", R.string.setting_language_italian, "it"),
    PORTUGUESE(new Locale("pt", "PT"), "pt", R.string.setting_language_portuguese, "pt"),
    RUSSIAN(new Locale("ru", "RU"), "ru", R.string.setting_language_russian, "ru");

    private Locale mLocale;
    private String mAbbreviation;
    private int mLanguageTextResId;
    private String mFilePreName;

    Language(Locale lLocale, String lAbbreviation, int lLanguageTextResId, String lFilePreName) {
        mLocale = lLocale;
        mAbbreviation = lAbbreviation;
        mLanguageTextResId = lLanguageTextResId;
        mFilePreName = lFilePreName;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public String getAbbreviation() {
        return mAbbreviation;
    }

    /**
     * Looked up through FrameworksStringUtils on every call, not cached, so the text follows what
     * that helper returns at call time.
     */
    public String getLanguageText() {
        return FrameworksStringUtils.getInstance().getString(mLanguageTextResId);
    }

    public String getFilePreName() {
        return mFilePreName;
    }

}
