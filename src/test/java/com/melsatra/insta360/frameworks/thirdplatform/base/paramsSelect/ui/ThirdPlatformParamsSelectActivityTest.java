/*
 * Runs the Weibo share audience screen the way the app starts it: launch from a host screen, then
 * a Robolectric build from the captured intent. Each test lays out the list so its rows exist,
 * taps the second row and the header's extra text, then checks that the screen finishes with
 * RESULT_OK and that SelectParamsItemCache holds the choice "self" for Weibo sharing. The second
 * test recreates the screen first, so the choice must be taken from the list actually shown.
 */
package com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model.SelectParamsItemCache;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworksApplication.class)
public class ThirdPlatformParamsSelectActivityTest {

    @Test
    public void weiboAudienceChosenOnTheScreenIsSavedAndReturnedAsOk() {
        ThirdPlatformParamsSelectActivity activity = weiboAudienceScreen().get();
        RecyclerView list = laidOutList(activity);
        // Nothing saved yet: "everyone" first and selected, then "self".
        assertEquals(2, list.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition only returns a holder once the row is laid out, which
        // laidOutList ensures.
        View self = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(activity.getString(R.string.privacy_self),
                ((TextView) self.findViewById(R.id.recycler_view_item_third_platform_params_text)).getText().toString());

        // The click listener sits on the row's background view, not on itemView.
        self.findViewById(R.id.recycler_view_item_third_platform_params_bg).performClick();
        // The header's extra text confirms the choice and closes the screen.
        activity.findViewById(R.id.headerBar_extra_text).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The saved choice is looked up by platform and type, the same pair passed to launch.
        assertEquals("self", SelectParamsItemCache.loadSelectParamsItemCache(IThirdPlatformApi.Platform.WEIBO, IThirdPlatformApi.Type.Share).getId());
    }

    @Test
    public void afterRotationTheAudienceChosenOnTheShownListIsSaved() {
        ActivityController<ThirdPlatformParamsSelectActivity> controller = weiboAudienceScreen();
        // The screen is rotated before the user picks an audience.
        controller.recreate();
        ThirdPlatformParamsSelectActivity activity = controller.get();
        RecyclerView list = laidOutList(activity);

        list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.recycler_view_item_third_platform_params_bg).performClick();
        activity.findViewById(R.id.headerBar_extra_text).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("self", SelectParamsItemCache.loadSelectParamsItemCache(IThirdPlatformApi.Platform.WEIBO, IThirdPlatformApi.Type.Share).getId());
    }

    /** The Weibo share audience screen, launched from a host screen as the app does. */
    private static ActivityController<ThirdPlatformParamsSelectActivity> weiboAudienceScreen() {
        ((FrameworksApplication) RuntimeEnvironment.getApplication()).mIsAppProcessLaunchedSuccessfully = true;
        FrameworksActivity host = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        // launch only asks the host to start the screen; the intent is read back below.
        ThirdPlatformParamsSelectActivity.launch(host, IThirdPlatformApi.Platform.WEIBO, IThirdPlatformApi.Type.Share, 5);
        Intent started = shadowOf(host).getNextStartedActivity();

        // setup runs create, start and resume on the screen.
        return Robolectric.buildActivity(ThirdPlatformParamsSelectActivity.class, started).setup();
    }

    /** The screen's list, measured and laid out so that its rows exist. */
    private static RecyclerView laidOutList(ThirdPlatformParamsSelectActivity activity) {
        RecyclerView list = activity.findViewById(R.id.third_party_params_select_recycler_view);
        // Exact 1080 by 1920 specs give the list room so both rows are bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }
}
