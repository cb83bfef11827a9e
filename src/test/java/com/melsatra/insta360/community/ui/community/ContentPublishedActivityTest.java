package com.melsatra.insta360.community.ui.community;

import static com.melsatra.insta360.account.AccountTestSupport.shows;
import static com.melsatra.insta360.account.AccountTestSupport.waitUntil;
import static com.melsatra.insta360.community.CommunityViews.ask;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.community.CommunityTestSupport;
import com.melsatra.insta360.community.model.network.api.CommunityApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentPublishedActivityTest {

    @Test
    public void unlistedSharesAreListed() {
        CommunityTestSupport.start();
        CommunityTestSupport.login("marco@mail.example", "marco-pass", false);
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
}
