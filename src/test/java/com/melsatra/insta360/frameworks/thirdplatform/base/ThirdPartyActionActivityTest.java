/*
 * Follows an authorization request from a host screen through the ThirdPartyActionActivity relay:
 * ThirdPlatformManager.authWithPermission starts the relay, Robolectric captures that intent, and
 * the test builds the relay from it. The relay must run the platform action, deliver exactly one
 * result to the listener, clear the manager's stored listener and finish itself; a relay started
 * without platform or action must finish at once.
 */
package com.melsatra.insta360.frameworks.thirdplatform.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.platform.ThirdPlatformManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworksApplication.class)
public class ThirdPartyActionActivityTest {

    @Test
    public void relayRunsThePlatformActionHandsTheResultOnceAndCloses() {
        ((FrameworksApplication) RuntimeEnvironment.getApplication()).mIsAppProcessLaunchedSuccessfully = true;
        FrameworksActivity host = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        final List<String> results = new ArrayList<>();
        // With the DEFAULT platform the action succeeds, so onSuccess is the expected outcome.
        ThirdPlatformManager.getInstance().authWithPermission(host, IThirdPlatformApi.Platform.DEFAULT, IThirdPlatformApi.AuthType.Share,
                new IThirdPlatformApi.IAuthResultListener() {
                    @Override
                    public void onSuccess() {
                        results.add("success");
                    }

                    @Override
                    public void onFail(int code, int subCode, String msg) {
                        results.add("fail " + code);
                    }

                    @Override
                    public void onCancel() {
                        results.add("cancel");
                    }
                });
        // Robolectric records the start instead of launching, so the relay is built by hand from
        // the captured intent.
        Intent started = shadowOf(host).getNextStartedActivity();

        ThirdPartyActionActivity relay = Robolectric.buildActivity(ThirdPartyActionActivity.class, started).setup().get();

        assertEquals(1, results.size());
        assertEquals("success", results.get(0));
        // The manager drops its listener once the result is delivered, so no later result can
        // reach it.
        assertNull(ThirdPlatformManager.getInstance().mAuthResultListener);
        assertTrue(relay.isFinishing());

        // Started without platform or action, the relay closes at once.
        ThirdPartyActionActivity empty = Robolectric.buildActivity(ThirdPartyActionActivity.class,
                new Intent(host, ThirdPartyActionActivity.class)).setup().get();
        assertTrue(empty.isFinishing());
    }
}
