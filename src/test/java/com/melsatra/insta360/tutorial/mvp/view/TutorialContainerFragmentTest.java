/*
 * Drives the Tutorial tab of MainActivity. Each test starts from appStarted and ends with
 * TutorialTestSupport.tearDown, which closes every MainActivity opened through mainActivity() and
 * clears the cache again. The tests cover the red dots of the tab and of its categories, a cache
 * whose categories differ from the server's, and the error page with its retry. The server's
 * categories are expected to be "Basics" then "Shooting tips".
 */
package com.melsatra.insta360.tutorial.mvp.view;

import static com.melsatra.insta360.account.AccountTestSupport.waitUntil;
import static com.melsatra.insta360.tutorial.TutorialTestSupport.pager;
import static com.melsatra.insta360.tutorial.TutorialTestSupport.shownTitles;
import static com.melsatra.insta360.tutorial.TutorialTestSupport.tab;
import static com.melsatra.insta360.tutorial.TutorialTestSupport.tabTitles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.melsatra.insta360.account.AccountTestSupport;
import com.melsatra.insta360.frameworks.model.network.FrameworksRetrofitFactory;
import com.melsatra.insta360.frameworks.ui.widget.EmptyView;
import com.melsatra.insta360.frameworks.ui.widget.PagerSlidingTabStrip;
import com.melsatra.insta360.tutorial.R;
import com.melsatra.insta360.tutorial.TutorialTestSupport;
import com.melsatra.insta360.tutorial.db.TutorialDBController;
import com.melsatra.insta360.tutorial.mvp.model.Category;
import com.melsatra.insta360one2.app.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialContainerFragmentTest {

    @Before
    public void setUp() {
        TutorialTestSupport.appStarted();
    }

    @After
    public void tearDown() {
        TutorialTestSupport.tearDown();
    }

    @Test
    public void categoriesLoadWithRedDotsAndADotClearsOnceSeen() {
        MainActivity activity = TutorialTestSupport.mainActivity().get();
        // The dot is a child of the tab button, so it is looked up inside that button.
        View tabRedDot = activity.findViewById(R.id.main_tab_creative).findViewById(R.id.main_tab_red_dot);
        // Nothing seen yet: the Tutorial tab of the main screen shows a red dot.
        waitUntil("the red dot of the Tutorial tab", () -> tabRedDot.getVisibility() == View.VISIBLE);

        TutorialContainerFragment container = TutorialTestSupport.openTutorialTab(activity);
        // Opening the tab hides its dot straight away, so this is checked without waiting.
        assertEquals(View.GONE, tabRedDot.getVisibility());
        waitUntil("both tabs", () -> tabTitles(container).size() == 2);
        assertEquals(Arrays.asList("Basics", "Shooting tips"), tabTitles(container));
        // The pager's adapter also serves as the tab strip's RedDotProvider. The cast fails if it
        // does not.
        PagerSlidingTabStrip.RedDotProvider dots = (PagerSlidingTabStrip.RedDotProvider) pager(container).getAdapter();
        // The shown category counts as seen; the other one keeps its dot.
        assertFalse(dots.hasRedDot(0));
        assertTrue(dots.hasRedDot(1));

        tab(container, 1).performClick();
        waitUntil("the second category", () -> pager(container).getCurrentItem() == 1);
        // Once the second page is shown, neither category has a dot.
        assertFalse(dots.hasRedDot(1));
        assertFalse(dots.hasRedDot(0));

        // Both are stored as seen, so the next start shows no dot.
        final List<Category> stored = new ArrayList<>();
        // The load answers later through a callback, so the list is polled until both categories
        // are there. Then neither may still be marked new.
        TutorialDBController.getInstance().loadCategoryList(stored::addAll);
        waitUntil("the stored categories", () -> stored.size() == 2);
        assertFalse(stored.get(0).hasNew() || stored.get(1).hasNew());
    }

    @Test
    public void whenTheServersCategoriesDifferFromTheCachedOnesEachPageShowsItsTabsCategory() {
        // The phone cached only the second category, which the first start showed as its only tab.
        Category tips = new Category();
        tips.setId(2);
        tips.setCategoryName("Shooting tips");
        TutorialDBController.getInstance().saveCategoryList(Arrays.asList(tips));
        final List<Category> stored = new ArrayList<>();
        TutorialDBController.getInstance().loadCategoryList(stored::addAll);
        // Reading the cached category back before opening the tab makes sure the tab starts with
        // only category 2 in the cache.
        waitUntil("the cached category", () -> stored.size() == 1);

        TutorialContainerFragment container = TutorialTestSupport.openTutorialTab(TutorialTestSupport.mainActivity().get());
        // The strip has to move from the one cached tab to the server's two.
        waitUntil("the server's categories", () -> tabTitles(container).equals(Arrays.asList("Basics", "Shooting tips")));
        // "Charging" belongs to Basics. It has to show up on the page the pager currently shows.
        waitUntil("the items of Basics on its page", () -> {
            TutorialFragment shown = shownPage(container);
            return shown != null && shownTitles(shown).contains("Charging");
        });
    }

    /** The page the pager shows now. */
    private static TutorialFragment shownPage(TutorialContainerFragment container) {
        // The pager sets the user-visible hint on its current page only. A page counts only if it
        // is added, not detached and has a view. Returning null keeps waitUntil polling.
        for (Fragment f : container.getChildFragmentManager().getFragments()) {
            if (f instanceof TutorialFragment && f.isAdded() && !f.isDetached() && f.getUserVisibleHint() && f.getView() != null) {
                return (TutorialFragment) f;
            }
        }
        return null;
    }

    @Test
    public void offlineWithNothingCachedTheTabShowsTheErrorAndARetryLoads() {
        // The current base URL is saved so the retry can use it again.
        String online = System.getProperty(FrameworksRetrofitFactory.BASE_URL_PROPERTY);
        // Requests go to a local address, so the category load fails.
        System.setProperty(FrameworksRetrofitFactory.BASE_URL_PROPERTY, "http://127.0.0.1:9/");
        MainActivity activity = TutorialTestSupport.mainActivity().get();
        // The tab is tapped by hand, because openTutorialTab would wait for categories that never
        // come.
        activity.findViewById(R.id.main_tab_creative).performClick();
        waitUntil("the tutorial tab", () -> TutorialTestSupport.container(activity) != null
                && TutorialTestSupport.container(activity).getView() != null);
        TutorialContainerFragment container = TutorialTestSupport.container(activity);
        EmptyView empty = container.getView().findViewById(R.id.tutorial_empty_view);
        waitUntil("the error page", () -> empty.mStatus == EmptyView.Status.ERROR);
        assertTrue(AccountTestSupport.shows("Network error, please try again"));
        // With nothing cached and no answer, the pager has no pages.
        assertEquals(0, pager(container).getChildCount());

        // The base URL is restored before the click, so the retry reaches the server.
        System.setProperty(FrameworksRetrofitFactory.BASE_URL_PROPERTY, online);
        empty.mErrorView.performClick();
        waitUntil("the categories", () -> tabTitles(container).size() == 2);
        // Once the categories load, the empty view is hidden.
        assertEquals(View.GONE, empty.getVisibility());
    }
}
