/*
 * Resolves app texts by resource id, preferring a downloaded translation pack over the built-in
 * resources. getString asks getTranslation first. getTranslation reloads the pack through
 * loadTranslation only when the stored pack version or the current language changes. That pack is
 * then kept in memory as a name-to-text map shared by all callers under the instance lock.
 */
package com.melsatra.insta360.frameworks.app;

import android.content.res.Resources;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Texts of the app by string resource id. A translation pack downloaded by the app
 * (DIR_MAIN_APP_TRANSLATE_DATA/&lt;app_translation_version&gt;/&lt;language file prefix&gt;.json, a JSON
 * object of resource name to text) overrides the built-in text of the current language; any name
 * it lacks falls back to the resources.
 */
public class FrameworksStringUtils {

    private static final Logger sLogger = Logger.getLogger(FrameworksStringUtils.class);

    private static FrameworksStringUtils sInstance;

    /**
     * Holds the loaded pack. An empty map means there is no usable pack, and every lookup then
     * falls back to the resources.
     */
    private Map<String, String> mTranslation = new HashMap<>();
    /**
     * Identifies which pack the map holds, as version + "/" + file prefix. For example, version 12
     * with prefix "fr" gives "12/fr". It is null before the first lookup, which forces the first
     * load.
     */
    private String mTranslationKey;

    private FrameworksStringUtils() {
    }

    public static synchronized FrameworksStringUtils getInstance() {
        if (sInstance == null) {
            sInstance = new FrameworksStringUtils();
        }
        return sInstance;
    }

    /**
     * Translated text is formatted only when args are given, so a text with a stray "%" and no
     * args comes back unparsed. The fallback goes through the resources' own getString.
     */
    public String getString(int resId, Object... formatArgs) {
        Resources resources = FrameworksApplication.getInstance().getResources();
        String translated = getTranslation(resources, resId);
        if (translated != null) {
            return formatArgs.length == 0 ? translated : String.format(resources.getConfiguration().locale, translated, formatArgs);
        }
        return formatArgs.length == 0 ? resources.getString(resId) : resources.getString(resId, formatArgs);
    }

    /**
     * Synchronized because the map and key are read and rebuilt here. loadTranslation is only
     * called from inside this method, so it also runs under the lock.
     */
    private synchronized String getTranslation(Resources resources, int resId) {
        try {
            Language language = LanguageManager.getInstance().getCurrentLanguage();
            long version = SharedPreferenceUtils.getLong(FrameworksAppConstants.SharePreferenceKey.APP_TRANSLATION_VERSION, 0);
            String key = version + "/" + language.getFilePreName();
            if (!key.equals(mTranslationKey)) {
                // The key is stored before loading. If the file is missing or unreadable, the
                // empty result is cached and not retried until the version or language changes.
                mTranslationKey = key;
                loadTranslation(version, language);
            }
            if (mTranslation.isEmpty()) {
                return null;
            }
            // Looks the text up by the resource's entry name. A name the pack lacks gives null, so
            // getString uses the resource text for that id only.
            return mTranslation.get(resources.getResourceEntryName(resId));
        } catch (RuntimeException e) {
            // No language yet, storage not readable or an id without a name: use the resources.
            return null;
        }
    }

    private void loadTranslation(long version, Language language) {
        mTranslation.clear();
        // The version preference defaults to 0 when unset, so without a downloaded pack the map
        // stays empty.
        if (version <= 0) {
            return;
        }
        File file = new File(FrameworksSystemUtils.getCurrentStoragePath() + FrameworksAppConstants.Constants.DIR_MAIN_APP_TRANSLATE_DATA
                + version + File.separator + language.getFilePreName() + ".json");
        String content = FileUtils.readFromFile(file);
        if (content == null) {
            return;
        }
        try {
            JSONObject jsonObject = JSONObject.parseObject(content);
            for (String name : jsonObject.keySet()) {
                mTranslation.put(name, jsonObject.getString(name));
            }
            sLogger.d("translation loaded: " + file.getAbsolutePath() + ", " + mTranslation.size() + " texts");
        } catch (RuntimeException e) {
            sLogger.e("translation unreadable: " + file.getAbsolutePath());
            mTranslation.clear();
        }
    }
}
