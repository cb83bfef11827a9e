/*
 * Checks a post card's behaviour: liking and unliking against the server count, the video player
 * dialog's controls and closing, the watched ratio reported when a flat video stops, reporting
 * another account's post, and the badge on an editor's choice. open() launches
 * SinglePostListActivity from a bare host and card() finds the PostView showing a given post id.
 * The player tests supply the video duration through ShadowMediaMetadataRetriever and load
 * textures by hand, since the host decodes no media itself.
 */
package com.melsatra.insta360.community.ui.community.view;

import static com.melsatra.insta360.account.AccountTestSupport.shows;
import static com.melsatra.insta360.account.AccountTestSupport.waitUntil;
import static com.melsatra.insta360.community.CommunityViews.all;
import static com.melsatra.insta360.community.CommunityViews.ask;
import static com.melsatra.insta360.community.CommunityViews.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.community.CommunityTestSupport;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.model.network.api.CommunityApi;
import com.melsatra.insta360.community.statistics.CommunityStatisticsRealTimeUtil;
import com.melsatra.insta360.community.ui.community.SinglePostListActivity;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.strategy.PerspectiveStrategy;
import com.melsatra.insta360one2.app.AppTestSupport;
import com.melsatra.insta360one2.camera.ui.ShadowGlCapabilities;
import com.melsatra.insta360one2.camera.ui.ShadowGlRenderer;
import com.melsatra.insta360one2.player.PlayerTestSupport;
import com.melsatra.insta360one2.view.player.CommunityPlayerView;
import com.melsatra.server.InstaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.cameras.Camera;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PostViewTest {

    private static String text(int id) {
        return FrameworksStringUtils.getInstance().getString(id);
    }

    /** Opens the post's own page as the app does and returns its card once the post is shown. */
    private static PostView open(String postId) {
        FrameworksActivity host = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        SinglePostListActivity.launch(host, postId, false, true, "test");
        // Builds the activity from the intent launch queued, so it gets the same extras the app
        // would pass.
        Robolectric.buildActivity(SinglePostListActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        waitUntil("the post " + postId, () -> card(postId) != null);
        return card(postId);
    }

    private static PostView card(String postId) {
        List<PostView> cards = all(PostView.class);
        for (PostView card : cards) {
            // Cards with no post bound yet are skipped, so the lookup returns null until the post
            // is shown.
            if (card.getPost() != null && postId.equals(card.getPost().getId())) {
                return card;
            }
        }
        return null;
    }

    private static JSONObject share(String postId) {
        InstaApiResult result = ask(CommunityApi.getPostInfo(postId));
        // getPostInfo returns the post under data.share, which holds like_count and the "like"
        // flag checked below.
        return result.data.getJSONObject("share");
    }

    @Test
    public void likeAndUnlikeAPost() {
        CommunityTestSupport.start();
        CommunityTestSupport.login("liker@mail.example", "liker-pass1", true);
        // The server's count before the like is the baseline: +1 after liking, back to the same
        // value after unliking.
        int likes = share("100002").getIntValue("like_count");

        PostView card = open("100002");
        assertFalse(card.getPost().isLiking());
        card.mBtnLike.performClick();
        // Each poll looks the card up again instead of reusing the earlier reference.
        waitUntil("the like", () -> card("100002").getPost().isLiking());
        assertEquals(likes + 1, card("100002").getPost().getLikeCount());
        assertTrue(share("100002").getBooleanValue("like"));

        card("100002").mBtnLike.performClick();
        waitUntil("the unlike", () -> !card("100002").getPost().isLiking());
        assertEquals(likes, share("100002").getIntValue("like_count"));
    }

    @Test
    @Config(instrumentedPackages = {"org.rajawali3d.util", "org.rajawali3d.renderer"}, shadows = {ShadowGlCapabilities.class, ShadowGlRenderer.class})
    public void aVideoPostsPlayerIsWorkedByItsControlsAndClosedOnTheBlankArea() {
        // the downloader's service, which the player dialog downloads the preview with
        AppTestSupport.host(false);
        CommunityTestSupport.start();
        CommunityTestSupport.login("lena@mail.example", "lena-pass", false);
        PostView card = open("100005");
        // the host decodes no media: the length the player reads from the video's address
        ShadowMediaMetadataRetriever.addMetadata(card.getPost().getOriginUrl(), MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        AppTestSupport.tap(card.mMedia);
        // the question a phone on mobile data asks before a video
        tap(text(R.string.sure));
        // The preview counts as started once a player view exists and reports it is loading its
        // source.
        waitUntil("the video's preview", () -> !all(CommunityPlayerView.class).isEmpty() && all(CommunityPlayerView.class).get(0).isLoadingSource());
        CommunityPlayerView player = all(CommunityPlayerView.class).get(0);
        PlayerTestSupport.loadTexture(player);
        // once loaded, the thumbnail's spin (fov 148, distance 750) eases into the view a photo opens in, and the
        // gestures come back on at its end
        Insta360PanoRenderer renderer = ReflectionHelpers.getField(player, "mRenderer");
        Camera camera = renderer.getRenderModel().getCamera();
        waitUntil("the opening view", () -> ReflectionHelpers.<Boolean>getField(renderer.getControllerManager(), "mEnabled")
                && camera.getFieldOfView() == 100 && camera.getZ() == 650);
        View dialog = player.getRootView();
        RadioButton play = dialog.findViewById(R.id.dialog_community_player_play);
        RadioButton voice = dialog.findViewById(R.id.dialog_community_player_voice);
        waitUntil("the controls", () -> voice.isShown() && play.isChecked());
        TextView time = dialog.findViewById(R.id.dialog_community_player_time);
        // 12000 ms shows as 00:12, so the label must end with "/00:12" whatever the current time
        // is.
        assertTrue(time.getText().toString(), time.getText().toString().endsWith("/00:12"));
        // the middle of the bar is the middle of the video
        AppTestSupport.tap(dialog.findViewById(R.id.dialog_community_player_progress));
        // The tap lands at the middle of the bar, so the position must be 6000 ms, within 100 ms,
        // half of 12000.
        assertEquals(6000, player.getVideoCurrentPosition(), 100);
        waitUntil("the time after the seek", () -> time.getText().toString().equals("00:06/00:12"));

        AppTestSupport.tap(play);
        assertFalse(play.isChecked());
        assertFalse(player.isPlaying());
        // The voice button's starting state is read so the tap can be checked to flip it,
        // whichever way it started.
        boolean sound = voice.isChecked();
        AppTestSupport.tap(voice);
        assertEquals(!sound, voice.isChecked());
        // from the fish eye the video opens in to the next view
        AppTestSupport.tap(dialog.findViewById(R.id.dialog_community_player_strategy));
        assertTrue(player.getRenderEffectStrategy() instanceof PerspectiveStrategy);

        // Tapping the dialog's background closes it, after which no player view is left.
        AppTestSupport.tap(dialog.findViewById(R.id.dialog_community_player_background));
        waitUntil("the dialog closed", () -> all(CommunityPlayerView.class).isEmpty());
    }

    @Test
    @Config(instrumentedPackages = {"org.rajawali3d.util", "org.rajawali3d.renderer"}, shadows = {ShadowGlCapabilities.class, ShadowGlRenderer.class})
    public void aFlatVideoStoppedAQuarterInIsReportedAsAQuarterWatched() {
        CommunityTestSupport.start();
        // the statistics' sender starts on this test's main looper, as at the app's start
        ReflectionHelpers.setStaticField(CommunityStatisticsRealTimeUtil.class, "instance", null);
        // Uses the source URL of the post's first work, the same URL the duration metadata is
        // keyed to.
        String url = share("100005").getJSONArray("works").getJSONObject(0).getJSONObject("app_urls").getString("source");
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        FrameworksActivity host = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        Community2DVideoPlayerView video = new Community2DVideoPlayerView(host);
        host.setContentView(video);
        video.play(url, 512, 256, 0, null);
        // The inner player is private, so it is read by reflection to wait on its loading and
        // duration.
        CommunityPlayerView player = ReflectionHelpers.getField(video, "mPlayerView");
        waitUntil("the video handed to the renderer", player::isLoadingSource);
        PlayerTestSupport.loadTexture(player);
        waitUntil("the video loaded", () -> !video.isLoadingSource() && player.getVideoTotalDuration() > 0);

        // the first progress shown is 3 s of the 12 s
        player.seekTo(3000);
        video.updateUI();
        video.stop("100005");
        waitUntil("the watch record", () -> watched("100005") != null);
        // The ratio is a float, so it is compared within 0.01.
        assertEquals(0.25, watched("100005").getJSONObject("data").getFloatValue("ratio"), 0.01);
    }

    private static JSONObject watched(String postId) {
        // Returns the first flat-video record for the post from the server's collected records, or
        // null until one arrives.
        for (JSONObject record : InstaServer.collectedRecords()) {
            if ("community_view_flat_video".equals(record.getString("event"))
                    && postId.equals(record.getJSONObject("data").getString("post_id"))) {
                return record;
            }
        }
        return null;
    }

    @Test
    public void reportSomeonesPost() {
        CommunityTestSupport.start();
        CommunityTestSupport.login("lena@mail.example", "lena-pass", false);

        // Someone else's post: its menu offers a report with four reasons.
        PostView other = open("100003");
        // On another account's post the menu offers Report; the second reason is picked and the
        // thanks text is awaited.
        other.mIvMore.performClick();
        tap(text(R.string.report));
        waitUntil("the reasons", () -> shows(text(R.string.report_reason2)));
        tap(text(R.string.report_reason2));
        waitUntil("the thanks", () -> shows(text(R.string.report_success)));
    }

    @Test
    public void anEditorsChoiceShowsItsBadge() {
        CommunityTestSupport.start();
        // No sign-in is needed to see the badge, so the post opens without one.
        PostView card = open("100001");
        assertTrue(card.getPost().isHasBadge());
        AppTestSupport.assertOnScreen(card.mIvBadge);
        // The badge must be on screen and have a drawable, not just be flagged in the post data.
        assertNotNull(card.mIvBadge.getDrawable());
    }
}
