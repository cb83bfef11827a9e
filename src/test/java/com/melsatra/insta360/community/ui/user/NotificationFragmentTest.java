/*
 * Robolectric test of the unread-notification flow. A second account follows a new account. The
 * new account then polls its unread count through BackgroundTaskController, and opening
 * MessageMainLandActivity shows the follow notice and brings the count back to zero. A Changes
 * subscriber on the default EventBus counts each CommunityNotificationUnReadCountChangeEvent, so
 * the test can check that the poll posted one change. The order of logins matters: the follow is
 * sent as the account logged in at that moment, and the poll and the list read the account logged
 * in last.
 */
package com.melsatra.insta360.community.ui.user;

import static com.melsatra.insta360.account.AccountTestSupport.shows;
import static com.melsatra.insta360.account.AccountTestSupport.waitUntil;
import static com.melsatra.insta360.community.CommunityViews.ask;
import static org.junit.Assert.assertEquals;

import com.melsatra.insta360.community.CommunityTestSupport;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.event.CommunityNotificationUnReadCountChangeEvent;
import com.melsatra.insta360.community.model.network.api.CommunityApi;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest {

    /**
     * Counts change events on the default bus, using an AtomicInteger because the event may be
     * delivered on a thread other than the test's.
     */
    public static class Changes {
        final AtomicInteger count = new AtomicInteger();

        @Subscribe
        public void onChange(CommunityNotificationUnReadCountChangeEvent event) {
            count.incrementAndGet();
        }
    }

    @Test
    public void theUnreadCountIsPolledAndTheListShowsAndReadsTheNotices() {
        CommunityTestSupport.start();
        // The new account's uid is kept as the target of the follow below.
        int uid = CommunityTestSupport.login("noticed@mail.example", "noticed-pass1", true).getUid();
        CommunityTestSupport.login("marco@mail.example", "marco-pass", false);
        // The test expects code 0 for the follow request, and that follow is what creates the one
        // notice.
        assertEquals(0, ask(CommunityApi.doFollow(uid)).code);
        // Switches back to the noticed account, so the poll and the notices page read its unread
        // count.
        CommunityTestSupport.login("noticed@mail.example", "noticed-pass1", false);
        Changes changes = new Changes();
        // Registered before the poll so that the event the poll posts is counted.
        EventBus.getDefault().register(changes);

        // Asks for the count at once; the answer arrives asynchronously, which is why the next
        // line waits for it.
        BackgroundTaskController.getInstance().getUnReadNotificationCountNow();
        waitUntil("one unread notice", () -> BackgroundTaskController.getInstance().getUnReadNotificationCount() == 1);
        // One event in total: the count went from 0 to 1 in that single poll.
        assertEquals(1, changes.count.get());

        // The notices page: Marco followed; reading the list marks it read.
        Robolectric.buildActivity(MessageMainLandActivity.class).setup();
        waitUntil("the notice", () -> shows("Marco")
                && shows(FrameworksStringUtils.getInstance().getString(R.string.community_notification_follow)));
        // No explicit poll is made here, so the controller's count drops to 0 through the list
        // screen's read.
        waitUntil("nothing unread", () -> BackgroundTaskController.getInstance().getUnReadNotificationCount() == 0);
        // Unregisters from the shared default bus so this subscriber does not outlive the test.
        EventBus.getDefault().unregister(changes);
    }
}
