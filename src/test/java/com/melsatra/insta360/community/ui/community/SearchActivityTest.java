/*
 * Exercises the search screen: recommended tags before typing, tag search while typing, the
 * history kept by the search key, a history entry opening the tag page, the users tab finding
 * people by name, and the typed query surviving recreation. Each check waits for text to appear on
 * screen, since results come back from the test server asynchronously.
 */
package com.melsatra.insta360.community.ui.community;

import static com.melsatra.insta360.account.AccountTestSupport.shows;
import static com.melsatra.insta360.account.AccountTestSupport.waitUntil;
import static com.melsatra.insta360.community.CommunityViews.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.melsatra.insta360.community.CommunityTestSupport;
import com.melsatra.insta360.community.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void searchTagsAndUsersWithRecommendationsAndHistory() {
        CommunityTestSupport.start();
        CommunityTestSupport.login("seeker@mail.example", "seeker-pass1", true);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The same box feeds both tabs; the query is retyped after switching to users.
        EditText box = search.findViewById(R.id.search_edit);

        // Before typing: the recommended tags.
        waitUntil("the recommended tags", () -> shows("travel") && shows("nature"));

        // Typing searches the tags; the search key keeps the query in the history.
        box.setText("cit");
        waitUntil("the tag found", () -> shows("city"));
        // The IME search action is what stores "cit" in the history; clearing the box then shows
        // the history instead of results.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        box.setText("");
        waitUntil("the history", () -> shows("cit"));

        // A tag in the history opens its page.
        tap("cit");
        Intent tag = shadowOf(search).getNextStartedActivity();
        assertEquals(TagActivity.class.getName(), tag.getComponent().getClassName());

        // The users tab finds people by name.
        TabLayout tabs = search.findViewById(R.id.community_search_tabs);
        // Tab index 1 is the users tab; typing after selecting it searches users instead of tags.
        tabs.getTabAt(1).select();
        box.setText("Len");
        waitUntil("the user found", () -> shows("Lena"));
    }

    @Test
    public void aTypedSearchSurvivesRecreation() {
        CommunityTestSupport.start();
        CommunityTestSupport.login("turner@mail.example", "turner-pass1", true);
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.search_edit)).setText("cit");
        waitUntil("the tag found", () -> shows("city"));

        // Rotation rebuilds the screen with the typed text, which searches again.
        controller.recreate();
        waitUntil("the tag found again", () -> shows("city"));
    }
}
