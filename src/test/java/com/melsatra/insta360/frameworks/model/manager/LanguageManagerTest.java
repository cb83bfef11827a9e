/*
 * Switches the app language to German and back under en-US resources, checking the resource
 * locale, the language abbreviation and a string served from a downloaded translation pack. The
 * test first mounts a storage volume, writes a German pack under data/3 and stores translation
 * version 3, then calls setCurrentLanguage followed by syncLanguage to confirm that the stored
 * choice survives a sync.
 */
package com.melsatra.insta360.frameworks.model.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

import java.io.File;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworksApplication.class, qualifiers = "en-rUS")
public class LanguageManagerTest {

    @Test
    public void switchingLanguageChangesLocaleAndTextsAndIsRestoredAtTheNextSync() {
        FrameworksApplication app = (FrameworksApplication) RuntimeEnvironment.getApplication();
        File storage = new File(app.getFilesDir(), "storage");
        // Without this mounted volume, the path of the pack written below would not lie on the
        // storage the code reads.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolume("primary", storage, storage,
                "internal", true, false, true, false, false, 0, Process.myUserHandle(), null, null, Environment.MEDIA_MOUNTED));
        // A downloaded translation pack (version 3) with a German text for "sure".
        FileUtils.saveToFile(new File(storage, "Insta360Default/app/translate/data/3/de.json"), "{\"sure\":\"Sicher\"}");
        // The stored version 3 matches the data/3 directory the pack was written to.
        SharedPreferenceUtils.setLong("app_translation_version", 3);
        // Read before any switch, under the en-US qualifiers, as the reference for the final
        // check.
        String builtInSure = app.getResources().getString(R.string.sure);
        LanguageManager languageManager = LanguageManager.getInstance();

        languageManager.setCurrentLanguage(Language.GERMAN);

        // Locale.GERMANY is de with country DE.
        assertEquals(Locale.GERMANY, app.getResources().getConfiguration().locale);
        assertEquals("de", languageManager.getCurrentLanguageAbbreviation());
        assertEquals("Sicher", FrameworksStringUtils.getInstance().getString(R.string.sure));
        // The stored choice is read back at the next start.
        languageManager.syncLanguage();
        // syncLanguage must not undo the choice just stored.
        assertTrue(languageManager.isCurrentLanguage(Language.GERMAN));

        languageManager.setCurrentLanguage(Language.ENGLISH);
        languageManager.syncLanguage();
        assertEquals(Language.ENGLISH, languageManager.getCurrentLanguage());
        // Locale.ENGLISH has no country part, unlike the German case above.
        assertEquals(Locale.ENGLISH, app.getResources().getConfiguration().locale);
        // The pack has no English file: the built-in text is used.
        assertEquals(builtInSure, FrameworksStringUtils.getInstance().getString(R.string.sure));
    }
}
