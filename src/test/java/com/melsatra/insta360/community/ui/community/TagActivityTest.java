/*
 * Opens a tag's page from a bare host activity and checks that it shows the campaign text and the
 * tag's posts in a grid, and that tapping a grid image opens the tag's post list. Each screen is
 * built from the intent its predecessor started, so the extras flow through as they do in the app.
 */
package com.melsatra.insta360.community.ui.community;

import static com.melsatra.insta360.account.AccountTestSupport.shows;
import static com.melsatra.insta360.account.AccountTestSupport.waitUntil;
import static com.melsatra.insta360.community.CommunityViews.all;
import static com.melsatra.insta360.community.CommunityViews.in;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.melsatra.insta360.community.CommunityTestSupport;
import com.melsatra.insta360.community.ui.community.view.PostImageView;
import com.melsatra.insta360.community.ui.community.view.PostView;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TagActivityTest {

    @Test
    public void aTagPageShowsItsCampaignAndPostsAndOpensTheirList() {
        CommunityTestSupport.start();
        CommunityTestSupport.login("tagger@mail.example", "tagger-pass1", true);
        FrameworksActivity host = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        // launch only queues the intent on the host; the next line builds TagActivity from that
        // intent.
        TagActivity.launch(host, "nature", "nature");
        TagActivity tag = Robolectric.buildActivity(TagActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();

        // The campaign's banner text, and the tag's post in its grid.
        waitUntil("the tag page", () -> shows("Share a spherical shot outdoors") && !all(PostImageView.class).isEmpty());

        // Clicks the first ImageView inside the first grid cell, which must start
        // TagPostListActivity.
        in(all(PostImageView.class).get(0), ImageView.class).get(0).performClick();
        Intent list = shadowOf(tag).getNextStartedActivity();
        assertEquals(TagPostListActivity.class.getName(), list.getComponent().getClassName());
        Robolectric.buildActivity(TagPostListActivity.class, list).setup();
        waitUntil("the post in the list", () -> !all(PostView.class).isEmpty());
        // The first card in the list must be post "100002".
        assertEquals("100002", all(PostView.class).get(0).getPost().getId());
    }
}
