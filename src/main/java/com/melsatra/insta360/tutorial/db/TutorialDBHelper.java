/*
 * Converts between the app's Category and ITutorialItem models and the persisted DBCategory,
 * DBTutorial and DBLike Realm classes, with one static method per insert, update, clear, query or
 * like change. Each method opens its own transaction on the given Realm and commits it. On any
 * exception it cancels the transaction if one is still open and prints the stack trace, so callers
 * never see the exception, only an empty or partial list or null. Callers must not already be
 * inside a transaction: beginTransaction would then throw, and the catch block would cancel the
 * caller's transaction.
 */
package com.melsatra.insta360.tutorial.db;

import com.melsatra.insta360.tutorial.db.model.DBCategory;
import com.melsatra.insta360.tutorial.db.model.DBLike;
import com.melsatra.insta360.tutorial.db.model.DBTutorial;
import com.melsatra.insta360.tutorial.db.model.TutorialDBString;
import com.melsatra.insta360.tutorial.mvp.model.Category;
import com.melsatra.insta360.tutorial.mvp.model.ITutorialItem;
import com.melsatra.insta360.tutorial.mvp.model.impl.TutorialItem;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class TutorialDBHelper {

    /**
     * Null or empty input returns before any transaction is opened. Unmanaged DBCategory copies
     * are gathered and written in one copyToRealmOrUpdate, so an existing row with the same
     * primary key is overwritten instead of duplicated.
     */
    public static void dbAddCategoryList(Realm realm, List<Category> items) {
        if (items == null || items.isEmpty()){
            return;
        }
        try {
            realm.beginTransaction();
            RealmList<DBCategory> dbCategories = new RealmList<>();

            for (Category item : items) {
                DBCategory category = new DBCategory();
                category.setId(item.getId());
                category.setName(item.getCategoryName());
                category.setModifyTime(item.getModifyTime());
                category.setLastModifyTime(item.getLastModifyTime());
                dbCategories.add(category);
            }
            realm.copyToRealmOrUpdate(dbCategories);
            realm.commitTransaction();

        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }
    }

    /**
     * A row found by the query is managed, so the setters write into it directly inside the
     * transaction. If the id is missing, for example id 7 with no stored row, an unmanaged
     * DBCategory with id 7 is built and copyToRealmOrUpdate inserts it.
     */
    public static void dbUpdateCategory(Realm realm, Category category) {
        try {
            realm.beginTransaction();
            DBCategory dbCategory = realm.where(DBCategory.class)
                    .equalTo("id", category.getId())
                    .findFirst();

            if (dbCategory == null) {
                dbCategory = new DBCategory();
                dbCategory.setId(category.getId());
            }
            dbCategory.setName(category.getCategoryName());
            dbCategory.setModifyTime(category.getModifyTime());
            dbCategory.setLastModifyTime(category.getLastModifyTime());

            realm.copyToRealmOrUpdate(dbCategory);
            realm.commitTransaction();

        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }
    }

    /**
     * Deletes every DBCategory row. Tutorial and like rows stored under those category ids are
     * left in place.
     */
    public static void dbClearCategoryList(Realm realm) {
        try {
            realm.beginTransaction();
            RealmResults<DBCategory> results = realm.where(DBCategory.class).findAll();
            results.deleteAllFromRealm();
            realm.commitTransaction();

        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }
    }

    /**
     * Copies each stored category into a new Category, so the caller never holds Realm-backed
     * rows. An empty table returns an empty list.
     */
    public static List<Category> dbQueryCategoryItemList(Realm realm) {
        List<Category> temp = new ArrayList<>();
        try {
            realm.beginTransaction();
            RealmResults<DBCategory> results = realm.where(DBCategory.class).findAll();
            realm.commitTransaction();

            for (DBCategory dbCategory : results) {
                Category category = new Category();
                category.setId(dbCategory.getId());
                category.setCategoryName(dbCategory.getName());
                category.setModifyTime(dbCategory.getModifyTime());
                category.setLastModifyTime(dbCategory.getLastModifyTime());
                temp.add(category);
            }

        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * categoryId is taken from the argument, not the item. Every text field is wrapped in a
     * TutorialDBString, which is why the query reads each one back through getValue.
     */
    public static void dbAddCategoryItemList(Realm realm, long categoryId, List<ITutorialItem> items) {
        if (items == null || items.isEmpty()){
            return;
        }
        try {
            realm.beginTransaction();
            RealmList<DBTutorial> dbItems = new RealmList<>();

            DBTutorial item;
            for (ITutorialItem i : items) {
                item = new DBTutorial();
                item.setId(i.getId());
                item.setCategoryId(categoryId);
                item.setCoverImage(new TutorialDBString(i.getCoverImageUrl()));
                item.setLike(i.isLike());
                item.setNew(i.isNew());
                item.setTitle(new TutorialDBString(i.getTitle()));
                item.setSubTitle(new TutorialDBString(i.getSubTitle()));
                item.setType(new TutorialDBString(i.getType()));
                item.setUrl(new TutorialDBString(i.getUrl()));
                item.setWebView(new TutorialDBString(i.getWebView()));
                dbItems.add(item);
            }
            realm.copyToRealmOrUpdate(dbItems);
            realm.commitTransaction();

        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }
    }

    /**
     * Converts each stored row into a new TutorialItem. If any wrapper field is null, getValue
     * throws; the exception is caught and only the items converted before that row are returned.
     */
    public static List<ITutorialItem> dbQueryCategoryItemList(Realm realm, long categoryId) {
        List<ITutorialItem> temp = new ArrayList<>();
        try {
            realm.beginTransaction();
            RealmResults<DBTutorial> results = realm.where(DBTutorial.class)
                    .equalTo("categoryId", categoryId)
                    .findAll();
            realm.commitTransaction();

            TutorialItem item;
            for (DBTutorial i : results) {
                item = new TutorialItem();
                item.setId(i.getId());
                item.setTitle(i.getTitle().getValue());
                item.setSubTitle(i.getSubTitle().getValue());
                item.setCoverImageUrl(i.getCoverImage().getValue());
                item.setType(i.getType().getValue());
                item.setLike(i.isLike());
                item.setNew(i.isNew());
                item.setUrl(i.getUrl().getValue());
                item.setWebView(i.getWebView().getValue());
                temp.add(item);
            }

        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * Deletes only the tutorial rows whose categoryId matches. An id with no rows commits an empty
     * change.
     */
    public static void dbClearCategoryItemList(Realm realm, long categoryId) {
        try {
            realm.beginTransaction();
            RealmResults<DBTutorial> results = realm.where(DBTutorial.class)
                    .equalTo("categoryId", categoryId)
                    .findAll();
            results.deleteAllFromRealm();
            realm.commitTransaction();

        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }
    }

    /**
     * Upserts a single DBLike row linking itemId to categoryId through copyToRealmOrUpdate.
     */
    public static void dbAddLikeItem(Realm realm, long categoryId, long itemId) {
        try {
            realm.beginTransaction();
            DBLike likeItem = new DBLike();
            likeItem.setItemId(itemId);
            likeItem.setCategoryId(categoryId);
            realm.copyToRealmOrUpdate(likeItem);
            realm.commitTransaction();

        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }
    }

    /**
     * Matches on itemId only and deletes the first hit. If the item has no like row, the empty
     * transaction is still committed.
     */
    public static void dbRemoveLikeItem(Realm realm, long itemId) {
        try {
            realm.beginTransaction();
            DBLike likeItem = realm.where(DBLike.class)
                    .equalTo("itemId", itemId)
                    .findFirst();
            if (likeItem != null)
                likeItem.deleteFromRealm();
            realm.commitTransaction();

        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }
    }

    /**
     * The ids are copied out before the commit, so the returned list is a plain list. No matching
     * likes give an empty list, while a failure returns null, which callers must handle.
     */
    public static List<Long> dbQueryCategoryLikeItem(Realm realm, long categoryId) {
        try {
            realm.beginTransaction();
            RealmResults<DBLike> results = realm.where(DBLike.class)
                    .equalTo("categoryId", categoryId)
                    .findAll();

            List<Long> temp = new ArrayList<>();
            for (DBLike dbLike : results) {
                temp.add(dbLike.getItemId());
            }
            realm.commitTransaction();
            return temp;

        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The row found by the query is managed, so setLike already writes the flag. An unknown id
     * commits with no change.
     */
    public static void editItemLikeStatus(Realm realm, long itemId, boolean like) {
        try {
            realm.beginTransaction();
            DBTutorial item = realm.where(DBTutorial.class)
                    .equalTo("id", itemId)
                    .findFirst();

            if (item != null) {
                item.setLike(like);
                realm.copyToRealmOrUpdate(item);
            }
            realm.commitTransaction();

        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }
    }
}
