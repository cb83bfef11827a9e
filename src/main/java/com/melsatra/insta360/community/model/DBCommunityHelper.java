/*
 * Saves the community module's network results to a Realm database and reads them back as live
 * Realm objects. Each public method opens a Realm write transaction and commits it on success. On
 * any exception it cancels the transaction, prints the error and swallows it, so the caller gets
 * whatever value was built so far: often an empty list, null, false or zero. Posts are stored once
 * each, keyed by postId. Ordered lists of ids, held as DBString values, sit either on a shared
 * DBStack record (hot, new, search history, guest visits) or on the logged-in user's DBAccount
 * (own posts, feeds, notifications, visits). The login user id from Community's dependency decides
 * which DBAccount and DBUserInfo records are touched. Methods that call dbAddPosts must do so
 * before opening their own transaction, because Realm transactions cannot nest.
 */
package com.melsatra.insta360.community.model;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.model.dbstruct.DBAccessory;
import com.melsatra.insta360.community.model.dbstruct.DBAccount;
import com.melsatra.insta360.community.model.dbstruct.DBBanner;
import com.melsatra.insta360.community.model.dbstruct.DBComment;
import com.melsatra.insta360.community.model.dbstruct.DBFeed;
import com.melsatra.insta360.community.model.dbstruct.DBNotification;
import com.melsatra.insta360.community.model.dbstruct.DBPost;
import com.melsatra.insta360.community.model.dbstruct.DBStack;
import com.melsatra.insta360.community.model.dbstruct.DBString;
import com.melsatra.insta360.community.model.dbstruct.DBUser;
import com.melsatra.insta360.community.model.dbstruct.DBUserInfo;
import com.melsatra.insta360.community.model.network.result.struct.ApiAccessory;
import com.melsatra.insta360.community.model.network.result.struct.ApiAccount;
import com.melsatra.insta360.community.model.network.result.struct.ApiAction;
import com.melsatra.insta360.community.model.network.result.struct.ApiBanner;
import com.melsatra.insta360.community.model.network.result.struct.ApiBind;
import com.melsatra.insta360.community.model.network.result.struct.ApiComment;
import com.melsatra.insta360.community.model.network.result.struct.ApiCounts;
import com.melsatra.insta360.community.model.network.result.struct.ApiFeed;
import com.melsatra.insta360.community.model.network.result.struct.ApiPost;
import com.melsatra.insta360.community.util.CommunityAppConstants;
import com.melsatra.insta360.frameworks.log.Logger;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.Iterator;
import java.util.List;

/**
 * A stateless holder of static helpers. The Realm passed in must belong to the calling thread and
 * must have no transaction open, since each method calls beginTransaction itself.
 */
public class DBCommunityHelper {

    private static final Logger sLogger = Logger.getLogger(DBCommunityHelper.class);

    /*--------------------------query-------------------------*/

    public static DBUserInfo dbQueryUserInfo(Realm realm, int id) {

        // Null when no DBUserInfo with this userId exists or when the query fails.
        DBUserInfo dbUserInfo = null;

        try {
            // A read-only query runs inside a write transaction here. The found object stays a
            // live managed object after the commit, usable while this Realm instance is open on
            // this thread.
            realm.beginTransaction();

            dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", id).findFirst();

            realm.commitTransaction();
        } catch (Exception e) {
            // On any failure the open transaction is cancelled so the Realm stays usable for the
            // next call; every method below repeats this rollback pattern.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }

        return dbUserInfo;

    }

    /**
     * The same lookup as for the profile, but against DBUser records, the per-user rows written by
     * dbAddUsers; null when none matches.
     */
    public static DBUser dbQueryUser(Realm realm, int id) {

        DBUser dbUser = null;

        try {
            realm.beginTransaction();

            dbUser = realm.where(DBUser.class).equalTo("userId", id).findFirst();

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }

        return dbUser;
    }

    /**
     * Turns the logged-in account's ordered postIds into stored posts, keeping the stored order
     * and skipping ids whose post record is gone. For example, ids [a, b, c] with b deleted give
     * [post a, post c].
     */
    public static RealmList<DBPost> dbQuerySelfPosts(Realm realm) {

        RealmList<DBPost> dbPosts = new RealmList<>();

        try {
            realm.beginTransaction();

            // queryDBAccount never returns null, so the loop needs no null check on the account.
            DBAccount dbAccount = queryDBAccount(realm);

            for (DBString dbString : dbAccount.realmGet$postIds()) {
                DBPost dbPost = realm.where(DBPost.class).equalTo("postId", dbString.realmGet$value()).findFirst();
                if (dbPost != null) {
                    dbPosts.add(dbPost);
                }
            }

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }

        return dbPosts;
    }

    /**
     * The same id-to-post resolution as dbQuerySelfPosts, but over the shared DBStack's hots list,
     * which dbAddHotPosts fills.
     */
    public static RealmList<DBPost> dbQueryHotPosts(Realm realm) {

        RealmList<DBPost> dbPosts = new RealmList<>();

        try {
            realm.beginTransaction();

            // The shared DBStack record is looked up by the fixed id "DBSTACK_DEFAULT_ID". When it
            // is missing, a new unmanaged DBStack is used instead so the code below needs no null
            // check.
            DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
            if (dbStack == null) {
                dbStack = new DBStack();
            }

            for (DBString dbString : dbStack.realmGet$hots()) {
                DBPost dbPost = realm.where(DBPost.class).equalTo("postId", dbString.realmGet$value()).findFirst();
                if (dbPost != null) {
                    dbPosts.add(dbPost);
                }
            }

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }

        return dbPosts;
    }

    /**
     * When the account is stored, this returns the account's own feeds list rather than a copy, so
     * the caller holds the live list.
     */
    public static RealmList<DBFeed> dbQueryFeeds(Realm realm) {

        RealmList<DBFeed> dbFeeds = new RealmList<>();

        try {
            realm.beginTransaction();

            DBAccount dbAccount = queryDBAccount(realm);
            if (dbAccount != null) {
                dbFeeds = dbAccount.realmGet$feeds();
            }

            // Removing through the iterator inside the write transaction takes entries out of the
            // stored feeds list. Reading feeds therefore also prunes, on commit, every feed whose
            // target post is null.
            if (dbFeeds != null) {
                Iterator<DBFeed> it = dbFeeds.iterator();
                while (it.hasNext()) {
                    DBFeed feed = it.next();
                    if (feed.realmGet$targetPost() == null) {
                        it.remove(); // 删除没有有效信息(Post)的Feed
                    }
                }
            }

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }

        return dbFeeds;
    }

    /**
     * Mirrors dbQueryHotPosts over the news id list that dbAddNewPosts writes.
     */
    public static RealmList<DBPost> dbQueryNewPosts(Realm realm) {

        RealmList<DBPost> dbPosts = new RealmList<>();

        try {
            realm.beginTransaction();

            DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
            if (dbStack == null) {
                dbStack = new DBStack();
            }

            for (DBString dbString : dbStack.realmGet$news()) {
                DBPost dbPost = realm.where(DBPost.class).equalTo("postId", dbString.realmGet$value()).findFirst();
                if (dbPost != null) {
                    dbPosts.add(dbPost);
                }
            }

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }

        return dbPosts;
    }

    /**
     * Copies every stored banner into a new list. The order is whatever findAll returns; no sort
     * is applied.
     */
    public static RealmList<DBBanner> dbQueryBanners(Realm realm) {

        RealmList<DBBanner> dbBanners = new RealmList<>();

        try {
            realm.beginTransaction();

            RealmResults<DBBanner> results = realm.where(DBBanner.class).findAll();
            for (DBBanner dbBanner : results) {
                dbBanners.add(dbBanner);
            }

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }

        return dbBanners;
    }

    /**
     * Null when no post has this id or when the query fails.
     */
    public static DBPost dbQueryPost(Realm realm, String id) {

        DBPost dbPost = null;

        try {
            realm.beginTransaction();

            dbPost = realm.where(DBPost.class).equalTo("postId", id).findFirst();

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }

        return dbPost;
    }

    /**
     * Guests and logged-in users keep separate visit lists. With no login user the shared
     * DBStack's postIdsForVisit is checked, otherwise the account's. Membership uses contains with
     * a new DBString, so it depends on how DBString defines equality.
     */
    public static boolean dbQueryExistPostForVisit(Realm realm, String postId) {

        boolean result = false;

        try {
            realm.beginTransaction();

            if (Community.getInstance().getCommunityDependency().isLoginUserNull()) {
                DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
                if (dbStack == null) {
                    dbStack = new DBStack();
                }
                result = dbStack.realmGet$postIdsForVisit().contains(new DBString(postId));
            } else {
                DBAccount dbAccount = queryDBAccount(realm);
                if (dbAccount.realmGet$postIdsForVisit().contains(new DBString(postId))) {
                    result = true;
                }
            }

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Notifications are returned only for a logged-in user; guests always get an empty list.
     */
    public static RealmList<DBNotification> dbQueryNotifications(Realm realm) {

        RealmList<DBNotification> notifications = new RealmList<>();

        try {
            realm.beginTransaction();

            if (!Community.getInstance().getCommunityDependency().isLoginUserNull()) {
                DBAccount dbAccount = queryDBAccount(realm);
                if (dbAccount != null) {
                    for (DBString dbString : dbAccount.realmGet$notificationsIds()) {
                        // Ids are stored as decimal strings and parsed back to int here; for
                        // example, "42" finds the notification whose id is 42. A non-numeric entry
                        // throws NumberFormatException, which cancels the transaction and returns
                        // the notifications gathered up to that point.
                        DBNotification dbNotification = realm.where(DBNotification.class).equalTo("id", Integer.valueOf(dbString.realmGet$value())).findFirst();
                        if (dbNotification != null) {
                            notifications.add(dbNotification);
                        }
                    }
                }
            }

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }

        return notifications;
    }

    /**
     * Zero for guests or when the read fails; otherwise the postCount stored on the account, as
     * set by dbAddMyPostCount.
     */
    public static long dbQueryMyPostCount(Realm realm) {

        long myPostCount = 0L;

        try {
            realm.beginTransaction();

            if (!Community.getInstance().getCommunityDependency().isLoginUserNull()) {
                DBAccount dbAccount = queryDBAccount(realm);
                myPostCount = dbAccount.realmGet$postCount();
            }

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }

        return myPostCount;
    }

    /**
     * Returns the history list itself. dbAddSearchTagHistory keeps it ordered most recent first
     * and caps it at ten entries.
     */
    public static RealmList<DBString> dbQuerySearchTagHistory(Realm realm) {

        RealmList<DBString> dbStrings = new RealmList<>();

        try {
            realm.beginTransaction();

            DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
            if (dbStack == null) {
                dbStack = new DBStack();
            }

            dbStrings = dbStack.realmGet$history();

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }

        return dbStrings;
    }

    /*--------------------------add-------------------------*/

    public static void dbAddUserInfo(Realm realm, ApiAccount apiAccount, ApiCounts apiCounts, ApiBind apiBind) {

        try {
            realm.beginTransaction();

            // Upserts the profile for apiAccount.id. An existing managed record is updated in
            // place, otherwise a new one is built, and the account, counts and bind data are all
            // written in one commit. A null apiAccount throws here and is handled like any other
            // failure.
            int userId = apiAccount.id;
            DBUserInfo dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", userId).findFirst();
            if (dbUserInfo == null) {
                dbUserInfo = new DBUserInfo(apiAccount.id);
            }
            dbUserInfo.setApiAccount(apiAccount);
            dbUserInfo.setApiCounts(apiCounts);
            dbUserInfo.setApiBind(apiBind);
            // copyToRealmOrUpdate inserts the record when it was newly built and overwrites the
            // stored fields when it came from the query.
            realm.copyToRealmOrUpdate(dbUserInfo);

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }

    }

    /**
     * The same upsert with account data only; setApiCounts and setApiBind are not called here.
     */
    public static void dbAddUserInfo(Realm realm, ApiAccount apiAccount) {

        try {
            realm.beginTransaction();

            int userId = apiAccount.id;
            DBUserInfo dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", userId).findFirst();
            if (dbUserInfo == null) {
                dbUserInfo = new DBUserInfo(userId);
            }
            dbUserInfo.setApiAccount(apiAccount);
            realm.copyToRealmOrUpdate(dbUserInfo);

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }

    }

    /**
     * Each account becomes a new DBUser. One copyToRealmOrUpdate call on the whole list writes
     * them all, replacing any stored user with the same primary key.
     */
    public static void dbAddUsers(Realm realm, List<ApiAccount> apiAccounts) {

        try {
            realm.beginTransaction();

            RealmList<DBUser> dbUsers = new RealmList<>();
            for (ApiAccount apiAccount : apiAccounts) {
                dbUsers.add(new DBUser(apiAccount));
            }
            realm.copyToRealmOrUpdate(dbUsers);

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }

    }

    /**
     * Stores the posts first, then records their ids in the shared news list. With isClear true
     * the list is replaced; with false the ids are appended. For example, existing [a, b] plus [c]
     * gives [c] or [a, b, c].
     */
    public static void dbAddNewPosts(Realm realm, List<ApiPost> apiPosts, boolean isClear) {

        try {
            // dbAddPosts opens and commits its own transaction, so it must run before
            // beginTransaction here, because Realm rejects a nested begin. If it fails, it prints
            // the error and returns the ids built before the failure, and this method still
            // records them.
            RealmList<DBString> dbStrings = dbAddPosts(realm, apiPosts);

            realm.beginTransaction();

            DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
            if (dbStack == null) {
                dbStack = new DBStack();
            }

            if (isClear) {
                dbStack.realmGet$news().clear();
            }
            dbStack.realmGet$news().addAll(dbStrings);

            // Writing the stack back with copyToRealmOrUpdate also stores a newly built DBStack,
            // so the first call creates the shared record.
            realm.copyToRealmOrUpdate(dbStack);

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }

    }

    /**
     * The same two-step write as dbAddNewPosts, but into the hots list.
     */
    public static void dbAddHotPosts(Realm realm, List<ApiPost> apiPosts, boolean isClear) {

        try {
            RealmList<DBString> dbStrings = dbAddPosts(realm, apiPosts);

            realm.beginTransaction();

            DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
            if (dbStack == null) {
                dbStack = new DBStack();
            }

            if (isClear) {
                dbStack.realmGet$hots().clear();
            }
            dbStack.realmGet$hots().addAll(dbStrings);

            realm.copyToRealmOrUpdate(dbStack);

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }

    }

    /**
     * The same two-step write, into the logged-in account's postIds. The copyToRealmOrUpdate at
     * the end also stores the account if queryDBAccount built a new one.
     */
    public static void dbAddSelfPosts(Realm realm, List<ApiPost> apiPosts, boolean isClear) {

        try {
            RealmList<DBString> dbStrings = dbAddPosts(realm, apiPosts);

            realm.beginTransaction();

            DBAccount dbAccount = queryDBAccount(realm);

            if (isClear) {
                dbAccount.realmGet$postIds().clear();
            }
            dbAccount.realmGet$postIds().addAll(dbStrings);

            realm.copyToRealmOrUpdate(dbAccount);

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }

    }

    /**
     * Converts and upserts all given posts in one transaction and returns their ids, in input
     * order, as DBString values for the id lists. Empty input returns an empty list.
     */
    public static RealmList<DBString> dbAddPosts(Realm realm, List<ApiPost> apiPosts) {

        RealmList<DBString> dbStrings = new RealmList<>();

        try {
            realm.beginTransaction();

            RealmList<DBPost> dbPosts = new RealmList<>();
            for (ApiPost apiPost : apiPosts) {
                DBPost dbPost = new DBPost(apiPost);
                dbPosts.add(dbPost);
                // Ids are taken from the converted DBPost, not the ApiPost, so they are the same
                // postId values that the query methods look up.
                dbStrings.add(new DBString(dbPost.realmGet$postId()));
            }
            realm.copyToRealmOrUpdate(dbPosts);

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }

        return dbStrings;
    }

    /**
     * Feeds are held directly in the account's feeds list rather than referenced by id. isClear
     * true drops the current entries first; new entries go to the end in input order.
     */
    public static void dbAddFeeds(Realm realm, List<ApiFeed> apiFeeds, boolean isClear) {

        try {
            realm.beginTransaction();

            DBAccount dbAccount = queryDBAccount(realm);

            if (isClear) {
                dbAccount.realmGet$feeds().clear();
            }

            for (ApiFeed apiFeed : apiFeeds) {
                DBFeed dbFeed = new DBFeed(apiFeed);
                dbAccount.realmGet$feeds().add(dbFeed);
            }

            realm.copyToRealmOrUpdate(dbAccount);

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }

    }

    /**
     * Stores the comment, then updates the post's preview list and raises its comment count by one
     * per call. When the list held exactly two comments, the older one is dropped: for example,
     * [B, A] becomes [C, B].
     */
    public static void dbAddComments(Realm realm, ApiComment apiComment, String postId) {

        try {
            realm.beginTransaction();

            DBComment dbComment = new DBComment(apiComment);

            realm.copyToRealmOrUpdate(dbComment);

            DBPost dbPost = realm.where(DBPost.class).equalTo("postId", postId).findFirst();
            // Without a matching post only the comment record is kept; the preview list and count
            // stay untouched.
            if (dbPost != null) {

                // 新添加评论处理
                if (dbPost.realmGet$dbComments().size() == 2) {
                    // 当前是两条评论, 删除其中一条
                    dbPost.realmGet$dbComments().remove(1);
                }
                // The new comment goes to index 0 so the preview list stays newest first.
                dbPost.realmGet$dbComments().add(0, new DBComment(apiComment));

                // 评论数量处理
                dbPost.realmSet$commentCount(dbPost.realmGet$commentCount() + 1);

                realm.copyToRealmOrUpdate(dbPost);
            }

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }

    }

    /**
     * Marks the post as liked and raises likes by one on each call, for example 5 to 6. Nothing
     * happens when the post is not stored.
     */
    public static void dbAddLike(Realm realm, String postId) {

        try {
            realm.beginTransaction();

            DBPost dbPost = realm.where(DBPost.class).equalTo("postId", postId).findFirst();
            if (dbPost != null) {

                // 添加点赞处理
                dbPost.realmSet$liking(true);

                // 点赞数量处理
                dbPost.realmSet$likes(dbPost.realmGet$likes() + 1);

                realm.copyToRealmOrUpdate(dbPost);
            }

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }

    }

    /**
     * Moves the follow state of userId one step toward following, on both its DBUser and its
     * DBUserInfo. NO_FOLLOW becomes FOLLOWING and FOLLOWED becomes FOLLOW_EACH_OTHER; any other
     * state is left as it is.
     */
    public static void dbAddFollow(Realm realm, int userId) {

        try {
            realm.beginTransaction();

            DBAccount dbAccount = queryDBAccount(realm);
            // queryDBAccount never returns null, so this branch runs whenever the account lookup
            // itself succeeds.
            if (dbAccount != null) {

                // 查询对应用户是否存在
                DBUser dbUser = realm.where(DBUser.class).equalTo("userId", userId).findFirst();
                if (dbUser != null) {
                    // 关注状态更新
                    if (dbUser.realmGet$followState() == CommunityAppConstants.FollowState.NO_FOLLOW) {
                        dbUser.realmSet$followState(CommunityAppConstants.FollowState.FOLLOWING);
                    } else if (dbUser.realmGet$followState() == CommunityAppConstants.FollowState.FOLLOWED) {
                        dbUser.realmSet$followState(CommunityAppConstants.FollowState.FOLLOW_EACH_OTHER);
                    }

                    // 更新保存
                    realm.copyToRealmOrUpdate(dbUser);
                }

                // 查询对应用户信息是否存在
                DBUserInfo dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", userId).findFirst();
                // The follower count on the profile rises by one on each call, for example 10 to
                // 11, independent of the follow-state change below it.
                if (dbUserInfo != null) {
                    // 关注数量处理
                    dbUserInfo.realmSet$follower(dbUserInfo.realmGet$follower() + 1);

                    // 关注状态更新
                    if (dbUserInfo.realmGet$follow_state() == CommunityAppConstants.FollowState.NO_FOLLOW) {
                        dbUserInfo.realmSet$follow_state(CommunityAppConstants.FollowState.FOLLOWING);
                    } else if (dbUserInfo.realmGet$follow_state() == CommunityAppConstants.FollowState.FOLLOWED) {
                        dbUserInfo.realmSet$follow_state(CommunityAppConstants.FollowState.FOLLOW_EACH_OTHER);
                    }

                    // 更新保存
                    realm.copyToRealmOrUpdate(dbUserInfo);
                }

            }

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }

    }

    /**
     * True only when the post exists and the accessory was stored and linked to it. False when no
     * post has apiAccessory.postId or when any step failed.
     */
    public static boolean dbAddAccessory(Realm realm, ApiAccessory apiAccessory) {

        try {
            realm.beginTransaction();

            DBPost dbPost = realm.where(DBPost.class).equalTo("postId", apiAccessory.postId).findFirst();
            if (dbPost != null) {

                // 配件更新/保存
                DBAccessory dbAccessory = realm.copyToRealmOrUpdate(new DBAccessory(apiAccessory));

                // Links the managed copy returned by copyToRealmOrUpdate, so the post points at
                // the stored accessory record.
                dbPost.realmSet$dbAccessory(dbAccessory);

                realm.copyToRealmOrUpdate(dbPost);

                // Commits here because the early return skips the commit further down.
                realm.commitTransaction();

                return true;
            }

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Replaces the whole banner set: every stored banner is deleted, then each given banner is
     * inserted, in one transaction that commits both steps together. An empty list leaves no
     * banners.
     */
    public static void dbAddBanners(Realm realm, List<ApiBanner> apiBanners) {

        try {
            realm.beginTransaction();

            RealmResults<DBBanner> results = realm.where(DBBanner.class).findAll();
            for (DBBanner dbBanner : results) {
                dbBanner.deleteFromRealm();
            }

            for (ApiBanner apiBanner : apiBanners) {
                realm.copyToRealmOrUpdate(new DBBanner(apiBanner));
            }

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }
    }

    /**
     * Records a visit in the same list that dbQueryExistPostForVisit checks: the shared DBStack's
     * list for guests, or the account's list for a logged-in user. Entries are appended without a
     * duplicate check.
     */
    public static void dbAddPostForVisit(Realm realm, String postId) {

        try {
            realm.beginTransaction();

            if (Community.getInstance().getCommunityDependency().isLoginUserNull()) {
                DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
                if (dbStack == null) {
                    dbStack = new DBStack();
                }
                dbStack.realmGet$postIdsForVisit().add(new DBString(postId));
            } else {
                DBAccount dbAccount = queryDBAccount(realm);
                dbAccount.realmGet$postIdsForVisit().add(new DBString(postId));
            }

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }
    }

    /**
     * Notifications are built, and their ids collected as decimal strings, before the transaction
     * starts. For example, id 42 is stored as "42" for dbQueryNotifications to parse back. Unlike
     * the query, this method does not check for a login user.
     */
    public static void dbAddNotifications(Realm realm, List<ApiAction> apiActions, boolean isClear) {

        try {
            RealmList<DBNotification> dbNotifications = new RealmList<>();
            RealmList<DBString> dbStrings = new RealmList<>();

            realm.beginTransaction();

            for (ApiAction apiAction : apiActions) {
                DBNotification dbNotification = new DBNotification(apiAction);
                dbStrings.add(new DBString(String.valueOf(dbNotification.realmGet$id())));
                dbNotifications.add(dbNotification);
            }
            realm.copyToRealmOrUpdate(dbNotifications);

            DBAccount dbAccount = queryDBAccount(realm);
            if (dbAccount != null) {
                // isClear true replaces the id list; false appends the new ids after the current
                // ones.
                if (isClear)
                    dbAccount.realmGet$notificationsIds().clear();
                dbAccount.realmGet$notificationsIds().addAll(dbStrings);
                realm.copyToRealmOrUpdate(dbAccount);
            }

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }

    }

    /**
     * Stores the given post count on the logged-in account; guests write nothing.
     */
    public static void dbAddMyPostCount(Realm realm, long postCount) {

        try {
            realm.beginTransaction();

            if (!Community.getInstance().getCommunityDependency().isLoginUserNull()) {
                DBAccount dbAccount = queryDBAccount(realm);
                dbAccount.realmSet$postCount(postCount);
                realm.copyToRealmOrUpdate(dbAccount);
            }

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }

    }

    /**
     * Keeps a most-recent-first tag history of at most ten entries. A known tag moves to the
     * front: [x, y, z] with y gives [y, x, z]. A new tag arriving when ten are stored first drops
     * the last, oldest entry, so the size stays ten.
     */
    public static void dbAddSearchTagHistory(Realm realm, String tagName) {

        try {
            realm.beginTransaction();

            DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
            if (dbStack == null) {
                dbStack = new DBStack();
            }

            boolean isContain = false;
            for (DBString dbString : dbStack.realmGet$history()) {
                if (tagName.equals(dbString.realmGet$value())) {
                    isContain = true;
                    // The break right after remove stops the for-each, so it does not go on over
                    // the list it just changed.
                    dbStack.realmGet$history().remove(dbString);
                    break;
                }
            }

            if (isContain) {
                dbStack.realmGet$history().add(0, new DBString(tagName));
            } else {
                if (dbStack.realmGet$history().size() >= 10) {
                    dbStack.realmGet$history().remove(dbStack.realmGet$history().size() - 1);
                }
                dbStack.realmGet$history().add(0, new DBString(tagName));
            }

            realm.copyToRealmOrUpdate(dbStack);

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }
    }

    /*--------------------------update-------------------------*/

    public static void dbUpdateUserAvatar(Realm realm, String avatarUrl) {

        try {
            realm.beginTransaction();

            // Writes the avatar to both records of the login user, DBUserInfo and DBUser, skipping
            // either one that is missing. Managed objects changed inside the transaction are saved
            // on commit, so no copyToRealmOrUpdate is needed.
            DBUserInfo dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", Community.getInstance().getCommunityDependency().getLoginUserId()).findFirst();
            if (dbUserInfo != null) {
                dbUserInfo.realmSet$avatarUrl(avatarUrl);
            }

            DBUser dbUser = realm.where(DBUser.class).equalTo("userId", Community.getInstance().getCommunityDependency().getLoginUserId()).findFirst();
            if (dbUser != null) {
                dbUser.realmSet$avatarUrl(avatarUrl);
            }

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }

    }

    /**
     * The same two-record update; the nickname goes to nickName on the profile and to userName on
     * DBUser.
     */
    public static void dbUpdateUserNickName(Realm realm, String nickName) {

        try {
            realm.beginTransaction();

            DBUserInfo dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", Community.getInstance().getCommunityDependency().getLoginUserId()).findFirst();
            if (dbUserInfo != null) {
                dbUserInfo.realmSet$nickName(nickName);
            }

            DBUser dbUser = realm.where(DBUser.class).equalTo("userId", Community.getInstance().getCommunityDependency().getLoginUserId()).findFirst();
            if (dbUser != null) {
                dbUser.realmSet$userName(nickName);
            }

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }

    }

    /**
     * Only the profile record gets the description; DBUser is not touched.
     */
    public static void dbUpdateUserDescription(Realm realm, String description) {

        try {
            realm.beginTransaction();

            DBUserInfo dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", Community.getInstance().getCommunityDependency().getLoginUserId()).findFirst();
            if (dbUserInfo != null) {
                dbUserInfo.realmSet$description(description);
            }

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }

    }

    /**
     * Stores the given int on the login user's profile as is, with no range check.
     */
    public static void dbUpdateUserSex(Realm realm, int sex) {

        try {
            realm.beginTransaction();

            DBUserInfo dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", Community.getInstance().getCommunityDependency().getLoginUserId()).findFirst();
            if (dbUserInfo != null) {
                dbUserInfo.realmSet$sex(sex);
            }

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }
    }

    /**
     * Sets the post's public flag; when no post has that id, nothing changes.
     */
    public static void dbSetPublic(Realm realm, String postId, boolean isPublic) {

        try {
            realm.beginTransaction();

            DBPost dbPost = realm.where(DBPost.class).equalTo("postId", postId).findFirst();
            if (dbPost != null) {
                dbPost.realmSet$isPublic(isPublic);

                realm.copyToRealmOrUpdate(dbPost);
            }

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }

    }

    /*--------------------------delete-------------------------*/

    public static void dbDeleteSelfPost(Realm realm, String postId) {

        try {
            realm.beginTransaction();

            // Takes the post out of the account's postIds, lowers the profile post count only when
            // the id was in that list (for example 8 to 7), and deletes the post record itself.
            // Nothing changes unless the login user's profile exists, because queryDBAccount
            // always returns an account.
            DBAccount dbAccount = queryDBAccount(realm);
            DBUserInfo dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", Community.getInstance().getCommunityDependency().getLoginUserId()).findFirst();

            if (dbAccount != null && dbUserInfo != null) {
                DBString dbString = new DBString(postId);
                if (dbAccount.realmGet$postIds().contains(dbString)) {
                    dbAccount.realmGet$postIds().remove(dbString);

                    // 主页贴图数量处理
                    dbUserInfo.realmSet$postCount(dbUserInfo.realmGet$postCount() - 1);
                }

                DBPost dbPost = realm.where(DBPost.class).equalTo("postId", postId).findFirst();
                if (dbPost != null) {
                    dbPost.deleteFromRealm();
                }

                // Writing the account back also stores it if queryDBAccount built a new one.
                realm.copyToRealmOrUpdate(dbAccount);
            }

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }

    }

    /**
     * Deletes the comment record by id and lowers the post's comment count, which never goes below
     * zero: 3 becomes 2, and 0 stays 0. The two steps are independent, so a missing comment still
     * lowers the count.
     */
    public static void dbDeleteComment(Realm realm, int commendId, String postId) {

        try {
            realm.beginTransaction();

            DBComment dbComment = realm.where(DBComment.class).equalTo("commentId", commendId).findFirst();
            if (dbComment != null) {
                dbComment.deleteFromRealm();
            }

            DBPost dbPost = realm.where(DBPost.class).equalTo("postId", postId).findFirst();
            if (dbPost != null) {
                // 评论数量处理
                if (dbPost.realmGet$commentCount() > 0) {
                    dbPost.realmSet$commentCount(dbPost.realmGet$commentCount() - 1);
                }

                realm.copyToRealmOrUpdate(dbPost);
            }

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }

    }

    /**
     * The reverse of dbAddLike: it clears the liked flag and lowers likes by one on each call, for
     * example 6 to 5.
     */
    public static void dbDeleteLike(Realm realm, String postId) {

        try {
            realm.beginTransaction();

            DBPost dbPost = realm.where(DBPost.class).equalTo("postId", postId).findFirst();
            if (dbPost != null) {

                // 移除点赞处理
                dbPost.realmSet$liking(false);

                // 点赞数量处理
                dbPost.realmSet$likes(dbPost.realmGet$likes() - 1);

                realm.copyToRealmOrUpdate(dbPost);
            }

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }

    }

    /**
     * The reverse of dbAddFollow. FOLLOW_EACH_OTHER drops to FOLLOWED and FOLLOWING drops to
     * NO_FOLLOW on both records, while other states stay. The follower count falls by one on each
     * call.
     */
    public static void dbDeleteFollow(Realm realm, int userId) {

        try {
            realm.beginTransaction();

            DBAccount dbAccount = queryDBAccount(realm);
            if (dbAccount != null) {

                // 查询对应用户是否存在
                DBUser dbUser = realm.where(DBUser.class).equalTo("userId", userId).findFirst();
                if (dbUser != null) {
                    // 关注状态更新
                    if (dbUser.realmGet$followState() == CommunityAppConstants.FollowState.FOLLOW_EACH_OTHER) {
                        dbUser.realmSet$followState(CommunityAppConstants.FollowState.FOLLOWED);
                    } else if (dbUser.realmGet$followState() == CommunityAppConstants.FollowState.FOLLOWING) {
                        dbUser.realmSet$followState(CommunityAppConstants.FollowState.NO_FOLLOW);
                    }

                    // 更新保存
                    realm.copyToRealmOrUpdate(dbUser);
                }

                // 查询对应用户信息是否存在
                DBUserInfo dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", userId).findFirst();
                if (dbUserInfo != null) {
                    // 关注数量处理
                    dbUserInfo.realmSet$follower(dbUserInfo.realmGet$follower() - 1);

                    // 关注状态更新
                    if (dbUserInfo.realmGet$follow_state() == CommunityAppConstants.FollowState.FOLLOW_EACH_OTHER) {
                        dbUserInfo.realmSet$follow_state(CommunityAppConstants.FollowState.FOLLOWED);
                    } else if (dbUserInfo.realmGet$follow_state() == CommunityAppConstants.FollowState.FOLLOWING) {
                        dbUserInfo.realmSet$follow_state(CommunityAppConstants.FollowState.NO_FOLLOW);
                    }

                    // 更新保存
                    realm.copyToRealmOrUpdate(dbUserInfo);
                }

            }

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }

    }

    /**
     * Removes a visit entry from the list that dbAddPostForVisit writes, chosen by whether a user
     * is logged in. remove(Object) drops only the first entry equal to the new DBString.
     */
    public static void dbDeletePostForVisit(Realm realm, String postId) {

        try {
            realm.beginTransaction();

            if (Community.getInstance().getCommunityDependency().isLoginUserNull()) {
                DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
                if (dbStack == null) {
                    dbStack = new DBStack();
                }
                dbStack.realmGet$postIdsForVisit().remove(new DBString(postId));
            } else {
                DBAccount dbAccount = queryDBAccount(realm);
                dbAccount.realmGet$postIdsForVisit().remove(new DBString(postId));
            }

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }
    }

    /**
     * Removes the first history entry whose value equals tagName; the other entries keep their
     * order. With a non-empty history, a null tagName throws on equals and the transaction is
     * cancelled.
     */
    public static void dbDeleteSearchTagHistory(Realm realm, String tagName) {

        try {
            realm.beginTransaction();

            DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
            if (dbStack == null) {
                dbStack = new DBStack();
            }

            for (DBString dbString : dbStack.realmGet$history()) {
                if (tagName.equals(dbString.realmGet$value())) {
                    dbStack.realmGet$history().remove(dbString);
                    break;
                }
            }
            realm.copyToRealmOrUpdate(dbStack);

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }
    }

    /**
     * Empties the search history but keeps the shared DBStack record itself.
     */
    public static void dbDeleteAllSearchTagHistory(Realm realm) {

        try {
            realm.beginTransaction();

            DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
            if (dbStack == null) {
                dbStack = new DBStack();
            }
            dbStack.realmGet$history().clear();
            realm.copyToRealmOrUpdate(dbStack);

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }
    }

    /*--------------------------inner-------------------------*/

    private static DBAccount queryDBAccount(Realm realm) {

        // Finds the account record for the login user. When there is none, a new unmanaged
        // DBAccount for that id is returned, so callers never see null. That new object becomes a
        // stored record only when a caller passes it to copyToRealmOrUpdate. This helper opens no
        // transaction of its own.
        DBAccount dbAccount = realm.where(DBAccount.class).equalTo("userId", Community.getInstance().getCommunityDependency().getLoginUserId()).findFirst();
        if (dbAccount == null) {
            return new DBAccount(Community.getInstance().getCommunityDependency().getLoginUserId());
        }

        return dbAccount;
    }

}
