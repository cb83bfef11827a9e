/*
 * Robolectric tests of user pages against the seeded accounts and posts. They cover following and
 * unfollowing from a page header, making one's own post private and deleting it, the favourites
 * screen's tip and player dialog, and the settings button that opens the profile. The home helper
 * launches UserHomeActivity through a host activity and builds it from the started intent. card
 * finds a post card by id among the current views, while followed and ask read state back from the
 * server. Checks wait with waitUntil because loads and actions complete asynchronously.
 */
package com.melsatra.insta360.community.ui.user;

import static com.melsatra.insta360.account.AccountTestSupport.shows;
import static com.melsatra.insta360.account.AccountTestSupport.waitUntil;
import static com.melsatra.insta360.community.CommunityViews.all;
import static com.melsatra.insta360.community.CommunityViews.ask;
import static com.melsatra.insta360.community.CommunityViews.in;
import static com.melsatra.insta360.community.CommunityViews.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.community.CommunityTestSupport;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.model.network.api.CommunityApi;
import com.melsatra.insta360.community.ui.community.view.FollowView;
import com.melsatra.insta360.community.ui.community.view.PostImageView;
import com.melsatra.insta360.community.ui.community.view.PostView;
import com.melsatra.insta360.community.ui.community.view.UserView;
import com.melsatra.insta360.community.util.CommunityPathUtils;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360one2.app.AppTestSupport;
import com.melsatra.insta360one2.camera.ui.ShadowGlCapabilities;
import com.melsatra.insta360one2.camera.ui.ShadowGlRenderer;
import com.melsatra.insta360one2.view.player.CommunityPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UserHomeActivityTest {

    private static String text(int id) {
        return FrameworksStringUtils.getInstance().getString(id);
    }

    /**
     * launch only starts an intent on the host; building from getNextStartedActivity gives the
     * page the same extras a real launch would.
     */
    private static Activity home(int userId, String name) {
        FrameworksActivity host = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        UserHomeActivity.launch(host, userId, name, "test");
        return Robolectric.buildActivity(UserHomeActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** The follow button in the page's header, as the page shows it now. */
    private static FollowView followButton() {
        // The first FollowView inside the first UserView on screen.
        return in(all(UserView.class).get(0), FollowView.class).get(0);
    }

    /**
     * Reads the followed flag from the server's profile of that user, as seen by the account now
     * logged in.
     */
    private static boolean followed(int userId) {
        return ask(CommunityApi.getProfile(userId)).data.getBooleanValue("followed");
    }

    @Test
    public void aUsersPageShowsTheirPostsAndFollowersAndCanBeFollowedAndUnfollowed() {
        CommunityTestSupport.start();
        CommunityTestSupport.login("fan@mail.example", "fan-pass1", true);
        // User 3 opens as Marco's page in the seeded data.
        Activity marco = home(3, "Marco");
        // His header, and his popular posts under it.
        waitUntil("Marco's page", () -> shows("City nights") && !all(PostImageView.class).isEmpty());

        // The same button toggles: the first click follows, and the second click further down
        // unfollows.
        followButton().performClick();
        waitUntil("the follow", () -> followed(3));
        // the button's own text: the page's following count has the same label
        waitUntil("the follow shown", () -> text(R.string.following).equals(
                ((TextView) followButton().findViewById(R.id.follow_state_text)).getText().toString()));
        followButton().performClick();
        waitUntil("the unfollow", () -> !followed(3));

        // Marco's followers: Lena.
        Intent followers = new Intent(marco, FollowListActivity.class).putExtra("user_id", 3).putExtra("follow_or_following", true);
        Robolectric.buildActivity(FollowListActivity.class, followers).setup();
        waitUntil("Marco's followers", () -> shows("Lena"));
    }

    @Test
    public void ownPostsCanBeMadePrivateAndDeleted() {
        CommunityTestSupport.start();
        CommunityTestSupport.login("lena@mail.example", "lena-pass", false);
        Activity lena = home(2, "Lena");
        // Lena, user 2, is expected to have exactly two posts on her page.
        waitUntil("Lena's posts", () -> all(PostImageView.class).size() == 2);

        // A post opens the list of her posts, where each one has her own menu.
        in(all(PostImageView.class).get(0), android.widget.ImageView.class).get(0).performClick();
        Intent list = shadowOf(lena).getNextStartedActivity();
        assertEquals(UserPostListActivity.class.getName(), list.getComponent().getClassName());
        Robolectric.buildActivity(UserPostListActivity.class, list).setup();
        waitUntil("her newest post", () -> card("100004") != null);

        // The card is looked up afresh on each step, since the list can rebind its views after
        // every change.
        card("100004").mIvMore.performClick();
        tap(text(R.string.post_un_submit));
        waitUntil("the question", () -> shows(text(R.string.un_submit_title)));
        tap(text(R.string.sure));
        // Once the un-submit is confirmed, the server's share object reports public as false.
        waitUntil("private on the server", () -> !ask(CommunityApi.getPostInfo("100004")).data.getJSONObject("share").getBooleanValue("public"));

        // The card's own post model also turns private, which the screen reads when it redraws the
        // card.
        waitUntil("the lock", () -> !card("100004").getPost().isPublic());
        card("100004").mIvMore.performClick();
        tap(text(R.string.delete));
        waitUntil("the question", () -> shows(text(R.string.delete_post)));
        tap(text(R.string.sure));
        waitUntil("gone from her list", () -> card("100004") == null);
        // After deletion the post can still be read through getPostInfo, and it is flagged with
        // delete set to true.
        assertTrue(ask(CommunityApi.getPostInfo("100004")).data.getJSONObject("share").getBooleanValue("delete"));
    }

    @Test
    @Config(instrumentedPackages = {"org.rajawali3d.util", "org.rajawali3d.renderer"}, shadows = {ShadowGlCapabilities.class, ShadowGlRenderer.class})
    public void theTipOnOnesOwnFavouritesClosesForGood() {
        // the downloader's service, which the player dialog downloads the picture with
        AppTestSupport.host(false);
        CommunityTestSupport.start();
        CommunityTestSupport.login("lena@mail.example", "lena-pass", false);
        // Her third favourite, beside 100001 and 100003.
        ask(CommunityApi.doLike("100002"));
        Intent favourites = new Intent(RuntimeEnvironment.getApplication(), FavouritePostActivity.class).putExtra("user_id", 2);
        ActivityController<FavouritePostActivity> first = Robolectric.buildActivity(FavouritePostActivity.class, favourites).setup();
        waitUntil("her favourite", () -> card("100002") != null);
        // The tip is closed here; the reopened screen at the end checks that it stays closed.
        AppTestSupport.tap(first.get().findViewById(R.id.community_tip_close));
        waitUntil("the tip closed", () -> !shows(text(R.string.favourite_post_public_tips)));
        // Each card, swiped to the top, shows the post that a tap on its picture opens.
        RecyclerView list = first.get().findViewById(R.id.community_post_list);
        for (int i = 0; i < 3; i++) {
            ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(i, 0);
            int position = i;
            // Waits until layout has settled, since until then findViewByPosition may return null.
            waitUntil("the card at the top", () -> !list.isLayoutRequested() && list.getLayoutManager().findViewByPosition(position) != null);
            PostView card = (PostView) list.getLayoutManager().findViewByPosition(position);
            AppTestSupport.tap(card.mMedia);
            waitUntil("the player dialog", () -> !all(CommunityPlayerView.class).isEmpty() && all(CommunityPlayerView.class).get(0).getUrl() != null);
            CommunityPlayerView player = all(CommunityPlayerView.class).get(0);
            // The player must be given the download path derived from the post's origin URL.
            assertEquals(CommunityPathUtils.getCommunityResourcesDownloadPath(card.getPost().getOriginUrl()), player.getUrl());
            // Tapping the dialog background dismisses it, so the next round's wait finds a new
            // player.
            AppTestSupport.tap(player.getRootView().findViewById(R.id.dialog_community_player_background));
            waitUntil("the player dialog closed", () -> all(CommunityPlayerView.class).isEmpty());
        }

        // Reopened, the screen shows her favourites without the tip.
        first.pause().stop().destroy();
        Robolectric.buildActivity(FavouritePostActivity.class, favourites).setup();
        // Any favourite card showing means the list has loaded; only then is the tip's absence
        // checked.
        waitUntil("her favourite again", () -> card("100003") != null);
        assertFalse(shows(text(R.string.favourite_post_public_tips)));
    }

    @Test
    public void theSettingsButtonOnOnesOwnPageShowsAndOpensTheProfile() {
        CommunityTestSupport.start();
        CommunityTestSupport.login("lena@mail.example", "lena-pass", false);
        Activity lena = home(2, "Lena");
        // On one's own page, the header's extra button is the settings button.
        ImageView settings = lena.findViewById(R.id.headerBar_extra_btn);
        waitUntil("her page", () -> settings.isShown());
        // The button must carry an icon, not just take up space.
        assertNotNull(settings.getDrawable());
        AppTestSupport.tap(settings);
        assertEquals(ProfileActivity.class.getName(), shadowOf(lena).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Linear search over every PostView on screen. Cards not yet bound to a post are skipped. It
     * returns null when no card shows this id, which the waits use to see a card appear or
     * disappear.
     */
    private static PostView card(String postId) {
        for (PostView card : all(PostView.class)) {
            if (card.getPost() != null && postId.equals(card.getPost().getId())) {
                return card;
            }
        }
        return null;
    }
}
