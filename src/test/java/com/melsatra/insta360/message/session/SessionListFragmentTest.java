/*
 * Checks the session list that the message API supplies, after a second IM account has sent two
 * messages. The writer signs in last and sends the messages, then the reader signs back in, and
 * the test waits until the API counts both as unread. Only then is the list fragment attached to a
 * bare activity, and its rows are checked for the last message, the writer's nickname and the
 * count.
 */
package com.melsatra.insta360.message.session;

import static com.melsatra.insta360.account.AccountTestSupport.shows;
import static com.melsatra.insta360.account.AccountTestSupport.waitUntil;
import static com.melsatra.insta360.message.MessageTestSupport.imLogin;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.melsatra.insta360.account.AccountTestSupport;
import com.melsatra.insta360.message.IMessageApi;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.melsatra.insta360one2.app.ApiFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionListFragmentTest {

    @Before
    public void setUp() {
        // Each test starts from the account support's fresh state, so the logins below begin
        // without a signed-in user.
        AccountTestSupport.setUp();
    }

    @Test
    public void listsTheSessionsWithTheirUnreadCounts() {
        // imLogin returns the IM account of the user it signs in, and that account is the address
        // the writer's messages go to.
        String reader = imLogin("reader@mail.example", "reader-pass1", true);
        // Signing in as the writer comes last, so the messages below are sent from the writer's
        // account.
        String writer = imLogin("writer@mail.example", "writer-pass1", true);
        MsgService msgService = NIMClient.getService(MsgService.class);
        // Both messages go to the reader's account in a one-to-one session, so together they
        // should make one session row.
        msgService.sendMessage(MessageBuilder.createTextMessage(reader, SessionTypeEnum.P2P, "first"), false);
        msgService.sendMessage(MessageBuilder.createTextMessage(reader, SessionTypeEnum.P2P, "are you there?"), false);

        // Signing back in as the reader, with false as the last argument, lets the reader see the
        // two messages as unread.
        imLogin("reader@mail.example", "reader-pass1", false);
        IMessageApi messageApi = ApiFactory.getInstance().getMessageApi();
        // The list is only built once both messages have arrived; built earlier, it could show one
        // message or a count of 1.
        waitUntil("two unread", () -> messageApi.getTotalUnReadCount() == 2);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment list = messageApi.getSessionListFragment();
        // commitNow adds the fragment before it returns, so its views exist when the polling below
        // starts.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        waitUntil("the session row", () -> shows("are you there?"));
        // the writer by the nickname its sign-up gave it, not by its IM account
        assertTrue(shows("writer"));
        // The raw IM account returned by imLogin must not appear anywhere in the list.
        assertFalse(shows(writer));
        // The unread badge shows the 2 that the count waited for above.
        assertTrue(shows("2"));
    }
}
