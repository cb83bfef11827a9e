/*
 * Fills in BroadcastActivity for a new YouTube live broadcast and checks what reaches the YouTube
 * Data API, whose root the youtube.api.root property points at a local InstaServer. The created
 * LiveBroadcast comes back over the default EventBus to onBroadcast, which keeps it in mCreated
 * for the tests to read. One test picks the start time on LiveTimeActivity, feeds that result back
 * and checks the title, description, scheduled time and the 360 projection. Another leaves the
 * description empty, and the last checks that the channel access dialog is gone after the screen
 * is recreated.
 */
package com.melsatra.insta360one2.live.ui;

import static com.melsatra.insta360one2.camera.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.Time;
import android.widget.EditText;
import android.widget.TextView;

import com.google.api.services.youtube.model.LiveBroadcast;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.CameraTestSupport;
import com.melsatra.insta360one2.camera.ui.CaptureActivity;
import com.melsatra.insta360one2.live.LiveManager;
import com.melsatra.insta360one2.live.liveinfo.YtLiveInfo;
import com.melsatra.server.InstaServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.google.android.gms.auth", shadows = ShadowGoogleAuthUtil.class)
public class BroadcastActivityTest {

    /**
     * This stays null until a broadcast is posted. JUnit makes a new instance for each test, so
     * every test starts with none.
     */
    private LiveBroadcast mCreated;

    @Before
    public void setUp() {
        CameraTestSupport.appStarted();
        // the YouTube Data API is answered by the server replacement
        System.setProperty("youtube.api.root", InstaServer.start(0));
        // The subscription is made before any screen opens, so a broadcast posted during a test
        // cannot be missed.
        EventBus.getDefault().register(this);
        // the Google account picked on the YouTube page
        LiveManager.setLiveInfo(CaptureActivity.CaptureMode.LIVE, LiveManager.PLATFORM_YOUTUBE, new YtLiveInfo("ada@example.com", "com.google"));
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Clearing the live info and the property keeps one test's account and server from
        // reaching the next test.
        LiveManager.setLiveInfo(CaptureActivity.CaptureMode.LIVE, LiveManager.PLATFORM_YOUTUBE, null);
        System.clearProperty("youtube.api.root");
    }

    @Subscribe
    public void onBroadcast(LiveBroadcast broadcast) {
        mCreated = broadcast;
    }

    /** The live page's broadcast screen, with no broadcast id yet. */
    private BroadcastActivity openForANewBroadcast() {
        return startForANewBroadcast().get();
    }

    private ActivityController<BroadcastActivity> startForANewBroadcast() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BroadcastActivity.class);
        // An empty id is what the screen gets for a broadcast that is not made yet.
        intent.putExtra("id", "");
        intent.putExtra(BroadcastActivity.CAPTURE_MODE, CaptureActivity.CaptureMode.LIVE);
        return Robolectric.buildActivity(BroadcastActivity.class, intent).setup();
    }

    @Test
    public void aYoutubeBroadcastIsCreatedForTheTimeChosen() {
        BroadcastActivity broadcast = openForANewBroadcast();
        ((EditText) broadcast.findViewById(R.id.ed_yt_title)).setText("Summit at dawn");
        ((EditText) broadcast.findViewById(R.id.ed_yt_describe)).setText("Live from the top");

        // the start time is picked on its own screen: tomorrow at 6:30
        broadcast.findViewById(R.id.rl_yt_start_time).performClick();
        // The pick intent is kept so that its result can be handed back to the broadcast screen
        // further down.
        Intent pick = shadowOf(broadcast).getNextStartedActivityForResult().intent;
        assertEquals(LiveTimeActivity.class.getName(), pick.getComponent().getClassName());
        // Robolectric records the start but does not run LiveTimeActivity, so it is built here
        // from the same intent.
        LiveTimeActivity timeScreen = Robolectric.buildActivity(LiveTimeActivity.class, pick).setup().get();
        Time tomorrow = new Time();
        // One day ahead is 24 * 3600 * 1000 = 86400000 ms from now.
        tomorrow.set(System.currentTimeMillis() + 24L * 3600 * 1000);
        timeScreen.findViewById(R.id.rl_live_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Time.month and the date picker both count months from 0, so the value passes through
        // unchanged.
        date.updateDate(tomorrow.year, tomorrow.month, tomorrow.monthDay);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work that the picker's button posted to the main looper before the next
        // click is made.
        ShadowLooper.idleMainLooper();
        timeScreen.findViewById(R.id.rl_hour_minute).performClick();
        TimePickerDialog hour = (TimePickerDialog) ShadowDialog.getLatestDialog();
        hour.updateTime(6, 30);
        hour.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        timeScreen.findViewById(R.id.live_time_confirm).performClick();
        assertTrue(timeScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(timeScreen).getResultCode());
        // A missing extra would give 0 here, which then fails the checks below.
        long start = shadowOf(timeScreen).getResultIntent().getLongExtra("time", 0);
        Time chosen = new Time();
        chosen.set(start);
        // chosen and tomorrow are both read in the default time zone, so day, hour and minute
        // compare directly.
        assertEquals(tomorrow.monthDay, chosen.monthDay);
        assertEquals(6, chosen.hour);
        assertEquals(30, chosen.minute);
        shadowOf(broadcast).receiveResult(pick, Activity.RESULT_OK, shadowOf(timeScreen).getResultIntent());
        assertFalse(((TextView) broadcast.findViewById(R.id.tv_yt_start_time)).getText().toString().isEmpty());

        broadcast.findViewById(R.id.yt_confirm).performClick();
        waitUntil(() -> mCreated != null);
        // The broadcast may arrive before the screen's main-thread work is done. Idling lets that
        // work finish, which the last assertion needs.
        ShadowLooper.idleMainLooper();
        assertNotNull(mCreated.getId());
        assertEquals("Summit at dawn", mCreated.getSnippet().getTitle());
        assertEquals("Live from the top", mCreated.getSnippet().getDescription());
        // The scheduled time must be exactly the milliseconds that LiveTimeActivity returned.
        assertEquals(start, mCreated.getSnippet().getScheduledStartTime().getValue());
        // a 360 live
        assertEquals("360", mCreated.getContentDetails().getProjection());
        assertTrue(broadcast.isFinishing());
    }

    @Test
    public void aBroadcastCreatedWithoutADescriptionHasNone() {
        BroadcastActivity broadcast = openForANewBroadcast();
        ((EditText) broadcast.findViewById(R.id.ed_yt_title)).setText("Harbour at noon");

        broadcast.findViewById(R.id.yt_confirm).performClick();
        waitUntil(() -> mCreated != null);
        ShadowLooper.idleMainLooper();
        assertEquals("Harbour at noon", mCreated.getSnippet().getTitle());
        String description = mCreated.getSnippet().getDescription();
        // An absent description and an empty one both pass, and the value itself is the failure
        // message.
        assertTrue(description, description == null || description.isEmpty());
    }

    @Test
    public void theChannelAccessDialogOpenWhenTheScreenIsRecreatedIsClosed() {
        ActivityController<BroadcastActivity> controller = startForANewBroadcast();
        BroadcastActivity broadcast = controller.get();
        // as the screen shows it when the account may not stream live
        broadcast.ytDialog.init("ada@example.com", broadcast);
        broadcast.ytDialog.show(broadcast.getSupportFragmentManager(), "YTDialog");
        // Running the pending transaction puts the dialog fragment in place before the screen is
        // recreated.
        broadcast.getSupportFragmentManager().executePendingTransactions();

        // recreate() destroys the screen and builds a new instance. The fragment manager would
        // otherwise restore the dialog under its tag, so the new screen must have no fragment
        // there.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("YTDialog"));
    }
}
