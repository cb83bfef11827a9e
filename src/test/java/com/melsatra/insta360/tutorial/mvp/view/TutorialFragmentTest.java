/*
 * Drives one category page of the Tutorial tab: paging and refresh, opening an item's web page,
 * likes kept on the phone or on the server, and analytics records. firstPage opens the tab and
 * waits for the page at position 0. row finds a row by the title it shows among the laid-out
 * children only, so callers first wait until that title is shown. serverItem reads the server's
 * copy of an item with a blocking request, and likedOnThePhone polls a TutorialDBController
 * callback. Each test starts from appStarted and ends with tearDown.
 */
package com.melsatra.insta360.tutorial.mvp.view;

import static com.melsatra.insta360.account.AccountTestSupport.waitUntil;
import static com.melsatra.insta360.tutorial.TutorialTestSupport.list;
import static com.melsatra.insta360.tutorial.TutorialTestSupport.page;
import static com.melsatra.insta360.tutorial.TutorialTestSupport.shownTitles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.account.AccountTestSupport;
import com.melsatra.insta360.frameworks.model.network.FrameworksRetrofitFactory;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult2;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360.tutorial.Constants;
import com.melsatra.insta360.tutorial.R;
import com.melsatra.insta360.tutorial.TutorialTestSupport;
import com.melsatra.insta360.tutorial.db.TutorialDBController;
import com.melsatra.insta360.tutorial.mvp.model.Category;
import com.melsatra.insta360.tutorial.mvp.model.ITutorialItem;
import com.melsatra.insta360.tutorial.mvp.model.impl.TutorialItem;
import com.melsatra.insta360.tutorial.request.TutorialRequest;
import com.melsatra.insta360.tutorial.request.model.GetCategoryItemListResult;
import com.melsatra.insta360.tutorial.request.model.ItemDto;
import com.melsatra.insta360one2.app.MainActivity;
import com.melsatra.insta360one2.app.WebviewActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TutorialFragmentTest {

    @Before
    public void setUp() {
        TutorialTestSupport.appStarted();
    }

    @After
    public void tearDown() {
        TutorialTestSupport.tearDown();
    }

    @Test
    public void itemsPageTenAtATimeAndRefresh() {
        MainActivity activity = TutorialTestSupport.mainActivity().get();
        TutorialFragment basics = firstPage(activity);
        RecyclerView list = list(basics);
        // The first load brings ten items.
        waitUntil("the first page", () -> list.getAdapter().getItemCount() == 10);
        assertEquals("Charging", shownTitles(basics).get(0));

        // At the end of the list the next page comes, and after the last one the "no more" row.
        ((BGARefreshLayout) basics.getView().findViewById(R.id.tutorial_refresh_view)).beginLoadingMore();
        // Twelve items means the second page brought only two. The test then expects the "no more"
        // row.
        waitUntil("the second page", () -> list.getAdapter().getItemCount() == 12);
        // Index 11 is the last item. Scrolling to it lays out its row, because shownTitles sees
        // laid-out rows only.
        list.scrollToPosition(11);
        waitUntil("the end of the list", () -> shownTitles(basics).contains("Cleaning"));
        assertTrue(AccountTestSupport.shows("No more"));

        // Tapping the Tutorial tab again goes back to the top and loads the first page anew.
        activity.findViewById(R.id.main_tab_creative).performClick();
        // The count must drop back to 10 and the first item must be laid out again. Only then has
        // the reload reached the top.
        waitUntil("the refreshed first page", () -> list.getAdapter().getItemCount() == 10 && shownTitles(basics).contains("Charging"));
        assertFalse(AccountTestSupport.shows("No more"));
    }

    @Test
    public void tappingAnItemOpensItsPageInTheAppsWebView() {
        MainActivity activity = TutorialTestSupport.mainActivity().get();
        TutorialFragment basics = firstPage(activity);
        // The wait comes first, because row throws when no laid-out row has the title.
        waitUntil("the items", () -> shownTitles(basics).contains("Power on"));

        row(basics, "Power on").performClick();

        // getNextStartedActivity takes the intent off the shadow's queue. Robolectric does not
        // start the activity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
        // "Power on" is item 2 of category 1 on the server. Its web page URL must travel in the
        // intent's extra.
        String url = serverItem(1, 2).getWebview();
        assertEquals(url, intent.getStringExtra(WebviewActivity.WEBVIEW_PAGE_URL));
        // The web screen is built from the captured intent, to check that it loads that URL.
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview_page_webView)).getLastLoadedUrl());
    }

    @Test
    public void signedOutALikeIsKeptOnThePhone() {
        ActivityController<MainActivity> first = TutorialTestSupport.mainActivity();
        TutorialFragment basics = firstPage(first.get());
        waitUntil("the items", () -> shownTitles(basics).contains("Charging"));

        row(basics, "Charging").findViewById(R.id.item_like).performClick();
        // The heart is selected as soon as it is tapped, without waiting for the store.
        assertTrue(row(basics, "Charging").findViewById(R.id.item_like).isSelected());
        // The server keeps likes of signed-in users only; the phone keeps this one.
        waitUntil("the like on the phone", () -> likedOnThePhone().contains(1L));
        // The server still has the item as unliked.
        assertFalse(serverItem(1, 1).getLike());
        // Closing this screen and opening a new MainActivity stands for the next visit.
        TutorialTestSupport.close(first);

        // The next visit shows it, and an unlike stays after a refresh.
        TutorialFragment again = firstPage(TutorialTestSupport.mainActivity().get());
        waitUntil("the liked item", () -> shownTitles(again).contains("Charging")
                && row(again, "Charging").findViewById(R.id.item_like).isSelected());
        row(again, "Charging").findViewById(R.id.item_like).performClick();
        waitUntil("the like gone from the phone", () -> !likedOnThePhone().contains(1L));
        // The list is reloaded, and the row has to stay unliked afterwards.
        refreshed(again);
        assertFalse(row(again, "Charging").findViewById(R.id.item_like).isSelected());
    }

    @Test
    public void signedInALikeIsKeptByTheServer() {
        // The nanoTime suffix gives each run an address no earlier run has used.
        AccountTestSupport.signUpAndLogin("tutorial" + System.nanoTime() + "@mail.example", "tutorial-pass1");
        MainActivity activity = TutorialTestSupport.mainActivity().get();
        TutorialFragment basics = firstPage(activity);
        waitUntil("the items", () -> shownTitles(basics).contains("Charging"));

        row(basics, "Charging").findViewById(R.id.item_like).performClick();
        // serverItem reads the item with the signed-in session, so the server's like flag can be
        // seen here.
        waitUntil("the like on the server", () -> serverItem(1, 1).getLike());
        // Refreshing makes the row show the state from the reload, not the one set by the tap.
        refreshed(basics);
        assertTrue(row(basics, "Charging").findViewById(R.id.item_like).isSelected());

        row(basics, "Charging").findViewById(R.id.item_like).performClick();
        waitUntil("the like gone from the server", () -> !serverItem(1, 1).getLike());
        refreshed(basics);
        assertFalse(row(basics, "Charging").findViewById(R.id.item_like).isSelected());
    }

    @Test
    public void exposureAndClickAreRecordedWithADuration() throws Exception {
        // Offline, with what an earlier visit cached: the category, a video tutorial and its cover video.
        Category category = new Category();
        category.setId(1);
        category.setCategoryName("Basics");
        TutorialDBController.getInstance().saveCategoryList(Arrays.asList(category));
        TutorialItem video = new TutorialItem();
        video.setId(1);
        video.setTitle("Charging");
        video.setType(ITutorialItem.TYPE_VIDEO);
        video.setUrl("http://127.0.0.1:9/tutorial/charging.mp4");
        video.setCoverImageUrl("http://127.0.0.1:9/tutorial/charging.jpg");
        video.setWebView("http://127.0.0.1:9/tutorial/page/1");
        TutorialDBController.getInstance().saveCategoryItemList(Arrays.asList((ITutorialItem) video), 1, true);
        // The cached video is looked up under the storage path, the video cache folder and the MD5
        // of the video URL with ".mp4". A small file is written under that name, so the row can
        // show its video view without a network.
        File cover = new File(FrameworksSystemUtils.getCurrentStoragePath() + Constants.ITEM_VIDEO_CACHE + MD5Util.getMD5String(video.getUrl()) + ".mp4");
        cover.getParentFile().mkdirs();
        Files.write(cover.toPath(), new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});
        System.setProperty(FrameworksRetrofitFactory.BASE_URL_PROPERTY, "http://127.0.0.1:9/");

        ActivityController<MainActivity> controller = TutorialTestSupport.mainActivity();
        TutorialFragment basics = firstPage(controller.get());
        waitUntil("the cached video tutorial", () -> shownTitles(basics).contains("Charging")
                && row(basics, "Charging").findViewById(R.id.item_video_view).getVisibility() == View.VISIBLE);
        // The host's window manager tells the views when the window shows and hides (Robolectric's
        // does not): shown for 0.3 s, then the tap opens the web page over it.
        View window = controller.get().getWindow().getDecorView();
        window.dispatchWindowVisibilityChanged(View.VISIBLE);
        // Sleeping 300 ms backs the check below that end_time minus start_time is at least 300.
        Thread.sleep(300);
        row(basics, "Charging").performClick();
        // Hiding the window ends the exposure and gives it its end time.
        window.dispatchWindowVisibilityChanged(View.GONE);
        // Closing the screen makes it write the statistics to files, so the files are read only
        // after this.
        TutorialTestSupport.close(controller);

        File dir = new File(FrameworksSystemUtils.getCurrentStoragePath() + FrameworksAppConstants.Constants.DIR_MAIN_CACHE_SERVER_ANALYTICS + "tutorial_serverAnalytics/");
        List<JSONObject> records = new ArrayList<>();
        waitUntil("the saved records", () -> {
            records.clear();
            // listFiles returns null while the folder does not exist yet, which counts as no
            // files. The list is rebuilt on each poll, so no record is counted twice.
            File[] files = dir.listFiles();
            for (File file : files == null ? new File[0] : files) {
                JSONArray saved = JSONArray.parseArray(FileUtils.readFromFile(file));
                for (int i = 0; i < saved.size(); i++) {
                    records.add(saved.getJSONObject(i));
                }
            }
            // Polling stops once both an exposure record and a click record for tutorial 1 have
            // been found.
            return record(records, "tutorial_item_expose") != null && record(records, "tutorial_item_click") != null;
        });
        JSONObject expose = record(records, "tutorial_item_expose").getJSONObject("data");
        assertEquals(1, expose.getLongValue("category_id"));
        // For example, a start time of 1000 and an end time of 1300 passes, while 1000 and 1299
        // fails.
        assertTrue(expose.getLongValue("end_time") - expose.getLongValue("start_time") >= 300);
        // A start time, not a duration.
        assertTrue(expose.getLongValue("start_time") > 1_000_000_000_000L);
        assertEquals(1, record(records, "tutorial_item_click").getJSONObject("data").getLongValue("category_id"));
    }

    private static JSONObject record(List<JSONObject> records, String event) {
        for (JSONObject record : records) {
            // A record matches on its event name and on tutorial_id 1 in its data. The first match
            // wins, and null means none yet.
            if (event.equals(record.getString("event")) && record.getJSONObject("data").getLongValue("tutorial_id") == 1) {
                return record;
            }
        }
        return null;
    }

    /** Pulls the list down and waits for the first page. */
    private static void refreshed(TutorialFragment page) {
        BGARefreshLayout refresh = page.getView().findViewById(R.id.tutorial_refresh_view);
        // refresh reloads the first page. The wait lasts until the refresh layout is back to IDLE.
        page.refresh();
        waitUntil("the refreshed list", () -> refresh.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE);
    }

    private static TutorialFragment firstPage(MainActivity activity) {
        TutorialContainerFragment container = TutorialTestSupport.openTutorialTab(activity);
        // page returns null until the fragment exists and has made its view.
        waitUntil("the first category's page", () -> page(container, 0) != null);
        return page(container, 0);
    }

    private static View row(TutorialFragment page, String title) {
        RecyclerView list = list(page);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.item_title);
            if (shown != null && title.equals(shown.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // Throwing here names the missing title, where a null return would fail later with no
        // hint.
        throw new AssertionError("no row " + title);
    }

    private static List<Long> likedOnThePhone() {
        List<Long> ids = new ArrayList<>();
        boolean[] done = {false};
        // The answer is for category 1. The done flag lets the caller wait for it.
        TutorialDBController.getInstance().getCategoryLikeIds(1, data -> {
            ids.addAll(data);
            done[0] = true;
        });
        waitUntil("the stored likes", () -> done[0]);
        return ids;
    }

    /** The item as the server has it now, for whoever is signed in. */
    @SuppressWarnings("unchecked")
    private static ItemDto serverItem(long categoryId, long itemId) {
        // The result is cast because the request's type is raw. Page 1 of 100 items holds every
        // item of the category, and an item that is missing fails with its id.
        InstaApiResult2<GetCategoryItemListResult> result = (InstaApiResult2<GetCategoryItemListResult>)
                TutorialRequest.getCategoryTutorialItems(categoryId, 1, 100).toBlocking().first();
        for (ItemDto item : result.data.getList()) {
            if (item.getId() == itemId) {
                return item;
            }
        }
        throw new AssertionError("no item " + itemId);
    }
}
