/*
 * Checks the language list on the selection screen. The first test lets the splash screen fetch
 * the server's translation pack, then opens the list with the current language marked. It picks
 * German and expects the locale to switch to "de" and the screen to finish. The main screen must
 * then start on its settings tab, showing German texts from the pack. The second test picks the
 * language already in use and expects no activity to be started.
 */
package com.melsatra.insta360one2.setting.language;

import static com.melsatra.insta360.account.AccountTestSupport.shows;
import static com.melsatra.insta360one2.camera.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.AppTestSupport;
import com.melsatra.insta360one2.app.MainActivity;
import com.melsatra.insta360one2.app.SplashActivity;
import com.melsatra.insta360one2.camera.CameraTestSupport;
import com.melsatra.insta360one2.setting.SettingFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingSelectionActivityTest {

    /**
     * Runs once before any test in the class, so both tests share the server that `AppTestSupport`
     * starts.
     */
    @BeforeClass
    public static void server() {
        AppTestSupport.server();
    }

    @Test
    public void choosingGermanRelaunchesTheMainScreenOnItsSettingsTabInGerman() {
        // The app started: its splash fetched the server's translation pack.
        AppTestSupport.host(true);
        // Building the splash screen starts the translation pack download.
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppTestSupport.waitUntil("the translation pack",
                () -> SharedPreferenceUtils.getLong(FrameworksAppConstants.SharePreferenceKey.APP_TRANSLATION_VERSION, 0) > 0);
        CameraTestSupport.appStarted();
        SettingSelectionActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.setting_selection_recyclerView);
        List<Language> languages = LanguageManager.getInstance().getSupportedLanguages();
        // Rows follow the order of `getSupportedLanguages()`, so a language's index in that list
        // is its row position.
        View current = row(list, languages.indexOf(LanguageManager.getInstance().getCurrentLanguage()));
        // Only the row of the language in use shows its check view.
        assertEquals(View.VISIBLE, current.findViewById(R.id.setting_selection_item_checkView).getVisibility());

        row(list, languages.indexOf(Language.GERMAN)).performClick();

        assertEquals(Language.GERMAN, LanguageManager.getInstance().getCurrentLanguage());
        // The framework application's resources must switch too, not just the manager's setting.
        assertEquals("de", FrameworksApplication.getInstance().getResources().getConfiguration().locale.getLanguage());
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The restart must carry the tab to open, or the main screen would start on its default
        // tab.
        assertEquals(MainActivity.TabType.SETTING, next.getSerializableExtra(MainActivity.MAIN_ACTIVITY_SWITCH_TO_TAB));

        // The pack's German texts: the tabs and the settings list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(AppTestSupport.shownFragment(main) instanceof SettingFragment);
        assertTrue(shows("Einstellungen"));
        // These words come from the downloaded pack, so they can only appear once the wait above
        // has passed.
        assertTrue(shows("Kameraeinstellungen"));
        // The German tab label may be longer than the default one, so it is checked for
        // readability.
        AppTestSupport.assertReadable(main.findViewById(R.id.main_tab_setting).findViewById(R.id.main_tab_text));
    }

    @Test
    public void choosingTheLanguageInUseRestartsNothing() {
        CameraTestSupport.appStarted();
        SettingSelectionActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.setting_selection_recyclerView);
        Language current = LanguageManager.getInstance().getCurrentLanguage();

        // Clicking the row of the language in use is the case that must do nothing.
        row(list, LanguageManager.getInstance().getSupportedLanguages().indexOf(current)).performClick();

        assertEquals(current, LanguageManager.getInstance().getCurrentLanguage());
        // A null next activity means the screen started no relaunch.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static SettingSelectionActivity start() {
        // The type extra selects the language list; without it the screen would not be set up for
        // languages.
        Intent intent = new Intent().putExtra("setting_selection_type", SettingSelectionActivity.OperateType.TYPE_LANGUAGE);
        return Robolectric.buildActivity(SettingSelectionActivity.class, intent).setup().get();
    }

    /**
     * Scrolls before waiting, since a row outside the visible area would not get a view holder;
     * the German row may lie below the first screenful.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
