package com.melsatra.insta360.tutorial;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsatra.insta360.account.AccountTestSupport;
import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.tutorial.db.TutorialDBController;
import com.melsatra.insta360.tutorial.mvp.view.TutorialContainerFragment;
import com.melsatra.insta360.tutorial.mvp.view.TutorialFragment;
import com.melsatra.insta360one2.app.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app as its start leaves it (server replacement, nothing cached in tutorial.realm yet), and
 * the Tutorial ("creative") tab of MainActivity.
 */
public final class TutorialTestSupport {

    private TutorialTestSupport() {
    }

    public static void appStarted() {
        AccountTestSupport.setUp();
        if (LoginUser.getInstance() != null) {
            LoginUser.clean();
        }
        clearCache();
    }

    /**
     * Leaves tutorial.realm as a fresh install has it: its database thread outlives a test. The
     * seed's categories are 1 and 2, its items 1 to 13.
     */
    public static void clearCache() {
        TutorialDBController db = TutorialDBController.getInstance();
        db.saveCategoryList(Collections.emptyList());
        for (long category = 1; category <= 2; category++) {
            db.saveCategoryItemList(Collections.emptyList(), category, true);
        }
        for (long item = 1; item <= 13; item++) {
            db.markItemUnlike(0, item, false);
        }
        boolean[] done = {false};
        db.getCategoryLikeIds(0, ids -> done[0] = true);
        AccountTestSupport.waitUntil("the cleared cache", () -> done[0]);
    }

    private static final List<ActivityController<MainActivity>> sOpened = new ArrayList<>();

    /** MainActivity as the launcher leaves it, on its first tab. */
    public static ActivityController<MainActivity> mainActivity() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        sOpened.add(controller);
        return controller;
    }

    /** Closes the screen: its pages stop their requests and the statistics are saved. */
    public static void close(ActivityController<MainActivity> controller) {
        sOpened.remove(controller);
        controller.pause().stop().destroy();
    }

    /** Closes what the test left open and clears the cache, so that no late answer refills it. */
    public static void tearDown() {
        while (!sOpened.isEmpty()) {
            close(sOpened.get(0));
        }
        clearCache();
    }

    /** Taps the Tutorial tab and waits for the categories. */
    public static TutorialContainerFragment openTutorialTab(MainActivity activity) {
        activity.findViewById(R.id.main_tab_creative).performClick();
        AccountTestSupport.waitUntil("the tutorial tab", () -> container(activity) != null && container(activity).getView() != null);
        TutorialContainerFragment container = container(activity);
        AccountTestSupport.waitUntil("the categories", () -> pager(container).getAdapter() != null && pager(container).getAdapter().getCount() > 0);
        return container;
    }

    public static TutorialContainerFragment container(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TutorialContainerFragment) {
                return (TutorialContainerFragment) fragment;
            }
        }
        return null;
    }

    public static ViewPager pager(TutorialContainerFragment container) {
        return container.getView().findViewById(R.id.tutorial_view_pager);
    }

    /** The titles of the category tabs, as the tab strip shows them. */
    public static List<String> tabTitles(TutorialContainerFragment container) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) container.getView().findViewById(R.id.tutorial_tab)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    public static View tab(TutorialContainerFragment container, int position) {
        return ((ViewGroup) ((ViewGroup) container.getView().findViewById(R.id.tutorial_tab)).getChildAt(0)).getChildAt(position);
    }

    /** The page of the category at this position, once its view is made. */
    public static TutorialFragment page(TutorialContainerFragment container, int position) {
        Fragment f = container.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.tutorial_view_pager + ":" + position);
        return f != null && f.getView() != null ? (TutorialFragment) f : null;
    }

    public static RecyclerView list(TutorialFragment page) {
        return page.getView().findViewById(R.id.tutorial_recycler_view);
    }

    /** The titles of the list's rows that are laid out. */
    public static List<String> shownTitles(TutorialFragment page) {
        RecyclerView list = list(page);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.item_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }
}
