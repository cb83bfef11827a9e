/*
 * Runs all tutorial database work on one background HandlerThread by wrapping each call in an
 * RxJava Observable that is subscribed on this thread's looper. Read methods pass their result to
 * a Listener on the Android main thread. Write methods are fire-and-forget and only return the
 * Subscription. The Realm is opened lazily in getRealm from inside these callbacks, so it is
 * created and used only on this one thread, which Realm requires.
 */
package com.melsatra.insta360.tutorial.db;

import android.os.HandlerThread;

import com.melsatra.insta360.tutorial.mvp.model.Category;
import com.melsatra.insta360.tutorial.mvp.model.ITutorialItem;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class TutorialDBController extends HandlerThread {

    private static TutorialDBController sInstance;

    /**
     * Synchronized so that concurrent first calls create and start only one thread. The thread
     * must be started before any operation, because getLooper returns null for a thread that is
     * not alive.
     */
    public static final synchronized TutorialDBController getInstance() {
        if (sInstance == null) {
            sInstance = new TutorialDBController("tutorial", 5);
            sInstance.start();
        }
        return sInstance;
    }

    /**
     * Opened on first use inside an OnSubscribe, so it belongs to the looper thread. It is never
     * closed here.
     */
    private Realm mRealm;
    /**
     * The configuration limits the schema to the library module's classes. It deletes the whole
     * file when the schema changes, so after a model change the stored categories, items and likes
     * are lost rather than migrated.
     */
    private Realm getRealm() {
        if (mRealm == null) {
            mRealm = Realm.getInstance(new RealmConfiguration.Builder()
                    .name("tutorial.realm")
                    .modules(new TutorialRealmLibraryModule())
                    .deleteRealmIfMigrationNeeded()
                    .build());
        }
        return mRealm;
    }

    public TutorialDBController(String name, int priority) {
        super(name, priority);
    }

    /**
     * Reads every stored category on the looper thread and hands the list to the listener on the
     * main thread. An empty table and a query error swallowed by the helper both arrive as an
     * empty list.
     */
    public Subscription loadCategoryList(final Listener<List<Category>> listener) {
        return Observable.create(new Observable.OnSubscribe<List<Category>>() {
            @Override
            public void call(Subscriber<? super List<Category>> subscriber) {
                List<Category> result = TutorialDBHelper.dbQueryCategoryItemList(getRealm());
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(AndroidSchedulers.from(getLooper()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Category>>() {
                    @Override
                    public void call(List<Category> s) {
                        listener.onFinish(s);
                    }
                });
    }

    /**
     * Replaces the whole category table. The clear and the add run as separate transactions, so if
     * the add fails the table stays empty. A null or empty list leaves the table cleared.
     */
    public Subscription saveCategoryList(final List<Category> categories) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                TutorialDBHelper.dbClearCategoryList(getRealm());
                TutorialDBHelper.dbAddCategoryList(getRealm(), categories);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(AndroidSchedulers.from(getLooper()))
                .subscribe();
    }

    /**
     * Inserts or overwrites one category on the looper thread, with no completion reported to the
     * caller.
     */
    public Subscription updateCategory(final Category category) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                TutorialDBHelper.dbUpdateCategory(getRealm(), category);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(AndroidSchedulers.from(getLooper()))
                .subscribe();
    }

    /**
     * Loads the tutorial items stored under categoryId and delivers them on the main thread. An
     * unknown id yields an empty list.
     */
    public Subscription loadCategoryItemList(final long categoryId, final Listener<List<ITutorialItem>> listener) {
        return Observable.create(new Observable.OnSubscribe<List<ITutorialItem>>() {
            @Override
            public void call(Subscriber<? super List<ITutorialItem>> subscriber) {
                List<ITutorialItem> result = TutorialDBHelper.dbQueryCategoryItemList(getRealm(), categoryId);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(AndroidSchedulers.from(getLooper()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ITutorialItem>>() {
                    @Override
                    public void call(List<ITutorialItem> s) {
                        listener.onFinish(s);
                    }
                });
    }

    /**
     * With clear true, the rows for categoryId are deleted before the new items are written. With
     * clear false, the items are merged in, and the category's existing rows that are not in items
     * remain.
     */
    public Subscription saveCategoryItemList(final List<ITutorialItem> items, final long categoryId, final boolean clear) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                if (clear) {
                    TutorialDBHelper.dbClearCategoryItemList(getRealm(), categoryId);
                }
                TutorialDBHelper.dbAddCategoryItemList(getRealm(), categoryId, items);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(AndroidSchedulers.from(getLooper()))
                .subscribe();
    }

    /**
     * Records a like row and, when update is true, also sets the like flag on the stored tutorial
     * row. These are two separate transactions.
     */
    public Subscription markItemLike(final long categoryId, final long itemId, final boolean update) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                TutorialDBHelper.dbAddLikeItem(getRealm(), categoryId, itemId);
                if (update) {
                    TutorialDBHelper.editItemLikeStatus(getRealm(), itemId, true);
                }
                subscriber.onCompleted();
            }
        })
                .subscribeOn(AndroidSchedulers.from(getLooper()))
                .subscribe();
    }

    /**
     * Deletes the like row matched by itemId alone. When update is true, it also clears the like
     * flag on the stored tutorial row.
     */
    public Subscription markItemUnlike(final long categoryId, final long itemId, final boolean update) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                TutorialDBHelper.dbRemoveLikeItem(getRealm(), itemId);
                if (update) {
                    TutorialDBHelper.editItemLikeStatus(getRealm(), itemId, false);
                }
                subscriber.onCompleted();
            }
        })
                .subscribeOn(AndroidSchedulers.from(getLooper()))
                .subscribe();
    }

    /**
     * The listener receives null, not an empty list, when the helper's query throws.
     */
    public Subscription getCategoryLikeIds(final long categoryId, final Listener<List<Long>> listener) {
        return Observable.create(new Observable.OnSubscribe<List<Long>>() {
            @Override
            public void call(Subscriber<? super List<Long>> subscriber) {
                List<Long> result = TutorialDBHelper.dbQueryCategoryLikeItem(getRealm(), categoryId);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(AndroidSchedulers.from(getLooper()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Long>>() {
                    @Override
                    public void call(List<Long> s) {
                        listener.onFinish(s);
                    }
                });
    }

    /**
     * Called with read results, always on the Android main thread.
     */
    public interface Listener<T> {
        void onFinish(T s);
    }

}
