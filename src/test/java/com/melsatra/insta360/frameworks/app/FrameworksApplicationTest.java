/*
 * Drives two FrameworksActivity instances through launch, a screen switch, backgrounding and
 * destruction under Robolectric, and checks the application's counts of launched and foreground
 * activities at each step. TrackingApplication is installed as the application through @Config and
 * records every activity handed to the config's onAllActivityDestroyed, so the test can see
 * exactly when the last screen goes away. The steps depend on each other and must run in this
 * order.
 */
package com.melsatra.insta360.frameworks.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworksApplicationTest.TrackingApplication.class)
public class FrameworksApplicationTest {

    /**
     * Replaces the application for this test; its config is built through createFrameworksConfig,
     * so overriding that hook is enough to capture the callback.
     */
    public static class TrackingApplication extends FrameworksApplication {
        /**
         * Filled in call order; package-private so the test reads it directly.
         */
        final List<Activity> mAllDestroyedCalls = new ArrayList<>();

        @Override
        protected FrameworksConfig createFrameworksConfig() {
            return new FrameworksConfig() {
                @Override
                public void onAllActivityDestroyed(Activity activity) {
                    mAllDestroyedCalls.add(activity);
                }
            };
        }
    }

    @Test
    public void tracksLaunchedAndForegroundActivitiesAcrossASwitchAndTheLastDestroy() {
        TrackingApplication app = (TrackingApplication) RuntimeEnvironment.getApplication();
        // Set before the first activity is built, as each test in this document that builds a
        // FrameworksActivity does.
        app.mIsAppProcessLaunchedSuccessfully = true;

        ActivityController<FrameworksActivity> first = Robolectric.buildActivity(FrameworksActivity.class).setup();
        assertTrue(app.isAppLaunched());
        assertTrue(app.isAppForeground());
        assertSame(first.get(), app.getForegroundActivity());
        assertTrue(first.get().isActivityForeground());

        // Switching to a second screen: the app never counts as backgrounded.
        first.pause();
        // The second screen is resumed before the first is stopped, which is the order Android
        // uses when one screen opens another.
        ActivityController<FrameworksActivity> second = Robolectric.buildActivity(FrameworksActivity.class).setup();
        first.stop();
        // Two seconds is well past the 1000 ms background delay checked below, so a pending check
        // would have run by now.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(app.isAppForeground());
        assertSame(second.get(), app.getForegroundActivity());
        assertFalse(first.get().isActivityForeground());
        // Neither screen is destroyed yet, so both still count.
        assertEquals(2, app.getLaunchedActivityCount());

        // The last resumed screen pauses: background only after 1000 ms.
        second.pause().stop();
        // At 999 ms the delay has not elapsed; one more millisecond reaches the 1000 ms boundary.
        ShadowLooper.idleMainLooper(999, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(app.isAppForeground());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(app.isAppForeground());

        first.destroy();
        // The second screen is still alive, so the callback must not fire yet.
        assertTrue(app.mAllDestroyedCalls.isEmpty());
        second.destroy();
        // Exactly one call, carrying the activity whose destruction left none behind.
        assertEquals(Collections.singletonList(second.get()), app.mAllDestroyedCalls);
        assertFalse(app.isAppLaunched());
    }
}
