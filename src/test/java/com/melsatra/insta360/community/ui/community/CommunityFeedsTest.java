package com.melsatra.insta360.community.ui.community;

import static com.melsatra.insta360.account.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.melsatra.insta360.community.CommunityTestSupport;
import com.melsatra.insta360.community.ICommunityApi;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.ui.community.data.BannerData;
import com.melsatra.insta360.community.ui.community.data.PostData;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommunityFeedsTest {

    private static <T extends Fragment> T tab(Fragment community, Class<T> type) {
        for (Fragment f : community.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    private static int posts(BaseCommunityFragment tab) {
        return ((PostData) tab.mAdapterData.get("post")).getPostList().size();
    }

    @Test
    public void theHotNewAndFollowFeedsLoadAndPage() {
        ICommunityApi api = CommunityTestSupport.start();
        CommunityTestSupport.login("lena@mail.example", "lena-pass", false);
        FrameworksActivity host = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        Fragment community = api.getCommunityFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, community).commitNow();

        // Hot: the two featured posts with the two banners above them.
        HotFragment hot = tab(community, HotFragment.class);
        waitUntil("the featured posts", () -> posts(hot) == 2 && hot.mAdapterData.get("banner").size() == 1);
        assertEquals(2, ((BannerData) hot.mAdapterData.get("banner")).get(0).getBanners().size());
        assertEquals("100001", ((PostData) hot.mAdapterData.get("post")).getPostList().get(0).getId());
        // The next page goes on after the last post shown; there is none here.
        String cursor = hot.mAdapterData.getCurrentId();
        hot.loadMoreData();
        waitUntil("the next page", () -> !hot.mDelegate.mIsLoading);
        assertEquals(2, posts(hot));
        assertEquals(cursor, hot.mAdapterData.getCurrentId());

        // New: the public posts, newest first.
        NewFragment recent = tab(community, NewFragment.class);
        waitUntil("the newest posts", () -> posts(recent) >= 3);
        List<Post> newest = ((PostData) recent.mAdapterData.get("post")).getPostList();
        for (int i = 1; i < newest.size(); i++) {
            assertTrue(newest.get(i - 1).getTimestamp() >= newest.get(i).getTimestamp());
        }

        // Follow: what the people Lena follows did.
        FollowFragment follow = tab(community, FollowFragment.class);
        waitUntil("the follow feed", () -> follow.mAdapterData.get("feed").size() > 0);
        assertTrue(follow.mAdapterData.get("feed").size() >= 2);
    }
}
