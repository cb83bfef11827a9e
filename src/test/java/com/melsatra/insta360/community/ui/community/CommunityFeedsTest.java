/*
 * Exercises the community feeds three ways: a vertical fling in the post player moving on to a
 * later post, the Hot, New and Follow tabs loading and paging seeded server data, and a work
 * posted through the Explore "+" flow reaching the server and the top of the New feed. For the
 * first two tests the community fragment is attached to a bare FrameworksActivity, and tab() pulls
 * a given tab fragment from its child fragment manager so mAdapterData can be read directly.
 * feedLines and firstPostView step the list position by position, idling after each scroll so that
 * position's card is bound before it is read. The third test runs in full app screens owned by
 * mScreens, which tearDown closes after every test.
 */
package com.melsatra.insta360.community.ui.community;

import static com.melsatra.insta360.account.AccountTestSupport.nextStarted;
import static com.melsatra.insta360.account.AccountTestSupport.waitUntil;
import static com.melsatra.insta360.community.CommunityViews.ask;
import static com.melsatra.insta360.community.CommunityViews.in;
import static com.melsatra.insta360one2.app.AppTestSupport.assertApart;
import static com.melsatra.insta360one2.app.AppTestSupport.assertReadable;
import static com.melsatra.insta360one2.app.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.melsatra.insta360.account.AccountTestSupport;
import com.melsatra.insta360.album.AlbumTestSupport;
import com.melsatra.insta360.album.IAlbumDependency.AlbumType;
import com.melsatra.insta360.album.mvp.view.AlbumSelectActivity;
import com.melsatra.insta360.community.CommunityTestSupport;
import com.melsatra.insta360.community.ICommunityApi;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.model.network.api.CommunityApi;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.ui.community.data.BannerData;
import com.melsatra.insta360.community.ui.community.data.PostData;
import com.melsatra.insta360.community.ui.community.view.PostShareItemView;
import com.melsatra.insta360.community.ui.community.view.PostView;
import com.melsatra.insta360.community.util.CommunityPathUtils;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.share.ShareTestSupport;
import com.melsatra.insta360.share.ui.single.ShareEditActivity;
import com.melsatra.insta360.share.ui.single.ShareExportActivity;
import com.melsatra.insta360one2.app.AppTestSupport;
import com.melsatra.insta360one2.app.MainActivity;
import com.melsatra.insta360one2.camera.ui.ShadowGlCapabilities;
import com.melsatra.insta360one2.camera.ui.ShadowGlRenderer;
import com.melsatra.insta360one2.player.PlayerTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommunityFeedsTest {

    /**
     * Collects the screens opened through ShareTestSupport so tearDown can close them; only the
     * posting test opens any.
     */
    private final ShareTestSupport.Screens mScreens = new ShareTestSupport.Screens();

    @After
    public void tearDown() {
        // JUnit runs this after each test even when the test fails, so screens from a failed run
        // do not carry over.
        mScreens.closeAll();
    }

    private static <T extends Fragment> T tab(Fragment community, Class<T> type) {
        // Returns the first child fragment of the given type and fails with the type's name when
        // none is attached.
        for (Fragment f : community.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    private static int posts(BaseCommunityFragment tab) {
        // Counts only the posts under the "post" key, not banners or other sections of the adapter
        // data.
        return ((PostData) tab.mAdapterData.get("post")).getPostList().size();
    }

    /** The sentence of each card in the feed, scrolled through. */
    private static List<String> feedLines(Fragment follow) {
        RecyclerView list = in(follow.getView(), RecyclerView.class).get(0);
        List<String> lines = new ArrayList<>();
        // The layout manager keeps views only for visible positions, so each position is scrolled
        // to and the looper idled before findViewByPosition; cards that are not PostView are
        // skipped.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AlbumTestSupport.idle();
            View card = list.getLayoutManager().findViewByPosition(i);
            if (card instanceof PostView) {
                // The username view holds the whole feed sentence, which the Follow check later
                // matches with startsWith.
                lines.add(((PostView) card).mTvUsername.getText().toString());
            }
        }
        return lines;
    }

    private static PostView firstPostView(RecyclerView list) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AlbumTestSupport.idle();
            View card = list.getLayoutManager().findViewByPosition(i);
            if (card instanceof PostView) {
                return (PostView) card;
            }
        }
        throw new AssertionError("no post shown");
    }

    @Test
    public void aVerticalFlingOnThePostPlayerMovesToTheNextPost() {
        // start returns the ICommunityApi whose community fragment this test attaches by hand.
        ICommunityApi api = CommunityTestSupport.start();
        AppTestSupport.host(true);
        CommunityTestSupport.login("lena@mail.example", "lena-pass", false);
        FrameworksActivity host = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        Fragment community = api.getCommunityFragment();
        // commitNow attaches the fragment synchronously, so its tab fragments exist before tab()
        // looks for them.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, community).commitNow();
        NewFragment recent = tab(community, NewFragment.class);
        // At least three posts are awaited so the forward scan below has later posts to reach.
        waitUntil("the newest posts", () -> posts(recent) >= 3);

        PostView first = firstPostView(in(recent.getView(), RecyclerView.class).get(0));
        int next = first.getPosition() + 1;
        // Scans forward from the first card's position until it finds a post whose type is 1;
        // positions without a post give null and are stepped over.
        while (recent.mAdapter.getPost(next) == null || recent.mAdapter.getPost(next).getType() != 1) {
            next++;
        }
        // The local download path of that later post's origin URL is the file whose appearance
        // marks the player's move.
        File nextPhoto = new File(CommunityPathUtils.getCommunityResourcesDownloadPath(recent.mAdapter.getPost(next).getOriginUrl()));
        assertNotEquals(first.getPost().getOriginUrl(), recent.mAdapter.getPost(next).getOriginUrl());
        // Deleting the file first means it exists again only if the player fetches it after the
        // fling; the check above makes sure it is a different URL from the first post's.
        nextPhoto.delete();

        // Tapping the media opens the player as a dialog fragment tagged "community_player", which
        // the wait below looks up.
        first.findViewById(R.id.community_post_view_media).performClick();
        waitUntil("the player", () -> host.getSupportFragmentManager().findFragmentByTag("community_player") != null);
        View window = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("community_player"))
                .getDialog().getWindow().getDecorView();
        // All four events share this down time, so they form one gesture.
        long down = SystemClock.uptimeMillis();
        int[] ys = {900, 700, 500, 300};
        for (int i = 0; i < ys.length; i++) {
            // Index 0 becomes ACTION_DOWN, index 3 ACTION_UP and the two between ACTION_MOVE,
            // giving a 600-pixel upward swipe at x 300 over 30 ms in 10 ms steps.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, action, 300, ys[i], 0));
        }
        // The fling has worked once the later post's file has been downloaded again.
        waitUntil("the next post's photo", nextPhoto::exists);
    }

    @Test
    public void theHotNewAndFollowFeedsLoadAndPage() {
        ICommunityApi api = CommunityTestSupport.start();
        // Marco likes the team's photo anew, which Lena, who follows him, sees in her Follow feed.
        CommunityTestSupport.login("marco@mail.example", "marco-pass", false);
        // Undoing before liking makes doLike record a fresh like even if the post was already
        // liked, so the Follow feed has a new entry to show.
        ask(CommunityApi.undoLike("100001"));
        ask(CommunityApi.doLike("100001"));
        // Switching to the following account before the fragment is built makes every feed load
        // for that account.
        CommunityTestSupport.login("lena@mail.example", "lena-pass", false);
        FrameworksActivity host = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        Fragment community = api.getCommunityFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, community).commitNow();

        // Hot: the two featured posts with the two banners above them.
        HotFragment hot = tab(community, HotFragment.class);
        // One "banner" entry is expected, and it holds the banners themselves, which the next line
        // counts as 2.
        waitUntil("the featured posts", () -> posts(hot) == 2 && hot.mAdapterData.get("banner").size() == 1);
        assertEquals(2, ((BannerData) hot.mAdapterData.get("banner")).get(0).getBanners().size());
        assertEquals("100001", ((PostData) hot.mAdapterData.get("post")).getPostList().get(0).getId());
        // The next page goes on after the last post shown; there is none here.
        String cursor = hot.mAdapterData.getCurrentId();
        hot.loadMoreData();
        // mIsLoading going false marks the end of the page request, after which the count must
        // still be 2.
        waitUntil("the next page", () -> !hot.mDelegate.mIsLoading);
        assertEquals(2, posts(hot));
        assertEquals(cursor, hot.mAdapterData.getCurrentId());

        // New: the public posts, newest first.
        NewFragment recent = tab(community, NewFragment.class);
        waitUntil("the newest posts", () -> posts(recent) >= 3);
        List<Post> newest = ((PostData) recent.mAdapterData.get("post")).getPostList();
        for (int i = 1; i < newest.size(); i++) {
            // Timestamps must not increase down the list; equal neighbours are allowed.
            assertTrue(newest.get(i - 1).getTimestamp() >= newest.get(i).getTimestamp());
        }

        // Follow: what the people Lena follows did.
        FollowFragment follow = tab(community, FollowFragment.class);
        waitUntil("the follow feed", () -> follow.mAdapterData.get("feed").size() > 0);
        assertTrue(follow.mAdapterData.get("feed").size() >= 2);
        // The like's sentence has its spaces.
        List<String> lines = feedLines(follow);
        // lines.toString() is the failure message, so a miss prints every sentence found.
        assertTrue(lines.toString(), lines.stream().anyMatch(line -> line.startsWith("Marco like photo Community Team")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(application = ShareTestSupport.AppOnTheServer.class,
            instrumentedPackages = {"org.rajawali3d.util", "org.rajawali3d.renderer"}, shadows = {ShadowGlCapabilities.class, ShadowGlRenderer.class})
    public void aWorkPostedFromTheExplorePlusIsOnTheServerAndInTheNewFeed() {
        // Connects the screens' host to mScreens, whose open calls below take over each started
        // activity.
        ShareTestSupport.host(mScreens);
        IWork photo = PlayerTestSupport.photo("IMG_20190103_100000_00_010.insp");
        MainActivity main = mScreens.open(MainActivity.class, null);

        // The Explore "+" opens the sources: the 360 album after the phone's gallery, the camera, and Close.
        tap(main.findViewById(R.id.community_fragment_post));
        PostShareActivity sources = mScreens.open(PostShareActivity.class, nextStarted(main, PostShareActivity.class));
        // Each label of the sources screen must be readable on its own.
        for (int id : new int[] {R.id.post_share_title, R.id.post_share_title_album, R.id.post_share_system_album_text,
                R.id.post_share_title_camera, R.id.post_share_camera_text, R.id.post_share_close_button}) {
            assertReadable(sources.findViewById(id));
        }
        PostShareItemView album = in(sources.findViewById(R.id.post_share_album_layout), PostShareItemView.class).get(0);
        assertReadable(album);
        // Neighbouring source areas must not overlap, checked pairwise from the album down to the
        // close button.
        assertApart(album, sources.findViewById(R.id.post_share_system_album_layout));
        assertApart(album, sources.findViewById(R.id.post_share_camera_layout));
        assertApart(sources.findViewById(R.id.post_share_camera_layout), sources.findViewById(R.id.post_share_close_button));

        // The 360 album's picker takes the photo tapped.
        tap(album);
        AlbumSelectActivity picker = mScreens.open(AlbumSelectActivity.class, nextStarted(sources, AlbumSelectActivity.class));
        RecyclerView grid = AlbumTestSupport.page(AlbumTestSupport.albumFragment(picker), AlbumType.PHOTO).getView()
                .findViewById(com.melsatra.insta360.album.R.id.album_type_fragment_recycler_view_album);
        // Waits until position 0 is bound and has a nonzero height, so the tap below lands on a
        // laid-out item.
        waitUntil("the photo", () -> grid.findViewHolderForAdapterPosition(0) != null
                && grid.findViewHolderForAdapterPosition(0).itemView.getHeight() > 0);
        tap(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(com.melsatra.insta360.album.R.id.recycler_view_item_album_type_data_item_fl_container));

        // The share's edit screen: a text, Share, the service agreement, and the export posts it.
        ShareEditActivity edit = ShareTestSupport.editScreenOpened(mScreens, sources, photo);
        ((EditText) edit.findViewById(com.melsatra.insta360.share.R.id.share_edit_extra_description)).setText("Morning fog");
        // Share first shows the service agreement dialog; confirming its primary button is what
        // opens the export screen.
        tap(edit.findViewById(com.melsatra.insta360.share.R.id.share_edit_share));
        DialogFragment agreement = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("dialog_service_agreement_tag");
        tap(agreement.getDialog().findViewById(com.melsatra.insta360.share.R.id.dialog_confirm_btn_primary));
        ShareExportActivity export = mScreens.open(ShareExportActivity.class, nextStarted(edit, ShareExportActivity.class));
        // The wait ends when the export screen shows that title view, after which the server list
        // is read.
        waitUntil("the post", () -> export.findViewById(com.melsatra.insta360.share.R.id.activity_share_export_title_three).isShown());
        // The newest own share, at index 0, must carry the typed description as its title.
        assertEquals("Morning fog", ask(CommunityApi.listMyShare(1, 10)).data.getJSONArray("list").getJSONObject(0).getString("title"));

        // Explore's New tab, refreshed with a tap on Explore, has it first.
        tap(AccountTestSupport.find("New"));
        tap(main.findViewById(com.melsatra.insta360one2.R.id.main_tab_explore));
        NewFragment recent = tab(AppTestSupport.shownFragment(main), NewFragment.class);
        waitUntil("the post in the New feed", () -> "Morning fog".equals(((PostData) recent.mAdapterData.get("post")).getPostList().get(0).getTitle()));
    }
}
