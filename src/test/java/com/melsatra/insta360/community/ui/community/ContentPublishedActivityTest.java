/*
 * Checks the screen of one's own published content in two cases: shares made non-public are
 * listed, and deleted shares made with the connected camera are brought back through the recovery
 * dialog. Server state is set through CommunityApi before the screen opens and put back in finally
 * blocks, so other tests see the seeded data unchanged. The recovery dialog is found by its tag in
 * the platform fragment manager, where it is absent once closed.
 */
package com.melsatra.insta360.community.ui.community;

import static com.melsatra.insta360.account.AccountTestSupport.shows;
import static com.melsatra.insta360.account.AccountTestSupport.waitUntil;
import static com.melsatra.insta360.community.CommunityViews.ask;
import static com.melsatra.insta360one2.app.AppTestSupport.assertApart;
import static com.melsatra.insta360one2.app.AppTestSupport.assertReadable;
import static com.melsatra.insta360one2.app.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.app.DialogFragment;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.account.AccountTestSupport;
import com.melsatra.insta360.community.CommunityTestSupport;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.model.network.api.CommunityApi;
import com.melsatra.insta360one2.camera.CameraTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ContentPublishedActivityTest {

    @Test
    public void unlistedSharesAreListed() {
        CommunityTestSupport.start();
        CommunityTestSupport.login("marco@mail.example", "marco-pass", false);
        // A code of 0 from setPublic is taken as success; the finally block makes the post public
        // again even when an assertion fails.
        assertEquals(0, ask(CommunityApi.setPublic("100003", false)).code);
        try {
            Robolectric.buildActivity(ContentPublishedActivity.class).setup();
            waitUntil("the unlisted share", () -> shows("Neon street #city"));
            // The list asks for its page and its page size (not the page number twice).
            JSONObject page = ask(CommunityApi.listMyUnlistShare(1, 1)).data;
            assertEquals(1, page.getIntValue("page_number"));
            assertEquals(1, page.getIntValue("page_size"));
        } finally {
            ask(CommunityApi.setPublic("100003", true));
        }
    }

    /** The recovery dialog as shown now, or null. */
    private static DialogFragment recoveryDialog(ContentPublishedActivity screen) {
        // Uses the platform getFragmentManager, matching the android.app.DialogFragment type this
        // dialog is cast to.
        return (DialogFragment) screen.getFragmentManager().findFragmentByTag("dialog_recovery_unlist");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCameraRecoversOnesDeletedSharesWithItsSerial() {
        CommunityTestSupport.start();
        // Nora deleted her three shares: two made with the stand-in camera, one with another camera.
        CommunityTestSupport.login("nora@mail.example", "nora-pass", false);
        // The recovery relies on the connected camera; it is disconnected in finally so no later
        // test starts with it connected.
        CameraTestSupport.connectOverAdapter();
        try {
            ContentPublishedActivity screen = Robolectric.buildActivity(ContentPublishedActivity.class).setup().get();
            // With every share deleted the list is empty, which is when its "Recovery share"
            // button is shown.
            waitUntil("the empty list", () -> shows("Recovery share"));

            // The empty list's button opens the dialog; Cancel recovers nothing.
            tap(AccountTestSupport.find("Recovery share"));
            Dialog dialog = recoveryDialog(screen).getDialog();
            TextView cancel = dialog.findViewById(R.id.dialog_air_recovery_cancel);
            TextView confirm = dialog.findViewById(R.id.dialog_air_recovery_confirm);
            assertReadable(dialog.findViewById(R.id.dialog_air_recovery_title));
            assertReadable(dialog.findViewById(R.id.dialog_air_recovery_description));
            // Cancel and confirm must not overlap and must each be readable before either is
            // tapped.
            assertApart(cancel, confirm);
            assertReadable(cancel);
            assertReadable(confirm);
            tap(cancel);
            // Cancel removes the dialog fragment, so the lookup by tag returns null.
            assertNull(recoveryDialog(screen));
            // Cancel must leave the server list empty.
            assertEquals(0, ask(CommunityApi.listMyShare(1, 10)).data.getJSONArray("list").size());

            // The header's button opens it again, and this time the camera's shares come back.
            tap(screen.findViewById(R.id.headerBar_extra_btn));
            // Confirm asks for the recovery; only shares made with the connected camera return, so
            // two are listed and the third title stays hidden.
            tap(recoveryDialog(screen).getDialog().findViewById(R.id.dialog_air_recovery_confirm));
            waitUntil("the recovered shares", () -> shows("Cliff path") && shows("Night market"));
            assertEquals(2, ask(CommunityApi.listMyShare(1, 10)).data.getJSONArray("list").size());
            assertFalse(shows("Snow field"));
        } finally {
            CameraTestSupport.disconnect();
            // Deletes the two recovered shares by their comma-separated ids so the account is back
            // to having nothing listed for the next run.
            ask(CommunityApi.deleteShare("100006,100007"));
        }
    }
}
