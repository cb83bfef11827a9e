/*
 * Checks DBCommunityHelper's static read and write calls against a real Realm opened with the
 * community schema module. Each test passes the same Realm into the add, query and delete calls
 * and reads the results through the realmGet$ accessors. The helpers at the end build the Api
 * objects from JSON text, so stored data goes through the same parsing as server replies. The
 * tests cover hot posts and follows shared between a user and that user's posts, a search history
 * capped at ten newest entries without repeats, and deleting one's own post together with the
 * feeds that target it.
 */
package com.melsatra.insta360.community.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.model.dbstruct.CommunityRealmLibraryModule;
import com.melsatra.insta360.community.model.dbstruct.DBFeed;
import com.melsatra.insta360.community.model.dbstruct.DBPost;
import com.melsatra.insta360.community.model.dbstruct.DBString;
import com.melsatra.insta360.community.model.network.result.struct.ApiAccount;
import com.melsatra.insta360.community.model.network.result.struct.ApiCounts;
import com.melsatra.insta360.community.model.network.result.struct.ApiFeed;
import com.melsatra.insta360.community.model.network.result.struct.ApiPost;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBCommunityHelperTest {

    private Realm mRealm;

    @Before
    public void setUp() {
        // Realm needs a Context before getInstance; deleteRealmIfMigrationNeeded drops an outdated
        // file instead of failing on a schema change.
        Realm.init(RuntimeEnvironment.getApplication());
        mRealm = Realm.getInstance(new RealmConfiguration.Builder()
                .name("community.realm")
                .modules(new CommunityRealmLibraryModule())
                .deleteRealmIfMigrationNeeded()
                .build());
    }

    @Test
    public void postsUsersAndFollowsAreStoredAndRead() {
        DBCommunityHelper.dbAddHotPosts(mRealm, Arrays.asList(post("p1", 7), post("p2", 8)), true);
        // The false flag keeps p1 and p2 and appends p3, as the size of 3 and p3 at index 2 show.
        DBCommunityHelper.dbAddHotPosts(mRealm, Collections.singletonList(post("p3", 7)), false);
        RealmList<DBPost> hots = DBCommunityHelper.dbQueryHotPosts(mRealm);
        assertEquals(3, hots.size());
        assertEquals("p3", hots.get(2).realmGet$postId());
        assertEquals("p1", DBCommunityHelper.dbQueryPost(mRealm, "p1").realmGet$title());

        // counts() starts the follower count at 0, so after one follow both the user's followState
        // and follower read 1.
        DBCommunityHelper.dbAddUserInfo(mRealm, account(7), counts(), null);
        DBCommunityHelper.dbAddFollow(mRealm, 7);
        assertEquals(1, DBCommunityHelper.dbQueryUser(mRealm, 7).realmGet$followState());
        assertEquals(1, DBCommunityHelper.dbQueryUserInfo(mRealm, 7).realmGet$follower());
        // The post's author is the same stored user, so the post shows the follow too.
        assertEquals(1, DBCommunityHelper.dbQueryPost(mRealm, "p3").realmGet$dbUser().realmGet$followState());

        // Deleting the follow puts both values back to 0.
        DBCommunityHelper.dbDeleteFollow(mRealm, 7);
        assertEquals(0, DBCommunityHelper.dbQueryUser(mRealm, 7).realmGet$followState());
        assertEquals(0, DBCommunityHelper.dbQueryUserInfo(mRealm, 7).realmGet$follower());
    }

    @Test
    public void searchHistoryKeepsTheNewestTenWithoutRepeats() {
        // Eleven tags overflow the cap of ten, so tag1 is dropped and tag11, the newest, comes
        // first.
        for (int i = 1; i <= 11; i++) {
            DBCommunityHelper.dbAddSearchTagHistory(mRealm, "tag" + i);
        }
        // Adding tag5 again moves it to the front instead of adding a copy, so the size stays 10
        // and tag2 stays last at index 9.
        DBCommunityHelper.dbAddSearchTagHistory(mRealm, "tag5");
        RealmList<DBString> history = DBCommunityHelper.dbQuerySearchTagHistory(mRealm);
        assertEquals(10, history.size());
        assertEquals("tag5", history.get(0).realmGet$value());
        assertEquals("tag11", history.get(1).realmGet$value());
        assertEquals("tag2", history.get(9).realmGet$value());

        DBCommunityHelper.dbDeleteSearchTagHistory(mRealm, "tag11");
        // Removing tag11 moves tag10 up to index 1, just behind tag5.
        assertEquals("tag10", DBCommunityHelper.dbQuerySearchTagHistory(mRealm).get(1).realmGet$value());
        DBCommunityHelper.dbDeleteAllSearchTagHistory(mRealm);
        assertTrue(DBCommunityHelper.dbQuerySearchTagHistory(mRealm).isEmpty());
    }

    @Test
    public void deletingOwnPostRemovesItAndTheFeedThatPointsToIt() {
        // The posts use the signed-in user's id as their author, so the helper handles them as
        // self posts.
        int me = Community.getInstance().getCommunityDependency().getLoginUserId();
        DBCommunityHelper.dbAddUserInfo(mRealm, account(me), counts(), null);
        DBCommunityHelper.dbAddSelfPosts(mRealm, Arrays.asList(post("mine", me), post("other", me)), true);
        // f1 targets the post "mine" and f2 targets "other", so only f1 should go with the deleted
        // post.
        DBCommunityHelper.dbAddFeeds(mRealm, Arrays.asList(feed("f1", "mine", me), feed("f2", "other", me)), true);

        DBCommunityHelper.dbDeleteSelfPost(mRealm, "mine");

        assertNull(DBCommunityHelper.dbQueryPost(mRealm, "mine"));
        assertEquals(1, DBCommunityHelper.dbQuerySelfPosts(mRealm).size());
        RealmList<DBFeed> feeds = DBCommunityHelper.dbQueryFeeds(mRealm);
        assertEquals(1, feeds.size());
        assertEquals("f2", feeds.get(0).realmGet$feedId());
    }

    private static ApiAccount account(int id) {
        return ApiAccount.getApiAccount(JSON.parseObject(accountJson(id)));
    }

    private static ApiCounts counts() {
        return ApiCounts.getApiCounts(JSON.parseObject("{\"follower\":0,\"post\":2}"));
    }

    private static ApiPost post(String id, int authorId) {
        return ApiPost.getApiPost(JSON.parseObject(postJson(id, authorId)));
    }

    private static ApiFeed feed(String key, String postId, int authorId) {
        // A feed combines an action, its key, the target post and the acting account, each built
        // from the same JSON as the other helpers.
        return ApiFeed.getApiFeed(JSON.parseObject("{\"action\":\"publish_post\",\"key\":\"" + key
                + "\",\"target\":" + postJson(postId, authorId) + ",\"subject\":" + accountJson(authorId) + "}"));
    }

    private static String accountJson(int id) {
        return "{\"id\":" + id + ",\"username\":\"user" + id + "@example.invalid\",\"nickname\":\"user" + id + "\"}";
    }

    private static String postJson(String id, int authorId) {
        return "{\"id\":\"" + id + "\",\"title\":\"" + id + "\",\"account\":" + accountJson(authorId) + "}";
    }
}
