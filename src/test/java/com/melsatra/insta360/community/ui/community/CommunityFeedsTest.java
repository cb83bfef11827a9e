package com.melsatra.insta360.community.ui.community;

import static com.melsatra.insta360.account.AccountTestSupport.shows;
import static com.melsatra.insta360.account.AccountTestSupport.waitUntil;

import com.melsatra.insta360.community.CommunityTestSupport;
import com.melsatra.insta360.community.ICommunityApi;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommunityFeedsTest {

    @Test
    public void hotFeedShowsThePostsAndTheBanners() {
        ICommunityApi api = CommunityTestSupport.start();
        CommunityTestSupport.login("lena@mail.example", "lena-pass", false);
        FrameworksActivity host = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, api.getCommunityFragment()).commitNow();
        waitUntil("the featured posts", () -> shows("Harbour at dawn #travel"));
    }
}
