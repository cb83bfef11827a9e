/*
 * Drives the share picker and a refused Weibo sign-in through the real share API under
 * Robolectric. PhoneWithLineAndWeibo installs two packages on the shadow package manager and
 * points the Retrofit base URL at a local InstaServer before One2Application.onCreate runs. setUp
 * then opens a host activity and spins the main looper until the share targets are ready, which
 * both tests need first. The picker test reads the targets from the popup's RecyclerView adapter
 * and clicks one row. The sign-in test builds the relay activity, feeds it an error reply, and
 * checks the listener's code and the toast popup.
 */
package com.melsatra.insta360.share.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.model.network.FrameworksRetrofitFactory;
import com.melsatra.insta360.frameworks.thirdplatform.base.ThirdPartyActionActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.melsatra.insta360.share.ui.view.popupwindow.ShareTargetAdapter;
import com.melsatra.insta360one2.app.ApiFactory;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.server.InstaServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = ShareManagerTest.PhoneWithLineAndWeibo.class)
public class ShareManagerTest {

    /**
     * The app, its server replacement, on a phone where Line and the Weibo client are installed and
     * no other platform's app.
     */
    public static class PhoneWithLineAndWeibo extends One2Application {
        @Override
        public void onCreate() {
            // The property is set before super.onCreate so the app's Retrofit setup already sees
            // the local server's address.
            System.setProperty(FrameworksRetrofitFactory.BASE_URL_PROPERTY, InstaServer.start(0));
            // The packages are installed on the shadow package manager before super.onCreate, so
            // they are present when the app starts.
            for (String name : new String[]{"jp.naver.line.android", "com.sina.weibo"}) {
                PackageInfo app = new PackageInfo();
                app.packageName = name;
                shadowOf(getPackageManager()).installPackage(app);
            }
            // super.onCreate comes last, after the system property and the installed packages both
            // exist.
            super.onCreate();
        }
    }

    /**
     * A new host is built in setUp for each test; it is the context for share calls and the
     * activity whose started intents the tests read.
     */
    private FrameworksActivity mHost;

    @Before
    public void setUp() {
        One2Application.getInstance().mIsAppProcessLaunchedSuccessfully = true;
        mHost = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        // Polls for up to 60 000 ms with no sleep, idling the main looper on each pass; the assert
        // below fails setup if the targets never become ready.
        long end = System.currentTimeMillis() + 60_000;
        while (!ApiFactory.getInstance().getShareApi().isShareTargetsReady() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
        }
        assertTrue(ApiFactory.getInstance().getShareApi().isShareTargetsReady());
    }

    @Test
    public void thePickerOffersOnlyThePlatformsWhoseAppIsInstalled() {
        final List<String> picked = new ArrayList<>();
        // The callback records each picked target id, so the test can check both which target was
        // picked and how many times.
        ApiFactory.getInstance().getShareApi().selectShareTarget(mHost, IShareApi.ShareTargetType.LINK, "Share to",
                (targetId, targetName) -> picked.add(targetId));

        // The picker is the latest popup the application has shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView list = popup.getContentView().findViewById(R.id.popup_share_recycler_view);
        List<String> ids = new ArrayList<>();
        // The adapter's data is the list of targets offered; the ids gathered here also give
        // Line's position for the click below.
        for (ShareTarget target : ((ShareTargetAdapter) list.getAdapter()).getData()) {
            ids.add(target.getId());
        }
        assertTrue(ids.toString(), ids.contains("line"));
        assertTrue(ids.toString(), ids.contains("weibo"));
        assertFalse(ids.toString(), ids.contains("whatsapp"));
        assertFalse(ids.toString(), ids.contains("twitter"));
        assertFalse(ids.toString(), ids.contains("wechat"));

        // Picking Line hands its id to the caller and closes the picker.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(ids.indexOf("line")).itemView.performClick();
        // Exactly one pick, carrying Line's id.
        assertEquals("[line]", picked.toString());
        assertFalse(popup.isShowing());
    }

    @Test
    public void aSignInThePlatformRefusesEndsWithItsErrorShown() {
        final List<Integer> loginResults = new ArrayList<>();
        IShareApi.ShareParamsLink link = new IShareApi.ShareParamsLink();
        link.mTitle_en = "My trip";
        link.mTitle_cn = "My trip";
        link.mUrl = "http://127.0.0.1/s/1";
        // The test expects shareLink to start sign-in for "weibo" through the relay activity,
        // which the host starts next.
        ApiFactory.getInstance().getShareApi().shareLink(mHost, "weibo", link, new IShareApi.IOnShareListener() {
            @Override
            public void onCheckSupportShareResult(int errorCode, String targetId, String targetName) {
            }

            @Override
            public void onLoginResult(int errorCode, String targetId, String targetName) {
                loginResults.add(errorCode);
            }

            @Override
            public void onShareResult(int errorCode, String targetId, String targetName, String error) {
            }
        });
        // Lets queued main-thread work run before the host's started intent is read.
        ShadowLooper.idleMainLooper();
        // The started intent is built into a real relay activity, so its own request to the Weibo
        // client is made and can be answered.
        ThirdPartyActionActivity relay = Robolectric.buildActivity(ThirdPartyActionActivity.class,
                shadowOf(mHost).getNextStartedActivity()).setup().get();
        // The Weibo client refuses the app.
        ShadowActivity.IntentForResult asked = shadowOf(relay).getNextStartedActivityForResult();
        // The reply is RESULT_OK but carries error extras; the test expects it to end as a failed
        // sign-in.
        shadowOf(relay).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra("error", "invalid_client").putExtra("error_code", "21323"));
        ShadowLooper.idleMainLooper();

        // onLoginResult is called exactly once, with -21010, the same number the toast shows.
        assertEquals("[-21010]", loginResults.toString());
        assertTrue(relay.isFinishing());
        // The error toast is also a popup, so the latest popup is now the toast and not the
        // picker.
        PopupWindow toast = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(toast.isShowing());
        RecyclerView toasts = toast.getContentView().findViewById(R.id.air_toast_recycler_view);
        // Same measure and layout as for the picker, so the holder at position 0 exists.
        toasts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        toasts.layout(0, 0, 1080, toasts.getMeasuredHeight());
        TextView shown = toasts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.air_toast_item_info);
        assertEquals("Could not sign in to Weibo(-21010)", shown.getText().toString());
    }
}
