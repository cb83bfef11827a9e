/*
 * Checks the tutorial Realm store in two ways. The first test goes through TutorialDBController:
 * it saves, then reads back through callbacks, and idles the controller's looper and then the main
 * looper before checking. The second test calls TutorialDBHelper's static methods directly on a
 * Realm opened here, so each call has finished when it returns. Both tests use tutorial.realm with
 * the tutorial module, so they work on one schema.
 */
package com.melsatra.insta360.tutorial.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melsatra.insta360.tutorial.mvp.model.Category;
import com.melsatra.insta360.tutorial.mvp.model.ITutorialItem;
import com.melsatra.insta360.tutorial.mvp.model.impl.TutorialItem;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TutorialDBHelperTest {

    private Realm mRealm;

    @Before
    public void setUp() {
        // Realm has to be initialised with a context before any configuration is opened.
        Realm.init(RuntimeEnvironment.getApplication());
        // If a file is left with another schema, it is deleted instead of making this open fail.
        mRealm = Realm.getInstance(new RealmConfiguration.Builder()
                .name("tutorial.realm")
                .modules(new TutorialRealmLibraryModule())
                .deleteRealmIfMigrationNeeded()
                .build());
    }

    @Test
    public void categoriesItemsAndALikeAreStored() {
        TutorialDBController controller = TutorialDBController.getInstance();
        controller.saveCategoryList(Arrays.asList(category(1, "Basics"), category(2, "Tips")));
        controller.saveCategoryItemList(items(11, 12), 1, true);
        // A signed-in user's like is also written onto the stored item.
        controller.markItemLike(1, 12, true);

        // All three answers go into this one list. The checks below read index 0 as the
        // categories, 1 as the items of category 1 and 2 as its liked ids, so they depend on the
        // answers arriving in call order.
        final List<Object> loaded = new ArrayList<>();
        controller.loadCategoryList(loaded::add);
        controller.loadCategoryItemList(1, loaded::add);
        controller.getCategoryLikeIds(1, loaded::add);
        // The loads run on the controller's own looper, and their answers come back through the
        // main one. Both loopers are idled in this order, so every callback has run before the
        // asserts.
        shadowOf(controller.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, loaded.size());
        List<?> categories = (List<?>) loaded.get(0);
        assertEquals(2, categories.size());
        assertEquals("Tips", ((Category) categories.get(1)).getCategoryName());
        List<?> stored = (List<?>) loaded.get(1);
        assertEquals(2, stored.size());
        // items() titles each item "Title " plus its id, so item 11 reads "Title 11". The stored
        // list keeps the order the items were saved in.
        assertEquals("Title 11", ((ITutorialItem) stored.get(0)).getTitle());
        assertFalse(((ITutorialItem) stored.get(0)).isLike());
        assertTrue(((ITutorialItem) stored.get(1)).isLike());
        // The liked ids come back as a List of Long. Arrays.asList(12) would build a List of
        // Integer, which would not equal it.
        assertEquals(Arrays.asList(12L), loaded.get(2));
    }

    @Test
    public void anUnlikeClearsTheItemAndAClearedPageReplacesOnlyItsCategory() {
        // Categories 3 and 4 do not overlap with the first test's ids. Category 3 gets items 21
        // and 22, and category 4 gets item 31.
        TutorialDBHelper.dbAddCategoryItemList(mRealm, 3, items(21, 22));
        TutorialDBHelper.dbAddCategoryItemList(mRealm, 4, items(31));
        TutorialDBHelper.dbAddLikeItem(mRealm, 3, 21);
        TutorialDBHelper.editItemLikeStatus(mRealm, 21, true);

        TutorialDBHelper.dbRemoveLikeItem(mRealm, 21);
        TutorialDBHelper.editItemLikeStatus(mRealm, 21, false);
        assertTrue(TutorialDBHelper.dbQueryCategoryLikeItem(mRealm, 3).isEmpty());
        assertFalse(TutorialDBHelper.dbQueryCategoryItemList(mRealm, 3).get(0).isLike());

        // Clearing category 3 and adding item 23 leaves only 23 in it. Category 4 still holds its
        // one item.
        TutorialDBHelper.dbClearCategoryItemList(mRealm, 3);
        TutorialDBHelper.dbAddCategoryItemList(mRealm, 3, items(23));
        List<ITutorialItem> category3 = TutorialDBHelper.dbQueryCategoryItemList(mRealm, 3);
        assertEquals(1, category3.size());
        assertEquals(23L, category3.get(0).getId());
        assertEquals(1, TutorialDBHelper.dbQueryCategoryItemList(mRealm, 4).size());
    }

    private static Category category(long id, String name) {
        Category category = new Category();
        category.setId(id);
        category.setCategoryName(name);
        return category;
    }

    /**
     * Every field is filled from the id. The URLs use a reserved invalid domain, so no address in
     * them resolves.
     */
    private static List<ITutorialItem> items(long... ids) {
        List<ITutorialItem> items = new ArrayList<>();
        for (long id : ids) {
            TutorialItem item = new TutorialItem();
            item.setId(id);
            item.setTitle("Title " + id);
            item.setSubTitle("Sub " + id);
            item.setCoverImageUrl("cover" + id + ".jpg");
            item.setType(ITutorialItem.TYPE_PHOTO);
            item.setUrl("https://example.invalid/" + id);
            item.setWebView("https://example.invalid/web/" + id);
            items.add(item);
        }
        return items;
    }
}
