/*
 * Drives the comment screen under Robolectric against the server that CommunityTestSupport starts,
 * covering the redirect to sign-in when no one is signed in and, when signed in, posting a
 * comment, replying to another comment and deleting one's own reply. The helpers read the server's
 * comment list through CommunityApi.getComments. They find rows in the first RecyclerView on
 * screen by their content text, and send fills and submits the first CommentEditor. Each step
 * waits on the server's comment count measured against a count taken before the screen opens, so
 * UI actions and server state are checked together.
 */
package com.melsatra.insta360.community.ui.community;

import static com.melsatra.insta360.account.AccountTestSupport.shows;
import static com.melsatra.insta360.account.AccountTestSupport.waitUntil;
import static com.melsatra.insta360.community.CommunityViews.all;
import static com.melsatra.insta360.community.CommunityViews.ask;
import static com.melsatra.insta360.community.CommunityViews.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.account.AccountTestSupport;
import com.melsatra.insta360.account.ui.login.AccountSigninIndexActivity;
import com.melsatra.insta360.community.CommunityTestSupport;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.model.network.api.CommunityApi;
import com.melsatra.insta360.community.ui.community.view.CommentEditor;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    /**
     * Resolves the string resource the screen itself uses, so taps and waits match the labels as
     * they are rendered.
     */
    private static String text(int id) {
        return FrameworksStringUtils.getInstance().getString(id);
    }

    private static JSONArray comments(String postId) {
        // Reads only the first page of up to 20 comments; the test relies on the newest comment
        // being at index 0 of "list".
        return ask(CommunityApi.getComments(postId, 1, 20, true)).data.getJSONArray("list");
    }

    /** The row of the comment list that shows this text. */
    private static View row(String content) {
        // Only rows currently attached to the list are scanned, so a row not yet bound or scrolled
        // away gives null and the callers' waitUntil polls again.
        RecyclerView list = all(RecyclerView.class).get(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View found = row.findViewById(R.id.community_comment_view_content);
            // isShown skips hidden content views, and contentEquals compares the CharSequence as
            // it is without converting it first.
            if (found != null && found.isShown() && content.contentEquals(((android.widget.TextView) found).getText())) {
                return row;
            }
        }
        return null;
    }

    private static void send(String content) {
        CommentEditor editor = all(CommentEditor.class).get(0);
        // Sets the text on the editor's field directly instead of typing it, then clicks send to
        // submit that text.
        editor.mEdComment.setText(content);
        editor.mBtnSend.performClick();
    }

    @Test
    public void signedOutTheCommentsAskToSignInFirst() {
        CommunityTestSupport.start();
        CommunityTestSupport.logout();
        FrameworksActivity host = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        // With no one signed in, launch returns false and starts the sign-in screen instead, which
        // nextStarted then expects as the host's next activity.
        assertFalse(CommentActivity.launch(host, "100003", 3, "test", false));
        AccountTestSupport.nextStarted(host, AccountSigninIndexActivity.class);
    }

    @Test
    public void commentReplyAndDeleteOnesOwnComment() {
        CommunityTestSupport.start();
        CommunityTestSupport.login("talker@mail.example", "talker-pass1", true);
        // The count before any change is the baseline; after the comment it must be before + 1,
        // after the reply before + 2, and after the delete before + 1 again.
        int before = comments("100003").size();
        FrameworksActivity host = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        assertTrue(CommentActivity.launch(host, "100003", 3, "test", false));
        // launch only queues the intent on the host, so the test builds CommentActivity from that
        // same intent to get the screen's real extras.
        Intent intent = shadowOf(host).getNextStartedActivity();
        Robolectric.buildActivity(CommentActivity.class, intent).setup();
        // Waiting for an existing comment to be shown makes sure the list and editor are set up
        // before anything is sent.
        waitUntil("the comments", () -> row("Where is this?") != null);

        send("Shot at night?");
        waitUntil("the new comment", () -> comments("100003").size() == before + 1);
        assertEquals("Shot at night?", comments("100003").getJSONObject(0).getString("content"));

        // A reply goes to the comment's author.
        row("Great colours").findViewById(R.id.community_comment_view_reply).performClick();
        send("Agreed");
        waitUntil("the reply", () -> comments("100003").size() == before + 2);
        JSONObject reply = comments("100003").getJSONObject(0);
        assertEquals("Agreed", reply.getString("content"));
        // The reply's to_account must carry id 1, which the test expects for the author of the
        // comment replied to.
        assertEquals(1, reply.getJSONObject("to_account").getIntValue("id"));

        // One's own comment can be deleted from its menu.
        waitUntil("the reply shown", () -> row("Agreed") != null);
        row("Agreed").findViewById(R.id.community_comment_view_more).performClick();
        // This first Delete tap picks the entry in the comment's menu; the confirmation uses the
        // same label, so the wait for its title keeps the second tap on the dialog.
        tap(text(R.string.delete));
        waitUntil("the question", () -> shows(text(R.string.comment_delete_title)));
        tap(text(R.string.delete));
        // Only the reply is removed, so the count drops back to before + 1 and the first comment
        // stays.
        waitUntil("the comment deleted", () -> comments("100003").size() == before + 1);
    }
}
