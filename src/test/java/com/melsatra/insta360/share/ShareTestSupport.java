package com.melsatra.insta360.share;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.melsatra.insta360.account.AccountTestSupport;
import com.melsatra.insta360.album.AlbumTestSupport;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.network.FrameworksRetrofitFactory;
import com.melsatra.insta360.frameworks.thirdplatform.base.ThirdPartyActionActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.ui.single.ShareEditActivity;
import com.melsatra.insta360.share.ui.single.ShareExportActivity;
import com.melsatra.insta360one2.app.ApiFactory;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.player.PlayerTestSupport;
import com.melsatra.insta360one2.view.player.BasePlayerView;
import com.melsatra.server.InstaServer;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Shared steps of the share tests: the app on the server replacement, the screens opened, a photo shared to a target. */
public class ShareTestSupport {

    /** The app started with its requests pointed at the server replacement (the share module fetches the agreement at start). */
    public static class AppOnTheServer extends One2Application {
        @Override
        public void onCreate() {
            System.setProperty(FrameworksRetrofitFactory.BASE_URL_PROPERTY, InstaServer.start(0));
            super.onCreate();
        }
    }

    /** The screens a test opened; closeAll (from @After) closes them, so that none stays on the event bus the app keeps across tests. */
    public static class Screens {
        private final List<ActivityController<?>> mOpened = new ArrayList<>();

        public <T extends Activity> T open(Class<T> type, Intent intent) {
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            mOpened.add(0, controller);
            return controller.get();
        }

        public void closeAll() {
            for (ActivityController<?> controller : mOpened) {
                controller.close();
            }
        }
    }

    /** Signs in and opens the screen shares start from, once the share module has its targets and the latest service agreement (fetched at its start). */
    public static FrameworksActivity host(Screens screens) {
        PlayerTestSupport.appStarted();
        AccountTestSupport.signIn("lena@mail.example", "lena-pass");
        FrameworksActivity host = screens.open(FrameworksActivity.class, null);
        AlbumTestSupport.waitUntil("the share targets", () -> ApiFactory.getInstance().getShareApi().isShareTargetsReady()
                && ShareManager.getInstance().getUpgradeServiceAgreementData() != null);
        return host;
    }

    /** Shares the photo to the target from the host and returns the edit screen, its preview loaded; results gets what the share reports ("code target error"). */
    public static ShareEditActivity editScreen(Screens screens, FrameworksActivity host, String target, IWork photo, List<String> results) {
        share(host, target, photo, results);
        return editScreenOpened(screens, host, photo);
    }

    /** Shares the photo to the target from the host, which opens the edit screen; results gets what the share reports. */
    public static void share(FrameworksActivity host, String target, IWork photo, List<String> results) {
        ApiFactory.getInstance().getShareApi().shareSingle(host, target, photo, null, null, new IShareApi.IOnShareListener() {
            @Override
            public void onCheckSupportShareResult(int errorCode, String targetId, String targetName) {
            }

            @Override
            public void onLoginResult(int errorCode, String targetId, String targetName) {
            }

            @Override
            public void onShareResult(int errorCode, String targetId, String targetName, String error) {
                results.add(errorCode + " " + targetId + " " + error);
            }
        });
    }

    /** The edit screen that a share of the photo from this screen opens, its preview loaded. */
    public static ShareEditActivity editScreenOpened(Screens screens, Activity from, IWork photo) {
        ShareEditActivity edit = editScreenShown(screens, from);
        PlayerTestSupport.textureLoaded((BasePlayerView) ReflectionHelpers.getField(edit, "mPlayer"), photo);
        return edit;
    }

    /** The edit screen that a share from this screen opens, shown: its player starts loading the work. */
    public static ShareEditActivity editScreenShown(Screens screens, Activity from) {
        AlbumTestSupport.idle();
        // The target's sign-in goes through the relay screen (these targets need none), then the edit screen opens.
        screens.open(ThirdPartyActionActivity.class, AccountTestSupport.nextStarted(from, ThirdPartyActionActivity.class));
        ShareEditActivity edit = screens.open(ShareEditActivity.class, AccountTestSupport.nextStarted(from, ShareEditActivity.class));
        // The player starts on window focus.
        edit.onWindowFocusChanged(true);
        AlbumTestSupport.idle();
        return edit;
    }

    /**
     * Shares from the edit screen to a target that asks no service agreement (nothing goes to the
     * server), waits until the export screen ends and hands its result back to the edit screen.
     */
    public static ShareExportActivity export(Screens screens, ShareEditActivity edit) {
        edit.findViewById(R.id.share_edit_share).performClick();
        AlbumTestSupport.idle();
        Intent exportIntent = AccountTestSupport.nextStarted(edit, ShareExportActivity.class);
        ShareExportActivity export = screens.open(ShareExportActivity.class, exportIntent);
        AlbumTestSupport.waitUntil("the export screen ended", export::isFinishing);
        shadowOf(edit).receiveResult(exportIntent, shadowOf(export).getResultCode(), shadowOf(export).getResultIntent());
        return export;
    }
}
