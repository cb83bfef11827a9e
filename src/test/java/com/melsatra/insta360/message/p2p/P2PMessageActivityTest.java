/*
 * Runs one-to-one chat scenarios against the IM service, using real sign-ins through imLogin and
 * switching the signed-in user between steps. openChat starts P2PMessageActivity the way a user
 * page does, through the message API on a throwaway FragmentActivity, and builds the chat from
 * that page's next started intent. send, shownMessages and menu drive the chat's input box,
 * message list and toolbar menu. waitUntil polls each outcome because replies from the server and
 * the IM service arrive asynchronously. AccountTestSupport.setUp() runs before each test.
 */
package com.melsatra.insta360.message.p2p;

import static com.melsatra.insta360.account.AccountTestSupport.find;
import static com.melsatra.insta360.account.AccountTestSupport.shows;
import static com.melsatra.insta360.account.AccountTestSupport.waitUntil;
import static com.melsatra.insta360.message.MessageTestSupport.imLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.melsatra.insta360.account.AccountTestSupport;
import com.melsatra.insta360.message.SessionManager;
import com.melsatra.insta360.message.data.api.MessageApi;
import com.melsatra.message.R;
import com.melsatra.insta360one2.app.ApiFactory;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class P2PMessageActivityTest {

    @Before
    public void setUp() {
        AccountTestSupport.setUp();
    }

    /** Opens the chat as a user's page does. */
    private static P2PMessageActivity openChat(String account, String nickName) {
        // This activity only exists to receive the start intent that the message API sends.
        FragmentActivity userPage = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ApiFactory.getInstance().getMessageApi().startP2PMessageActivity(userPage, account, nickName);
        return Robolectric.buildActivity(P2PMessageActivity.class, shadowOf(userPage).getNextStartedActivity())
                .setup().get();
    }

    private static void send(P2PMessageActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.edtTxt_input)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
    }

    private static int shownMessages(P2PMessageActivity chat) {
        // The adapter's item count is taken as the number of messages shown.
        return ((RecyclerView) chat.findViewById(R.id.messageListView)).getAdapter().getItemCount();
    }

    private static void menu(P2PMessageActivity chat, int id) {
        // Toolbar menu items appear only after the chat finishes setting up, so the item must
        // exist before its action is performed.
        waitUntil("the menu", () -> ((Toolbar) chat.findViewById(R.id.toolbar)).getMenu().findItem(id) != null);
        ((Toolbar) chat.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    private static String text(int id) {
        // Expected texts are read from string resources, so checks follow the app's own wording.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void aSentMessageReachesBothSessions() {
        String bee = imLogin("bee@mail.example", "bee-pass1", true);
        // Bee signs up first and Ann second, so Ann is the signed-in user who sends; imLogin
        // returns each user's IM account.
        String ann = imLogin("ann@mail.example", "ann-pass1", true);
        P2PMessageActivity chat = openChat(bee, "Bee");
        send(chat, "hi Bee");
        waitUntil("the message shown", () -> shows("hi Bee"));
        // The input box is cleared once a message is sent.
        assertEquals("", ((EditText) chat.findViewById(R.id.edtTxt_input)).getText().toString());
        // The sender's own session with Bee has no unread messages.
        assertEquals(0, SessionManager.getInstance().getRecentContactUnRead(bee));
        waitUntil("the follow hint", () -> chat.findViewById(R.id.rl_follow_hint).isShown());
        chat.findViewById(R.id.ll_btn_follow).performClick();
        // Tapping follow hides the hint at once, while the follow on the server is polled for
        // separately.
        assertFalse(chat.findViewById(R.id.rl_follow_hint).isShown());
        waitUntil("followed on the server", () -> MessageApi.getInstance().getProfile(bee).toBlocking().first().getData().isFollowed());

        // Signs back in as Bee without signing up again.
        imLogin("bee@mail.example", "bee-pass1", false);
        waitUntil("one unread for Bee", () -> SessionManager.getInstance().getRecentContactUnRead(ann) == 1);
        P2PMessageActivity beeChat = openChat(ann, null);
        // Bee's chat with Ann shows exactly the one message Ann sent.
        waitUntil("the message reached Bee", () -> shownMessages(beeChat) == 1 && shows("hi Bee"));
        // Opening the chat marks Ann's message read, so the unread count drops to 0.
        waitUntil("read once open", () -> SessionManager.getInstance().getRecentContactUnRead(ann) == 0);
    }

    @Test
    public void blockClearHistoryAndReport() {
        String rex = imLogin("rex@mail.example", "rex-pass1", true);
        String kim = imLogin("kim@mail.example", "kim-pass1", true);
        P2PMessageActivity chat = openChat(rex, "Rex");
        FriendService friends = NIMClient.getService(FriendService.class);

        menu(chat, P2PMessageActivity.MenuIds.BLOCK);
        // Blocking asks for confirmation, given by tapping the "sure" text.
        find(text(R.string.sure)).performClick();
        waitUntil("Rex blocked", () -> friends.isInBlackList(rex));
        send(chat, "let me in");
        waitUntil("sending refused", () -> shows(text(R.string.contact_blocked_tip)));
        // A refused message is not added to the list.
        assertEquals(0, shownMessages(chat));
        menu(chat, P2PMessageActivity.MenuIds.UNBLOCK);
        waitUntil("Rex unblocked", () -> !friends.isInBlackList(rex));

        // Rex blocks Kim in turn: Kim's message stays on Kim's side with a tip.
        imLogin("rex@mail.example", "rex-pass1", false);
        // Signed in as Rex, so this puts Kim on Rex's blacklist.
        friends.addToBlackList(kim);
        imLogin("kim@mail.example", "kim-pass1", false);
        // Kim, now signed in, opens the chat with Rex and sends into it.
        P2PMessageActivity again = openChat(rex, "Rex");
        send(again, "hello?");
        waitUntil("the refusal tip", () -> shows(text(R.string.black_list_send_tip)));

        menu(again, P2PMessageActivity.MenuIds.CLEAR_CHATTING_HISTORY);
        // Clearing history asks for confirmation, given by tapping the "delete" text.
        find(text(R.string.delete)).performClick();
        waitUntil("history cleared", () -> shownMessages(again) == 0);
        P2PMessageActivity reopened = openChat(rex, "Rex");
        // Pending main-looper work runs so the reopened chat has loaded its history before it is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shownMessages(reopened));
        assertFalse(shows("hello?"));

        // Reporting runs from the earlier chat screen and lists reasons from the community
        // module's strings.
        menu(again, P2PMessageActivity.MenuIds.REPORT);
        waitUntil("the reasons", () -> find(text(com.melsatra.insta360.community.R.string.report_reason1)) != null);
        find(text(com.melsatra.insta360.community.R.string.report_reason1)).performClick();
        waitUntil("reported", () -> shows(text(com.melsatra.insta360.community.R.string.report_success)));
    }
}
