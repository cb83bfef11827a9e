/*
 * Runs the community requests on one background thread and reports their results as EventBus
 * events. Each public method packs its arguments into a Bundle and queues a Message.
 * CommunityHandler then calls a matching private method, which reads the Realm cache, calls the
 * server through RxNetworkHelper, or both. The private method posts events tagged with the
 * caller's eventId: often a CACHE event first and a NETWORK event later, followed by Realm writes
 * and per-post update events. Network callbacks are observed through this object as an Executor,
 * so they come back to the same thread that owns the Realm instance. The thread must be started
 * before any request is queued, because the handler only exists once the looper is prepared.
 */
package com.melsatra.insta360.community.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.analytics.ProfilePageEditUmengAnalytics;
import com.melsatra.insta360.community.event.CommunityCommentBeanEvent;
import com.melsatra.insta360.community.event.CommunityCommentDeleteEvent;
import com.melsatra.insta360.community.event.CommunityCommentsBeanEvent;
import com.melsatra.insta360.community.event.CommunityContentPublishedEvent;
import com.melsatra.insta360.community.event.CommunityEvent;
import com.melsatra.insta360.community.event.CommunityGetBannersBeanEvent;
import com.melsatra.insta360.community.event.CommunityGetFeedRecommendUsersEvent;
import com.melsatra.insta360.community.event.CommunityGetFollowBeanEvent;
import com.melsatra.insta360.community.event.CommunityGetFollowPostsBeanEvent;
import com.melsatra.insta360.community.event.CommunityGetHotPostsBeanEvent;
import com.melsatra.insta360.community.event.CommunityGetNewPostsBeanEvent;
import com.melsatra.insta360.community.event.CommunityGetSearchHistoryEvent;
import com.melsatra.insta360.community.event.CommunityGetSearchTagInfoEvent;
import com.melsatra.insta360.community.event.CommunityGetTagPopularPostsEvent;
import com.melsatra.insta360.community.event.CommunityGetTagRecentPostsEvent;
import com.melsatra.insta360.community.event.CommunityGetUserEvent;
import com.melsatra.insta360.community.event.CommunityGetUserHomeAllBeanEvent;
import com.melsatra.insta360.community.event.CommunityGetUserHomePostsBeanEvent;
import com.melsatra.insta360.community.event.CommunityGetUserInfoEvent;
import com.melsatra.insta360.community.event.CommunityGetUserLikePostsBeanEvent;
import com.melsatra.insta360.community.event.CommunityGetUserNoticeListBeanEvent;
import com.melsatra.insta360.community.event.CommunityGetUserTotalBonusPointsEvent;
import com.melsatra.insta360.community.event.CommunityPostBeanEvent;
import com.melsatra.insta360.community.event.CommunityPostDeleteEvent;
import com.melsatra.insta360.community.event.CommunityPostUpdateEvent;
import com.melsatra.insta360.community.event.CommunityRecoverCountEvent;
import com.melsatra.insta360.community.event.CommunityRecoveryEvent;
import com.melsatra.insta360.community.event.CommunitySearchHistoryUpdateEvent;
import com.melsatra.insta360.community.event.CommunitySearchRecommendTagsEvent;
import com.melsatra.insta360.community.event.CommunitySearchRecommendUsersEvent;
import com.melsatra.insta360.community.event.CommunitySearchTagsEvent;
import com.melsatra.insta360.community.event.CommunitySearchUsersEvent;
import com.melsatra.insta360.community.event.CommunitySetPrivacyEvent;
import com.melsatra.insta360.community.event.CommunityUnReadActionEvent;
import com.melsatra.insta360.community.event.CommunityUserUpdateEvent;
import com.melsatra.insta360.community.model.DBCommunityHelper;
import com.melsatra.insta360.community.model.dbstruct.CommunityRealmLibraryModule;
import com.melsatra.insta360.community.model.dbstruct.DBBanner;
import com.melsatra.insta360.community.model.dbstruct.DBFeed;
import com.melsatra.insta360.community.model.dbstruct.DBNotification;
import com.melsatra.insta360.community.model.dbstruct.DBPost;
import com.melsatra.insta360.community.model.dbstruct.DBString;
import com.melsatra.insta360.community.model.dbstruct.DBUser;
import com.melsatra.insta360.community.model.dbstruct.DBUserInfo;
import com.melsatra.insta360.community.model.network.api.CommunityApi;
import com.melsatra.insta360.community.model.network.result.AccessoryResultData;
import com.melsatra.insta360.community.model.network.result.BannerResultData;
import com.melsatra.insta360.community.model.network.result.CheckRecoverCountResultData;
import com.melsatra.insta360.community.model.network.result.CreateCommentResultData;
import com.melsatra.insta360.community.model.network.result.DeleteCommentResultData;
import com.melsatra.insta360.community.model.network.result.DeleteShareResultData;
import com.melsatra.insta360.community.model.network.result.DoFollowOfficialResultData;
import com.melsatra.insta360.community.model.network.result.DoFollowResultData;
import com.melsatra.insta360.community.model.network.result.DoLikeResultData;
import com.melsatra.insta360.community.model.network.result.EntryTagResultData;
import com.melsatra.insta360.community.model.network.result.FeedResultData;
import com.melsatra.insta360.community.model.network.result.GetAvatarUploadInfoResultData;
import com.melsatra.insta360.community.model.network.result.GetCommentsResultData;
import com.melsatra.insta360.community.model.network.result.GetMyFollowerResultData;
import com.melsatra.insta360.community.model.network.result.GetMyFollowsResultData;
import com.melsatra.insta360.community.model.network.result.GetPostInfoResultData;
import com.melsatra.insta360.community.model.network.result.GetProfileResultData;
import com.melsatra.insta360.community.model.network.result.GetRecommendUsersResultData;
import com.melsatra.insta360.community.model.network.result.GetSearchRecommendTagsResultData;
import com.melsatra.insta360.community.model.network.result.GetSearchRecommendUsersResultData;
import com.melsatra.insta360.community.model.network.result.GetSearchTagInfoResultData;
import com.melsatra.insta360.community.model.network.result.GetSearchTagsResultData;
import com.melsatra.insta360.community.model.network.result.GetSearchUsersResultData;
import com.melsatra.insta360.community.model.network.result.GetTagPopularPostsResultData;
import com.melsatra.insta360.community.model.network.result.GetTagRecentPostsResultData;
import com.melsatra.insta360.community.model.network.result.GetUnreadCountResultData;
import com.melsatra.insta360.community.model.network.result.GetUserBonusPointsResultData;
import com.melsatra.insta360.community.model.network.result.GetUserFollowerResultData;
import com.melsatra.insta360.community.model.network.result.GetUserFollowsResultData;
import com.melsatra.insta360.community.model.network.result.GetUserPopularShareResultData;
import com.melsatra.insta360.community.model.network.result.ListMyShareResultData;
import com.melsatra.insta360.community.model.network.result.ListMyUnlistShareResultData;
import com.melsatra.insta360.community.model.network.result.ListUserLikeShareResultData;
import com.melsatra.insta360.community.model.network.result.ListUserNoticeResultData;
import com.melsatra.insta360.community.model.network.result.ListUserShareResultData;
import com.melsatra.insta360.community.model.network.result.PopularResultData;
import com.melsatra.insta360.community.model.network.result.RecentResultData;
import com.melsatra.insta360.community.model.network.result.RecordClickResultData;
import com.melsatra.insta360.community.model.network.result.RecordShareOutResultData;
import com.melsatra.insta360.community.model.network.result.RecordStayTimeResultData;
import com.melsatra.insta360.community.model.network.result.RecoverResultData;
import com.melsatra.insta360.community.model.network.result.ReportResultData;
import com.melsatra.insta360.community.model.network.result.SetProfileResultData;
import com.melsatra.insta360.community.model.network.result.SetPublicResultData;
import com.melsatra.insta360.community.model.network.result.SetReadResultData;
import com.melsatra.insta360.community.model.network.result.UndoFollowResultData;
import com.melsatra.insta360.community.model.network.result.UndoLikeResultData;
import com.melsatra.insta360.community.model.network.result.struct.ApiAccessory;
import com.melsatra.insta360.community.model.network.result.struct.ApiAccount;
import com.melsatra.insta360.community.model.network.result.struct.ApiFeed;
import com.melsatra.insta360.community.model.network.result.struct.ApiPost;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.model.struct.User;
import com.melsatra.insta360.community.ui.community.bean.BannersBean;
import com.melsatra.insta360.community.ui.community.bean.CommentBean;
import com.melsatra.insta360.community.ui.community.bean.CommentsBean;
import com.melsatra.insta360.community.ui.community.bean.ContentPublishedsBean;
import com.melsatra.insta360.community.ui.community.bean.FollowBean;
import com.melsatra.insta360.community.ui.community.bean.FollowPostsBean;
import com.melsatra.insta360.community.ui.community.bean.HotPostsBean;
import com.melsatra.insta360.community.ui.community.bean.NewPostsBean;
import com.melsatra.insta360.community.ui.community.bean.NotificationsBean;
import com.melsatra.insta360.community.ui.community.bean.PostBean;
import com.melsatra.insta360.community.ui.community.bean.RecommendTagsBean;
import com.melsatra.insta360.community.ui.community.bean.RecommendUsersBean;
import com.melsatra.insta360.community.ui.community.bean.TagInfoBean;
import com.melsatra.insta360.community.ui.community.bean.TagPopularPostsBean;
import com.melsatra.insta360.community.ui.community.bean.TagRecentPostsBean;
import com.melsatra.insta360.community.ui.community.bean.TagsBean;
import com.melsatra.insta360.community.ui.community.bean.UserHomeAllBean;
import com.melsatra.insta360.community.ui.community.bean.UserHomeInfoBean;
import com.melsatra.insta360.community.ui.community.bean.UserHomePostsBean;
import com.melsatra.insta360.community.ui.community.bean.UserLikePostsBean;
import com.melsatra.insta360.community.ui.community.bean.UsersBean;
import com.melsatra.insta360.community.ui.user.BackgroundTaskController;
import com.melsatra.insta360.community.util.CommunityAppConstants;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.event.UploadSimpleResultEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.manager.UploadManager;
import com.melsatra.insta360.frameworks.model.manager.params.UploadParams;
import com.melsatra.insta360.frameworks.model.network.InstaApiError;
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber;
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.schedulers.Schedulers;

/**
 * Extends HandlerThread so that every queued request runs one at a time on a single looper.
 * Implements Executor so that Schedulers.from(this) can move Rx callbacks back onto that same
 * looper. Because of this, a handler method and the network callbacks it later receives never run
 * at the same time.
 */
public class CommunityController extends HandlerThread implements Executor {
    private static final Logger sLogger = Logger.getLogger(CommunityController.class);

    /**
     * Bundle keys shared by each public request method and its private handler. A value must be
     * read back with the same key and type it was stored with; for example, KEY_FEED_TIME is
     * stored with putLong and read with getLong. A key that is absent reads back as 0, false or
     * null.
     */
    private static final String KEY_EVENT_ID = "event_id";
    private static final String KEY_POST_ID = "post_id";
    private static final String KEY_USE_CACHE = "use_cache";
    private static final String KEY_USE_NET = "use_net";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_PAGE = "page";
    private static final String KEY_LIMIT = "limit";
    private static final String KEY_NICK_NAME = "nick_name";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_COMMENT_CONTENT = "comment_content";
    private static final String KEY_PARENT_ID = "parent_id";
    private static final String KEY_COMMENT_ID = "comment_id";
    private static final String KEY_QUEUE = "queue";
    private static final String KEY_QUEUE_INDEX = "queue_index";
    /**
     * Holds a long paging cursor. getFollowPostsBean reads it as a feed time, and
     * getUserNoticeList reads it as a last-notice time, where -1 marks the first page.
     */
    private static final String KEY_FEED_TIME = "feed_time";
    private static final String KEY_REPORT_TYPE = "report_type";
    private static final String KEY_TARGET_ID = "target_id";
    private static final String KEY_REPORT_CONTENT = "report_content";
    /**
     * Read only by setPublic, which passes it to the server and then writes the same value into
     * each cached post.
     */
    private static final String KEY_IS_PUBLIC = "is_public";
    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_SERIAL = "serial";
    private static final String KEY_SIZE = "size";
    private static final String KEY_VALUE = "value";
    /**
     * Tells addPostVisit which server record to send: a click record when true, or a one-time
     * stay-time record per post when false.
     */
    private static final String KEY_FROM_CLICK = "key_from_click";
    private static final String KEY_ENTRY = "entry";
    private static final String KEY_ENTRY_TYPE = "entry_type";
    /**
     * Stored with putSerializable, so whatever is put under this key must be a Serializable
     * ApiAccount. addUserInfo casts it back to that type.
     */
    private static final String KEY_API_ACCOUNT = "api_account";
    private static final String KEY_TOKEN = "token";

    /**
     * Opened lazily by getRealmInstance. Every caller runs either inside handleMessage or inside
     * an Rx callback that execute posted to the handler, so this single instance is used only on
     * the controller thread that opened it.
     */
    private Realm mRealm;

    /**
     * Message.what codes that CommunityHandler switches on. Each value must be distinct, because a
     * repeated value would become a duplicate case label in handleMessage and the class would not
     * compile.
     */
    private static final int COMMUNITY_REQUEST_GET_SELF_HOME_ALL_BEAN = 1;
    private static final int COMMUNITY_REQUEST_GET_SELF_HOME_POSTS_BEAN = 2;
    private static final int COMMUNITY_REQUEST_GET_CUSTOM_HOME_ALL_BEAN = 3;
    private static final int COMMUNITY_REQUEST_GET_CUSTOM_HOME_POSTS_BEAN = 4;
    private static final int COMMUNITY_REQUEST_GET_FOLLOWERS = 5;
    private static final int COMMUNITY_REQUEST_GET_FOLLOWINGS = 6;
    private static final int COMMUNITY_REQUEST_UPLOAD_AVATAR = 7;
    private static final int COMMUNITY_REQUEST_SET_NICKNAME = 8;
    private static final int COMMUNITY_REQUEST_SET_DESCRIPTION = 9;
    private static final int COMMUNITY_REQUEST_SET_GENDER = 10;
    private static final int COMMUNITY_REQUEST_GET_COMMENT = 11;
    private static final int COMMUNITY_REQUEST_CREATE_COMMENT = 12;
    private static final int COMMUNITY_REQUEST_DELETE_COMMENT = 13;
    private static final int COMMUNITY_REQUEST_GET_USER_LIKE_POSTS_BEAN = 14;
    private static final int COMMUNITY_REQUEST_GET_NEW_POSTS_BEAN = 15;
    private static final int COMMUNITY_REQUEST_GET_HOT_POSTS_BEAN = 16;
    private static final int COMMUNITY_REQUEST_GET_FOLLOW_POSTS_BEAN = 17;
    private static final int COMMUNITY_REQUEST_DELETE_POST = 19;
    private static final int COMMUNITY_REQUEST_GET_HOME_USER_BEAN = 20;
    private static final int COMMUNITY_REQUEST_DO_LIKE = 21;
    private static final int COMMUNITY_REQUEST_UN_LIKE = 22;
    private static final int COMMUNITY_REQUEST_DO_FOLLOW = 23;
    private static final int COMMUNITY_REQUEST_UN_FOLLOW = 24;
    private static final int COMMUNITY_REQUEST_REPORT = 25;
    private static final int COMMUNITY_REQUEST_SET_PUBLIC = 26;
    private static final int COMMUNITY_REQUEST_GET_BANNER = 27;
    private static final int COMMUNITY_REQUEST_GET_POST_BEAN = 28;
    private static final int COMMUNITY_REQUEST_ADD_POST_VISIT = 29;
    private static final int COMMUNITY_REQUEST_GET_UNREAD_ACTION_COUNT = 31;
    private static final int COMMUNITY_REQUEST_GET_LIST_USER_NOTICE = 32;
    private static final int COMMUNITY_REQUEST_GET_CONTENT_PUBLISHED = 33;
    private static final int COMMUNITY_REQUEST_GET_RECOVER_COUNT = 34;
    private static final int COMMUNITY_REQUEST_RECOVER = 35;
    private static final int COMMUNITY_REQUEST_ADD_SHARE_OUT_RECORD = 36;
    private static final int COMMUNITY_REQUEST_GET_USER_BEAN = 37;
    private static final int COMMUNITY_REQUEST_DO_FOLLOW_OFFICIAL = 38;
    private static final int COMMUNITY_REQUEST_GET_SEARCH_RECOMMEND_TAGS = 39;
    private static final int COMMUNITY_REQUEST_GET_SEARCH_TAGS = 40;
    private static final int COMMUNITY_REQUEST_GET_SEARCH_TAG_INFO = 41;
    private static final int COMMUNITY_REQUEST_GET_SEARCH_RECOMMEND_USERS = 42;
    private static final int COMMUNITY_REQUEST_GET_SEARCH_USERS = 43;
    private static final int COMMUNITY_REQUEST_ADD_SEARCH_TAG_HISTORY = 44;
    private static final int COMMUNITY_REQUEST_GET_SEARCH_TAG_HISTORY = 45;
    private static final int COMMUNITY_REQUEST_DELETE_SEARCH_TAG_HISTORY = 46;
    private static final int COMMUNITY_REQUEST_DELETE_ALL_SEARCH_TAGS_HISTORY = 47;
    private static final int COMMUNITY_REQUEST_GET_TAG_POPULAR_POSTS = 48;
    private static final int COMMUNITY_REQUEST_GET_TAG_RECENT_POSTS = 49;
    private static final int COMMUNITY_REQUEST_TAG_ENTRY = 50;
    private static final int COMMUNITY_REQUEST_ADD_USERINFO = 51;
    private static final int COMMUNITY_REQUEST_GET_FEED_RECOMMEND_USERS = 52;
    private static final int COMMUNITY_REQUEST_GET_POST_ACCESSORY = 53;
    private static final int COMMUNITY_REQUEST_GET_USER_TOTAL_BONUS_POINTS = 54;

    /**
     * Lazily created by getInstance and then reused. Holding the instance here keeps the single
     * EventBus registration made in the constructor alive for the life of the process.
     */
    private static CommunityController mInstance = null;

    /**
     * Assigned in onLooperPrepared, so it is null until start() has been called and the looper is
     * running. Every public request method dereferences it immediately, which makes starting the
     * thread a precondition for queueing any request.
     */
    private CommunityHandler mHandler;

    /**
     * Registers with EventBus at construction so that onUploadSimpleResultEvent receives upload
     * results. Only getInstance calls this constructor, and only while mInstance is null, so the
     * registration happens once per process.
     */
    private CommunityController(String name, int priority) {
        super(name, priority);
        EventBus.getDefault().register(this);
    }

    /**
     * Builds the controller with the thread name "Community" and priority 5 on the first call,
     * then returns the same object on later calls. It does not call start(), so whoever first
     * obtains the controller must start the thread before any request method runs.
     */
    public static CommunityController getInstance() {
        if (mInstance == null) {
            mInstance = new CommunityController("Community", 5);
        }

        return mInstance;
    }

    /**
     * Opens the store "community.realm" with only the CommunityRealmLibraryModule schema. Because
     * of deleteRealmIfMigrationNeeded, a schema change deletes the file instead of migrating it.
     * Cached posts, users, notifications and search history are therefore disposable and are
     * refilled by later network responses.
     */
    private Realm getRealmInstance() {
        if (mRealm == null) {
            RealmConfiguration config = new RealmConfiguration.Builder()
                    .name("community.realm")
                    .modules(new CommunityRealmLibraryModule())
                    .deleteRealmIfMigrationNeeded()
                    .build();
            mRealm = Realm.getInstance(config);
        }
        return mRealm;
    }


    /**
     * Called by every observeOn(Schedulers.from(this)) in this class. Posting the Runnable to
     * mHandler makes each success or error callback run on the controller thread, after any
     * messages already queued, so callbacks may touch mRealm directly.
     */
    @Override
    public void execute(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * Runs on the new thread just before its looper starts looping.
     */
    @Override
    protected void onLooperPrepared() {
        // The no-argument Handler constructor binds to the looper of the current thread. Here that
        // is this HandlerThread's looper, which is why the handler is created in this method and
        // not in the constructor, where it would bind to the caller's thread.
        mHandler = new CommunityHandler();
        super.onLooperPrepared();
    }

    /**
     * Queues a single-post lookup by id. useCache and useNet are independent flags. With both
     * true, the caller gets a CACHE event and later a NETWORK event with the same eventId. With
     * both false, the queued message posts nothing.
     */
    public void getPost(int eventId, String postId, boolean useCache, boolean useNet) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putString(KEY_POST_ID, postId);
        b.putBoolean(KEY_USE_CACHE, useCache);
        b.putBoolean(KEY_USE_NET, useNet);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_POST_BEAN, b);
    }

    /**
     * Queues a profile lookup, handled by getHomeUserInfoBean. It follows the same two-flag scheme
     * as getPost: the cache answer and the network answer each arrive as a separate
     * CommunityGetUserInfoEvent.
     */
    public void getUserInfo(int eventId, int userId, boolean useCache, boolean useNet) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putInt(KEY_USER_ID, userId);
        b.putBoolean(KEY_USE_CACHE, useCache);
        b.putBoolean(KEY_USE_NET, useNet);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_HOME_USER_BEAN, b);
    }

    /**
     * Queues a cache-only user lookup. No network request is made, so the answer reflects whatever
     * user data earlier responses stored in Realm.
     */
    public void getUser(int eventId, int userId) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putInt(KEY_USER_ID, userId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_USER_BEAN, b);
    }

    /**
     * Queues the logged-in user's home page: profile plus the first page of their own posts.
     * useCache only decides whether a cached copy is posted first; the network refresh is
     * requested in both cases.
     */
    public void getSelfHomeAllBean(int eventId, boolean useCache) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putBoolean(KEY_USE_CACHE, useCache);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_SELF_HOME_ALL_BEAN, b);
    }

    /**
     * Queues one page of the logged-in user's posts. page is forwarded to the server and also
     * decides the cache write: when page is 1 the posts are stored with the first-page flag set,
     * and for any other page the flag is false.
     */
    public void getSelfHomePostsBean(int eventId, boolean useCache, int page, int limit) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putBoolean(KEY_USE_CACHE, useCache);
        b.putInt(KEY_PAGE, page);
        b.putInt(KEY_LIMIT, limit);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_SELF_HOME_POSTS_BEAN, b);
    }

    /**
     * Queues the home page of any user by id. The handler makes no cache read and posts a single
     * NETWORK event, and only after three server calls in a row have succeeded or one has failed.
     */
    public void getCustomHomeAllBean(int eventId, int userId) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putInt(KEY_USER_ID, userId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_CUSTOM_HOME_ALL_BEAN, b);
    }

    /**
     * Queues one page of another user's posts, fetched from the network only. Each returned post
     * is cached and announced with a post update event.
     */
    public void getCustomHomePostsBean(int eventId, int userId, int page, int limit) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putInt(KEY_USER_ID, userId);
        b.putInt(KEY_PAGE, page);
        b.putInt(KEY_LIMIT, limit);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_CUSTOM_HOME_POSTS_BEAN, b);
    }

    /**
     * Queues one page of the followers of userId. The handler fixes the page size at 20 and picks
     * the "my followers" endpoint when userId is the logged-in user.
     */
    public void getFollowerBean(int eventId, int userId, int page) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putInt(KEY_USER_ID, userId);
        b.putInt(KEY_PAGE, page);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_FOLLOWERS, b);
    }

    /**
     * Queues one page of the accounts userId follows, with the same page size of 20 and the same
     * choice between the own-user and other-user endpoints as getFollowerBean.
     */
    public void getFollowingBean(int eventId, int userId, int page) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putInt(KEY_USER_ID, userId);
        b.putInt(KEY_PAGE, page);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_FOLLOWINGS, b);
    }

    /**
     * Queues an avatar change. The handler reads the size of the file at customAvatarPath when it
     * runs, so the file must still exist at that time. The key is the literal "custom_avatar_path"
     * and must match the one read in uploadAvatar(Bundle).
     */
    public void uploadAvatar(int eventId, String customAvatarPath) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        // This key is written as a literal instead of a KEY_ constant, so any rename must change
        // both this line and the matching getString in uploadAvatar(Bundle).
        b.putString("custom_avatar_path", customAvatarPath);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_UPLOAD_AVATAR, b);
    }

    /**
     * Queues a nickname-only profile update. The other profile fields are sent as null, and the
     * gender as the "do not reset" constant.
     */
    public void setProfileNickName(int eventId, String nickName) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putString(KEY_NICK_NAME, nickName);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_SET_NICKNAME, b);
    }

    /**
     * Queues a description-only profile update. It is handled like the nickname update; only a
     * different field is set and a different error code is used on failure.
     */
    public void setProfileDescription(int eventId, String descrition) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putString(KEY_DESCRIPTION, descrition);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_SET_DESCRIPTION, b);
    }

    /**
     * Queues a gender-only profile update. Here the gender itself is the first setProfile
     * argument, and the text fields are sent as null.
     */
    public void setProfileGender(int eventId, int gender) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putInt(KEY_GENDER, gender);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_SET_GENDER, b);
    }

    /**
     * Queues one page of comments for postId. The handler does not cache comments, so every call
     * goes to the network and produces a single NETWORK event.
     */
    public void getComments(int eventId, String postId, int page, int limit) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putString(KEY_POST_ID, postId);
        b.putInt(KEY_PAGE, page);
        b.putInt(KEY_LIMIT, limit);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_COMMENT, b);
    }

    /**
     * Queues a new comment on postId. parentId is passed to the server unchanged, and the returned
     * comment is added to the cached post.
     */
    public void createComment(int eventId, String postId, String commentContent, int parentId) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putString(KEY_POST_ID, postId);
        b.putString(KEY_COMMENT_CONTENT, commentContent);
        b.putInt(KEY_PARENT_ID, parentId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_CREATE_COMMENT, b);
    }

    /**
     * Queues a comment deletion. postId is carried along even though the server call needs only
     * commentId, because the handler uses it to remove the comment from the cached post and to
     * announce that post as updated.
     */
    public void deleteComment(int eventId, int commentId, String postId) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putInt(KEY_COMMENT_ID, commentId);
        b.putString(KEY_POST_ID, postId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_DELETE_COMMENT, b);
    }

    /**
     * Queues one page, of size 20, of the posts userId has liked. Every returned post is cached
     * and announced with a post update event.
     */
    public void getUserLikePostsBean(int eventId, int userId, int page) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putInt(KEY_USER_ID, userId);
        b.putInt(KEY_PAGE, page);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_USER_LIKE_POSTS_BEAN, b);
    }

    /**
     * Queues a page of the newest posts. postId, queue and queueIndex are the paging cursor passed
     * to the server. A null postId marks a first load, which is also what the cache write uses to
     * tell the first page apart.
     */
    public void getNewPostsBean(int eventId, String postId, String queue, int queueIndex, boolean useCache) {
        Bundle b = new Bundle();
        b.putString(KEY_POST_ID, postId);
        b.putInt(KEY_EVENT_ID, eventId);
        b.putBoolean(KEY_USE_CACHE, useCache);
        b.putString(KEY_QUEUE, queue);
        b.putInt(KEY_QUEUE_INDEX, queueIndex);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_NEW_POSTS_BEAN, b);
    }

    /**
     * Queues a page of popular posts. postId is the paging cursor, and a null postId marks the
     * first page for the cache write, as in getNewPostsBean.
     */
    public void getHotPostsBean(int eventId, String postId, boolean useCache) {
        Bundle b = new Bundle();
        b.putString(KEY_POST_ID, postId);
        b.putInt(KEY_EVENT_ID, eventId);
        b.putBoolean(KEY_USE_CACHE, useCache);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_HOT_POSTS_BEAN, b);
    }

    /**
     * Queues the list of users recommended on the follow feed. The result is posted and the
     * returned accounts are cached.
     */
    public void getFeedRecommendUsers(int eventId) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_FEED_RECOMMEND_USERS, b);
    }

    /**
     * Queues deletion of one or more posts. postId may hold several ids joined by commas, which
     * the handler splits after the server confirms the deletion.
     */
    public void deletePost(int eventId, String postId) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putString(KEY_POST_ID, postId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_DELETE_POST, b);
    }

    /**
     * Queues a like. The handler marks the cached post as liked and posts a CACHE update before
     * the server request is even sent.
     */
    public void doLike(int eventId, String postId) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putString(KEY_POST_ID, postId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_DO_LIKE, b);
    }

    /**
     * Queues removal of a like. The local change and update event come first, as in doLike.
     */
    public void unLike(int eventId, String postId) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putString(KEY_POST_ID, postId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_UN_LIKE, b);
    }

    /**
     * Queues a follow. The handler does nothing at all when no user is logged in; otherwise it
     * updates the cache and posts an event before calling the server.
     */
    public void doFollow(int eventId, int userId) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putInt(KEY_USER_ID, userId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_DO_FOLLOW, b);
    }

    /**
     * Queues an unfollow. It mirrors doFollow, including the silent return when no user is logged
     * in.
     */
    public void unFollow(int eventId, int userId) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putInt(KEY_USER_ID, userId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_UN_FOLLOW, b);
    }

    /**
     * Queues a page of the follow feed. feedTime is the paging cursor, and the value
     * FEED_WITHOUT_FEED_TIME marks the first page for the cache write.
     */
    public void getFollowPostsBeans(int eventId, long feedTime, boolean useCache) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putLong(KEY_FEED_TIME, feedTime);
        b.putBoolean(KEY_USE_CACHE, useCache);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_FOLLOW_POSTS_BEAN, b);
    }

    /**
     * Queues the request that follows the official account. No result event is posted for it; the
     * handler only logs the response.
     */
    public void doFollowOfficial(int eventId) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_DO_FOLLOW_OFFICIAL, b);
    }

    /**
     * Queues the recommended search tags, with size passed to the server as the number wanted. The
     * result is posted and is not cached.
     */
    public void getSearchRecommendTags(int eventId, int size) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putInt(KEY_SIZE, size);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_SEARCH_RECOMMEND_TAGS, b);
    }

    /**
     * Queues a tag search for the text value, with size as the number of results wanted.
     */
    public void getSearchTags(int eventId, String value, int size) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putInt(KEY_SIZE, size);
        b.putString(KEY_VALUE, value);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_SEARCH_TAGS, b);
    }

    /**
     * Queues details for one tag. A tag the server does not know is reported as a success with a
     * null bean instead of as an error.
     */
    public void getSearchTagInfo(int eventId, String value) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putString(KEY_VALUE, value);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_SEARCH_TAG_INFO, b);
    }

    /**
     * Queues the recommended users for search. Any non-empty result is also written to the cached
     * users.
     */
    public void getSearchRecommendUsers(int eventId, int size) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putInt(KEY_SIZE, size);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_SEARCH_RECOMMEND_USERS, b);
    }

    /**
     * Queues a user search for the text value, with size as the number wanted. Matching accounts
     * are cached when the list is not empty.
     */
    public void getSearchUsers(int eventId, String value, int size) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putInt(KEY_SIZE, size);
        b.putString(KEY_VALUE, value);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_SEARCH_USERS, b);
    }

    /**
     * Queues a local-only write of value into the tag search history. No server request is made.
     */
    public void addSearchTagHistory(int eventId, String value) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putString(KEY_VALUE, value);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_ADD_SEARCH_TAG_HISTORY, b);
    }

    /**
     * Queues a read of the stored tag search history. The result arrives as a list of plain
     * strings.
     */
    public void getSearchTagHistory(int eventId) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_SEARCH_TAG_HISTORY, b);
    }

    /**
     * Queues removal of one entry from the tag search history.
     */
    public void deleteSearchTagHistory(int eventId, String value) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putString(KEY_VALUE, value);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_DELETE_SEARCH_TAG_HISTORY, b);
    }

    /**
     * Queues removal of the whole tag search history.
     */
    public void deleteAllSearchTagsHistory(int eventId) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_DELETE_ALL_SEARCH_TAGS_HISTORY, b);
    }

    /**
     * Queues a page of popular posts for tag value. page and postId, the last post already shown,
     * form the paging cursor. A tag the server does not know yields a success event with a null
     * bean.
     */
    public void getTagPopularPosts(int eventId, String value, int page, String postId) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putString(KEY_VALUE, value);
        b.putInt(KEY_PAGE, page);
        b.putString(KEY_POST_ID, postId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_TAG_POPULAR_POSTS, b);
    }

    /**
     * Queues a page of recent posts for tag value, with the same cursor and not-found handling as
     * getTagPopularPosts.
     */
    public void getTagRecentPosts(int eventId, String value, int page, String postId) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putString(KEY_VALUE, value);
        b.putInt(KEY_PAGE, page);
        b.putString(KEY_POST_ID, postId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_TAG_RECENT_POSTS, b);
    }

    /**
     * Queues a server record of entering the results for tag value. entryType and entry describe
     * where the user came from.
     */
    public void tagEntry(int eventId, String value, String entryType, String entry) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putString(KEY_VALUE, value);
        b.putString(KEY_ENTRY, entry);
        b.putString(KEY_ENTRY_TYPE, entryType);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_TAG_ENTRY, b);
        // The analytics call runs at once on the caller's thread. It is therefore recorded even if
        // the queued request later fails, and before that request has started.
        CommunityUmengAnalytics.Community_EnterSearchResult(entry, value);
    }

    /**
     * Queues a report about targetId. Only a failure is logged; the handler posts no event in
     * either case.
     */
    public void report(int eventId, String reportType, String targetId, String reportContent) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putString(KEY_REPORT_TYPE, reportType);
        b.putString(KEY_TARGET_ID, targetId);
        b.putString(KEY_REPORT_CONTENT, reportContent);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_REPORT, b);
    }

    /**
     * Queues a privacy change. postId may be a comma-joined list, and on success each listed post
     * is updated in the cache.
     */
    public void setPublic(int eventId, String postId, boolean isPublic) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putString(KEY_POST_ID, postId);
        b.putBoolean(KEY_IS_PUBLIC, isPublic);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_SET_PUBLIC, b);
    }

    /**
     * Queues a record that postId was shared out to platform. It is fire-and-forget: no event is
     * posted.
     */
    public void addRecordShareOut(int eventId, String postId, String platform) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putString(KEY_POST_ID, postId);
        b.putString(KEY_PLATFORM, platform);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_ADD_SHARE_OUT_RECORD, b);
    }

    /**
     * Queues a visit record for postId. fromClick chooses between a click record sent on every
     * call and a stay-time record sent once per post. entry and userId are used only by the
     * analytics call made after a stay-time record succeeds.
     */
    public void addPostVisit(int eventId, String postId, int userId, String entry, boolean fromClick) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putString(KEY_POST_ID, postId);
        b.putInt(KEY_USER_ID, userId);
        b.putString(KEY_ENTRY, entry);
        b.putBoolean(KEY_FROM_CLICK, fromClick);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_ADD_POST_VISIT, b);
    }

    /**
     * Queues a fetch of the unread action count. The result is posted as a NETWORK event.
     */
    public void getUnReadActionCount(int eventId) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_UNREAD_ACTION_COUNT, b);
    }

    /**
     * Queues a page of the user's notices. feedTime is the last-notice cursor, and -1 means the
     * first page, which also marks every notice read once it has loaded.
     */
    public void getUserNoticeList(int eventId, long feedTime, boolean useCache) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putLong(KEY_FEED_TIME, feedTime);
        b.putBoolean(KEY_USE_CACHE, useCache);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_LIST_USER_NOTICE, b);
    }

    /**
     * Queues the banner list. The handler posts the cached banners without a flag to skip them,
     * then posts the network result.
     */
    public void getBanners(int eventId) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_BANNER, b);
    }

    /**
     * Queues one page, of size 20, of the user's unlisted shares. They are fetched from the
     * network only.
     */
    public void getContentPublished(int eventId, int page) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putInt(KEY_PAGE, page);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_CONTENT_PUBLISHED, b);
    }

    /**
     * Queues a check of how many items can be recovered for the given serial.
     */
    public void getRecoverCount(int eventId, String serial) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putString(KEY_SERIAL, serial);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_RECOVER_COUNT, b);
    }

    /**
     * Queues the recovery itself for the given serial. The event carries the count the server
     * reports as recovered.
     */
    public void recover(int eventId, String serial) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putString(KEY_SERIAL, serial);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_RECOVER, b);
    }

    /**
     * Queues a local write of an account that is already known. The account travels through the
     * Bundle as a Serializable.
     */
    public void addUserInfo(int eventId, ApiAccount apiAccount) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        b.putSerializable(KEY_API_ACCOUNT, apiAccount);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_ADD_USERINFO, b);
    }

    /**
     * Queues an accessory lookup for postId. There is no eventId parameter; the handler tags its
     * update event with the application's event id instead.
     */
    public void getAccessory(String postId) {
        Bundle b = new Bundle();
        b.putString(KEY_POST_ID, postId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_POST_ACCESSORY, b);
    }

    /**
     * Queues the fetch of the user's total bonus points.
     */
    public void getUserTotalBonusPoints(int eventId) {
        Bundle b = new Bundle();
        b.putInt(KEY_EVENT_ID, eventId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_USER_TOTAL_BONUS_POINTS, b);
    }

    /**
     * Posts a cached profile, a network profile, or both, depending on the two flags in the
     * Bundle. The network profile is written to Realm only after the NETWORK event has gone out,
     * so subscribers see the server data first.
     */
    private void getHomeUserInfoBean(Bundle b) {
        int eventId = b.getInt(KEY_EVENT_ID);
        final int userId = b.getInt(KEY_USER_ID);
        boolean useCache = b.getBoolean(KEY_USE_CACHE);
        boolean useNet = b.getBoolean(KEY_USE_NET);

        // On a cache miss the CACHE event still goes out, carrying DB_ERROR and no bean.
        // Subscribers therefore always get a CACHE answer when useCache is set.
        if (useCache) {
            DBUserInfo dbUserInfo = DBCommunityHelper.dbQueryUserInfo(getRealmInstance(), userId);
            CommunityGetUserInfoEvent event = new CommunityGetUserInfoEvent(eventId);
            if (dbUserInfo == null) {
                event.setErrorCode(FrameworksAppConstants.ErrorCode.DB_ERROR);
            } else {
                event.setErrorCode(0);
                event.setUserHomeInfoBean(new UserHomeInfoBean(dbUserInfo));
            }
            event.setResultType(CommunityEvent.ResultType.CACHE);
            EventBus.getDefault().post(event);

        }
        if (useNet) {
            // Copied into a final local so that the anonymous subscriber below can capture it.
            final int finalEventId = eventId;
            RxNetworkHelper.pack(CommunityApi.getProfile(userId), GetProfileResultData.class)
                    .observeOn(Schedulers.from(this))
                    .subscribe(new InstaApiSubscriber<GetProfileResultData>() {
                        @Override
                        public void onApiSuccess(GetProfileResultData data) {
                            // When the fetched profile is the logged-in user's own, the stored
                            // avatar URL of the logged-in user is refreshed from it. For example,
                            // loading one's own profile after changing the avatar on another
                            // device picks up the new URL here.
                            if (data != null && Community.getInstance().getCommunityDependency().getLoginUserId() == data.account.id) {
                                Community.getInstance().getCommunityDependency().setLoginUserAvatarUrl(data.account.avatar);
                            }

                            CommunityGetUserInfoEvent event = new CommunityGetUserInfoEvent(finalEventId);
                            event.setErrorCode(0);
                            event.setUserHomeInfoBean(new UserHomeInfoBean(data));
                            event.setResultType(CommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                            // Stores account, counts and bind data for later cache reads by this
                            // method and by getSelfHomeAllBean.
                            DBCommunityHelper.dbAddUserInfo(getRealmInstance(), data.account, data.counts, data.bind);
                        }

                        @Override
                        public void onApiError(InstaApiError e) {
                            CommunityGetUserInfoEvent event = new CommunityGetUserInfoEvent(finalEventId);
                            event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_GET_USER_PROFILE_FAIL);
                            event.setError(e.errorCode);
                            event.setResultType(CommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onPlainError(Throwable e) {
                            CommunityGetUserInfoEvent event = new CommunityGetUserInfoEvent(finalEventId);
                            event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                            event.setResultType(CommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                        }
                    });
        }
    }

    /**
     * Builds the logged-in user's home page from two server calls made one after the other: the
     * profile, then the first page of the user's own posts. A failure in the profile call is
     * reported with COMMUNITY_GET_USER_PROFILE_FAIL, and a failure in the posts call with
     * COMMUNITY_GET_USER_POSTS_FAIL, so subscribers can tell which stage failed.
     */
    private void getSelfHomeAllBean(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        boolean useCache = b.getBoolean(KEY_USE_CACHE);

        // Unlike getHomeUserInfoBean, a cache miss here posts nothing. The cached posts and count
        // are read only when the logged-in user's info is already stored.
        if (useCache) {
            DBUserInfo dbUserInfo = DBCommunityHelper.dbQueryUserInfo(getRealmInstance(), Community.getInstance().getCommunityDependency().getLoginUserId());
            if (dbUserInfo != null) {
                RealmList<DBPost> dbPosts = DBCommunityHelper.dbQuerySelfPosts(getRealmInstance());
                long postCounts = DBCommunityHelper.dbQueryMyPostCount(getRealmInstance());
                CommunityGetUserHomeAllBeanEvent event = new CommunityGetUserHomeAllBeanEvent(eventId);
                event.setErrorCode(0);
                event.setResultType(CommunityEvent.ResultType.CACHE);
                event.setUserHomeAllBean(new UserHomeAllBean(dbUserInfo, dbPosts, postCounts));
                EventBus.getDefault().post(event);
            }
        }
        // The network refresh runs whether or not useCache was set.
        RxNetworkHelper.pack(CommunityApi.getProfile(Community.getInstance().getCommunityDependency().getLoginUserId()), GetProfileResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<GetProfileResultData>() {
                    @Override
                    public void onApiSuccess(final GetProfileResultData getProfileResultData) {
                        // The posts request is sent only after the profile arrives, and it always
                        // asks for page 1 with a limit of 21. The combined bean is built from both
                        // responses.
                        RxNetworkHelper.pack(CommunityApi.listMyShare(1, 21), ListMyShareResultData.class)
                                .observeOn(Schedulers.from(CommunityController.this))
                                .subscribe(new InstaApiSubscriber<ListMyShareResultData>() {
                                    @Override
                                    public void onApiSuccess(ListMyShareResultData listMyShareResultData) {
                                        CommunityGetUserHomeAllBeanEvent event = new CommunityGetUserHomeAllBeanEvent(eventId);
                                        event.setErrorCode(0);
                                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                                        event.setUserHomeAllBean(new UserHomeAllBean(getProfileResultData, listMyShareResultData));
                                        EventBus.getDefault().post(event);
                                        // The total post count, profile and first page of own
                                        // posts are written after the event is posted. The final
                                        // true flag stores these posts as the first page.
                                        DBCommunityHelper.dbAddMyPostCount(getRealmInstance(), listMyShareResultData.total_count);
                                        DBCommunityHelper.dbAddUserInfo(getRealmInstance(), getProfileResultData.account, getProfileResultData.counts, getProfileResultData.bind);
                                        DBCommunityHelper.dbAddSelfPosts(getRealmInstance(), listMyShareResultData.postList, true);
                                        // One update event per returned post lets views showing
                                        // any of these posts refresh them from the cache that was
                                        // just written.
                                        for (ApiPost apiPost : listMyShareResultData.postList) {
                                            sendPostUpdateEvent(eventId, apiPost.id, true);
                                        }
                                    }

                                    @Override
                                    public void onApiError(InstaApiError instaApiError) {
                                        CommunityGetUserHomeAllBeanEvent event = new CommunityGetUserHomeAllBeanEvent(eventId);
                                        event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_GET_USER_POSTS_FAIL);
                                        event.setError(instaApiError.errorCode);
                                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                                        EventBus.getDefault().post(event);

                                    }

                                    @Override
                                    public void onPlainError(Throwable throwable) {
                                        CommunityGetUserHomeAllBeanEvent event = new CommunityGetUserHomeAllBeanEvent(eventId);
                                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                                        EventBus.getDefault().post(event);

                                    }
                                });
                        // This runs as soon as the profile arrives, before the nested posts
                        // callback. The profile is therefore cached even if the posts request
                        // later fails, and it is written a second time when that request succeeds.
                        DBCommunityHelper.dbAddUserInfo(getRealmInstance(), getProfileResultData.account, getProfileResultData.counts, getProfileResultData.bind);
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        CommunityGetUserHomeAllBeanEvent event = new CommunityGetUserHomeAllBeanEvent(eventId);
                        event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_GET_USER_PROFILE_FAIL);
                        event.setError(instaApiError.errorCode);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);

                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        CommunityGetUserHomeAllBeanEvent event = new CommunityGetUserHomeAllBeanEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Posts the cached own posts when requested, then fetches the given page from the server. The
     * cache read does not check for a logged-in user, and it runs even when no posts are stored.
     */
    private void getSelfHomePostsBean(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        boolean useCache = b.getBoolean(KEY_USE_CACHE);
        final int page = b.getInt(KEY_PAGE);
        int limit = b.getInt(KEY_LIMIT);

        if (useCache) {
            RealmList<DBPost> dbPosts = DBCommunityHelper.dbQuerySelfPosts(getRealmInstance());
            CommunityGetUserHomePostsBeanEvent event = new CommunityGetUserHomePostsBeanEvent(eventId);
            event.setErrorCode(0);
            event.setResultType(CommunityEvent.ResultType.CACHE);
            event.setUserHomePostsBean(new UserHomePostsBean(dbPosts));
            EventBus.getDefault().post(event);
        }

        RxNetworkHelper.pack(CommunityApi.listMyShare(page, limit), ListMyShareResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<ListMyShareResultData>() {
                    @Override
                    public void onApiSuccess(ListMyShareResultData listMyShareResultData) {
                        CommunityGetUserHomePostsBeanEvent event = new CommunityGetUserHomePostsBeanEvent(eventId);
                        event.setErrorCode(0);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        event.setUserHomePostsBean(new UserHomePostsBean(listMyShareResultData));
                        EventBus.getDefault().post(event);
                        // The first-page flag is true only for page 1. For example, a request for
                        // page 3 stores its posts with false, and page 1 stores them with true.
                        DBCommunityHelper.dbAddSelfPosts(getRealmInstance(), listMyShareResultData.postList, page == 1);
                        for (ApiPost apiPost : listMyShareResultData.postList) {
                            sendPostUpdateEvent(eventId, apiPost.id, true);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        CommunityGetUserHomePostsBeanEvent event = new CommunityGetUserHomePostsBeanEvent(eventId);
                        event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_GET_USER_POSTS_FAIL);
                        event.setError(instaApiError.errorCode);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        CommunityGetUserHomePostsBeanEvent event = new CommunityGetUserHomePostsBeanEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Builds another user's home page from three server calls, each started only after the
     * previous one succeeds: profile, popular posts, then the first 20 posts. Any failure posts
     * one failure event and stops the chain. Nothing is cached unless all three succeed.
     */
    private void getCustomHomeAllBean(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        final int userId = b.getInt(KEY_USER_ID);

        RxNetworkHelper.pack(CommunityApi.getProfile(userId), GetProfileResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<GetProfileResultData>() {
                    @Override
                    public void onApiSuccess(final GetProfileResultData getProfileResultData) {
                        RxNetworkHelper.pack(CommunityApi.getUserPopularShare(userId), GetUserPopularShareResultData.class)
                                .observeOn(Schedulers.from(CommunityController.this))
                                .subscribe(new InstaApiSubscriber<GetUserPopularShareResultData>() {
                                    @Override
                                    public void onApiSuccess(final GetUserPopularShareResultData getUserPopularShareResultData) {
                                        // Only the first page of 20 posts is requested here. Later
                                        // pages go through getCustomHomePostsBean.
                                        RxNetworkHelper.pack(CommunityApi.listUserShare(1, 20, userId), ListUserShareResultData.class)
                                                .observeOn(Schedulers.from(CommunityController.this))
                                                .subscribe(new InstaApiSubscriber<ListUserShareResultData>() {
                                                    @Override
                                                    public void onApiSuccess(ListUserShareResultData listUserShareResultData) {
                                                        CommunityGetUserHomeAllBeanEvent event = new CommunityGetUserHomeAllBeanEvent(eventId);
                                                        event.setErrorCode(0);
                                                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                                                        event.setUserHomeAllBean(new UserHomeAllBean(getProfileResultData, listUserShareResultData, getUserPopularShareResultData));
                                                        EventBus.getDefault().post(event);

                                                        // The profile and both post lists are written only
                                                        // after the combined event has been posted.
                                                        DBCommunityHelper.dbAddUserInfo(getRealmInstance(), getProfileResultData.account, getProfileResultData.counts, getProfileResultData.bind);
                                                        DBCommunityHelper.dbAddPosts(getRealmInstance(), getUserPopularShareResultData.list);
                                                        DBCommunityHelper.dbAddPosts(getRealmInstance(), listUserShareResultData.postList);
                                                        // Popular posts and the regular list are announced
                                                        // separately. A post id present in both lists
                                                        // therefore receives two update events.
                                                        for (ApiPost post : getUserPopularShareResultData.list) {
                                                            sendPostUpdateEvent(eventId, post.id, true);
                                                        }
                                                        for (ApiPost post : listUserShareResultData.postList) {
                                                            sendPostUpdateEvent(eventId, post.id, true);
                                                        }
                                                    }

                                                    @Override
                                                    public void onApiError(InstaApiError instaApiError) {
                                                        // Failures of the regular post list use the posts
                                                        // error code, like a popular-posts failure, so the
                                                        // event alone does not tell which of the two post
                                                        // calls failed.
                                                        instaApiError.printStackTrace();
                                                        CommunityGetUserHomeAllBeanEvent event = new CommunityGetUserHomeAllBeanEvent(eventId);
                                                        event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_GET_USER_POSTS_FAIL);
                                                        event.setError(instaApiError.errorCode);
                                                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                                                        EventBus.getDefault().post(event);
                                                    }

                                                    @Override
                                                    public void onPlainError(Throwable throwable) {
                                                        throwable.printStackTrace();
                                                        CommunityGetUserHomeAllBeanEvent event = new CommunityGetUserHomeAllBeanEvent(eventId);
                                                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                                                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                                                        EventBus.getDefault().post(event);
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onApiError(InstaApiError instaApiError) {
                                        instaApiError.printStackTrace();
                                        CommunityGetUserHomeAllBeanEvent event = new CommunityGetUserHomeAllBeanEvent(eventId);
                                        event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_GET_USER_POSTS_FAIL);
                                        event.setError(instaApiError.errorCode);
                                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                                        EventBus.getDefault().post(event);
                                    }

                                    @Override
                                    public void onPlainError(Throwable throwable) {
                                        throwable.printStackTrace();
                                        CommunityGetUserHomeAllBeanEvent event = new CommunityGetUserHomeAllBeanEvent(eventId);
                                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                                        EventBus.getDefault().post(event);
                                    }
                                });
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        CommunityGetUserHomeAllBeanEvent event = new CommunityGetUserHomeAllBeanEvent(eventId);
                        event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_GET_USER_PROFILE_FAIL);
                        event.setError(instaApiError.errorCode);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);

                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        CommunityGetUserHomeAllBeanEvent event = new CommunityGetUserHomeAllBeanEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Fetches one page of another user's posts from the network, posts it, caches the posts and
     * announces each one. No cache read is made before the request.
     */
    private void getCustomHomePostsBean(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        final int userId = b.getInt(KEY_USER_ID);
        int page = b.getInt(KEY_PAGE);
        int limit = b.getInt(KEY_LIMIT);

        RxNetworkHelper.pack(CommunityApi.listUserShare(page, limit, userId), ListUserShareResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<ListUserShareResultData>() {
                    @Override
                    public void onApiSuccess(ListUserShareResultData listUserShareResultData) {
                        CommunityGetUserHomePostsBeanEvent event = new CommunityGetUserHomePostsBeanEvent(eventId);
                        event.setErrorCode(0);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        event.setUserHomePostsBean(new UserHomePostsBean(listUserShareResultData));
                        EventBus.getDefault().post(event);
                        DBCommunityHelper.dbAddPosts(getRealmInstance(), listUserShareResultData.postList);
                        for (ApiPost post : listUserShareResultData.postList) {
                            sendPostUpdateEvent(eventId, post.id, true);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        CommunityGetUserHomePostsBeanEvent event = new CommunityGetUserHomePostsBeanEvent(eventId);
                        event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_GET_USER_POSTS_FAIL);
                        event.setError(instaApiError.errorCode);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        CommunityGetUserHomePostsBeanEvent event = new CommunityGetUserHomePostsBeanEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Chooses the endpoint by identity. When someone is logged in and userId equals the logged-in
     * id, the "my followers" endpoint is used; otherwise, including when no one is logged in, the
     * other-user endpoint is used. For example, with login id 42, userId 42 takes the first branch
     * and userId 7 the second. Both paths post the same event type with the same error codes.
     */
    private void getFollowerBean(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        int userId = b.getInt(KEY_USER_ID);
        int page = b.getInt(KEY_PAGE);
        if (!Community.getInstance().getCommunityDependency().isLoginUserNull() &&
                userId == Community.getInstance().getCommunityDependency().getLoginUserId()) {
            // The page size is fixed at 20, so callers control only the page number.
            RxNetworkHelper.pack(CommunityApi.getMyFollower(page, 20), GetMyFollowerResultData.class)
                    .observeOn(Schedulers.from(this))
                    .subscribe(new InstaApiSubscriber<GetMyFollowerResultData>() {
                        @Override
                        public void onApiSuccess(GetMyFollowerResultData getMyFollowerResultData) {
                            FollowBean followBean = new FollowBean(getMyFollowerResultData);
                            CommunityGetFollowBeanEvent event = new CommunityGetFollowBeanEvent(eventId);
                            event.setErrorCode(0);
                            event.setResultType(CommunityEvent.ResultType.NETWORK);
                            event.setFollowersBean(followBean);
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onApiError(InstaApiError instaApiError) {
                            CommunityGetFollowBeanEvent event = new CommunityGetFollowBeanEvent(eventId);
                            event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_GET_USER_FOLLOWERS_FAIL);
                            event.setError(instaApiError.errorCode);
                            event.setResultType(CommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onPlainError(Throwable throwable) {
                            CommunityGetFollowBeanEvent event = new CommunityGetFollowBeanEvent(eventId);
                            event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                            event.setResultType(CommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                        }
                    });
        } else {
            // Used both for other users and for the case where no one is logged in. The target
            // userId is passed explicitly to the server.
            RxNetworkHelper.pack(CommunityApi.getUserFollower(userId, page, 20), GetUserFollowerResultData.class)
                    .observeOn(Schedulers.from(this))
                    .subscribe(new InstaApiSubscriber<GetUserFollowerResultData>() {
                        @Override
                        public void onApiSuccess(GetUserFollowerResultData getUserFollowerResultData) {
                            FollowBean followBean = new FollowBean(getUserFollowerResultData);
                            CommunityGetFollowBeanEvent event = new CommunityGetFollowBeanEvent(eventId);
                            event.setErrorCode(0);
                            event.setResultType(CommunityEvent.ResultType.NETWORK);
                            event.setFollowersBean(followBean);
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onApiError(InstaApiError instaApiError) {
                            CommunityGetFollowBeanEvent event = new CommunityGetFollowBeanEvent(eventId);
                            event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_GET_USER_FOLLOWERS_FAIL);
                            event.setError(instaApiError.errorCode);
                            event.setResultType(CommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onPlainError(Throwable throwable) {
                            CommunityGetFollowBeanEvent event = new CommunityGetFollowBeanEvent(eventId);
                            event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                            event.setResultType(CommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                        }
                    });
        }
    }

    /**
     * Mirrors getFollowerBean for the accounts userId follows. It makes the same own-user check,
     * uses page size 20, and reports failures with COMMUNITY_GET_USER_FOLLOWING_FAIL.
     */
    private void getFollowingBean(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        int userId = b.getInt(KEY_USER_ID);
        int page = b.getInt(KEY_PAGE);

        if (!Community.getInstance().getCommunityDependency().isLoginUserNull() &&
                userId == Community.getInstance().getCommunityDependency().getLoginUserId()) {
            RxNetworkHelper.pack(CommunityApi.getMyFollows(page, 20), GetMyFollowsResultData.class)
                    .observeOn(Schedulers.from(this))
                    .subscribe(new InstaApiSubscriber<GetMyFollowsResultData>() {
                        @Override
                        public void onApiSuccess(GetMyFollowsResultData getMyFollowsResultData) {
                            FollowBean followBean = new FollowBean(getMyFollowsResultData);
                            CommunityGetFollowBeanEvent event = new CommunityGetFollowBeanEvent(eventId);
                            event.setErrorCode(0);
                            event.setResultType(CommunityEvent.ResultType.NETWORK);
                            event.setFollowersBean(followBean);
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onApiError(InstaApiError instaApiError) {
                            CommunityGetFollowBeanEvent event = new CommunityGetFollowBeanEvent(eventId);
                            event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_GET_USER_FOLLOWING_FAIL);
                            event.setError(instaApiError.errorCode);
                            event.setResultType(CommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onPlainError(Throwable throwable) {
                            CommunityGetFollowBeanEvent event = new CommunityGetFollowBeanEvent(eventId);
                            event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                            event.setResultType(CommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                        }
                    });
        } else {
            // The other-user branch passes userId explicitly. The own-user branch above relies on
            // the logged-in session instead.
            RxNetworkHelper.pack(CommunityApi.getUserFollows(userId, page, 20), GetUserFollowsResultData.class)
                    .observeOn(Schedulers.from(this))
                    .subscribe(new InstaApiSubscriber<GetUserFollowsResultData>() {
                        @Override
                        public void onApiSuccess(GetUserFollowsResultData getUserFollowsResultData) {
                            FollowBean followBean = new FollowBean(getUserFollowsResultData);
                            CommunityGetFollowBeanEvent event = new CommunityGetFollowBeanEvent(eventId);
                            event.setErrorCode(0);
                            event.setResultType(CommunityEvent.ResultType.NETWORK);
                            event.setFollowersBean(followBean);
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onApiError(InstaApiError instaApiError) {
                            CommunityGetFollowBeanEvent event = new CommunityGetFollowBeanEvent(eventId);
                            event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_GET_USER_FOLLOWING_FAIL);
                            event.setError(instaApiError.errorCode);
                            event.setResultType(CommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onPlainError(Throwable throwable) {
                            CommunityGetFollowBeanEvent event = new CommunityGetFollowBeanEvent(eventId);
                            event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                            event.setResultType(CommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                        }
                    });
        }

    }

    /**
     * First stage of an avatar change. It fetches upload credentials and a target key from the
     * server, then starts a file upload through UploadManager. The profile is not changed here;
     * that happens in onUploadSimpleResultEvent once the upload reports back under the same
     * eventId.
     */
    private void uploadAvatar(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        final String customAvatarPath = b.getString("custom_avatar_path");
        RxNetworkHelper.pack(CommunityApi.getAvatarUploadInfo(), GetAvatarUploadInfoResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<GetAvatarUploadInfoResultData>() {
                    @Override
                    public void onApiSuccess(GetAvatarUploadInfoResultData getAvatarUploadInfoResultData) {
                        // Kept in a field because the URL it holds is needed later, when the
                        // upload result arrives on another thread.
                        mUploadAvatarUploadInfo = getAvatarUploadInfoResultData;
                        // Upload the avatar file; the profile is updated once the upload result arrives
                        UploadParams uploadParams = new UploadParams();
                        // The local file path, key, region, access key pair, bucket and security
                        // token all come from the response just received.
                        uploadParams.mFilePath = customAvatarPath;
                        uploadParams.mUploadUrl = getAvatarUploadInfoResultData.key;
                        uploadParams.mRegion = getAvatarUploadInfoResultData.region;
                        uploadParams.mAppKey = getAvatarUploadInfoResultData.accessKeyId;
                        uploadParams.mSecretKey = getAvatarUploadInfoResultData.accessKeySecret;
                        uploadParams.mBucket = getAvatarUploadInfoResultData.bucket;
                        uploadParams.mSecurityToken = getAvatarUploadInfoResultData.securityToken;
                        uploadParams.mNextPosition = 0L; // Avatar no need breakpoint
                        // File.length returns 0 for a file that does not exist, so a missing file
                        // yields an estimated size of 0 instead of an exception here.
                        uploadParams.mEstimatedSize = new File(customAvatarPath).length();

                        // Recorded before the upload starts, so that the result handler can match
                        // the upload's result event against this id.
                        mUploadAvatarEventId = eventId;
                        UploadManager.getInstance().simpleUpload(eventId, uploadParams);
                    }

                    // Failing to obtain upload info ends the flow before any upload starts, and it
                    // is reported with its own error code.
                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        CommunityUserUpdateEvent event = new CommunityUserUpdateEvent(eventId);
                        event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_GET_UPLOAD_AVATAR_INFO_FAIL);
                        event.setError(instaApiError.errorCode);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        ProfilePageEditUmengAnalytics.ProfileEditPage_ChangeAvatar(false);
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        CommunityUserUpdateEvent event = new CommunityUserUpdateEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        ProfilePageEditUmengAnalytics.ProfileEditPage_ChangeAvatar(false);
                    }
                });
    }

    /**
     * Sends a nickname-only profile update. On success, the cached user is updated with the
     * nickname returned by the server, not the one sent, and a user update event for the logged-in
     * id is posted.
     */
    private void setProfileNickName(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        String nickName = b.getString(KEY_NICK_NAME);

        // The positional arguments are gender, nickname, description, avatar URL and a fifth
        // value. Only the nickname is set here; NOT_RESET_PROFILE_GENDER keeps the gender argument
        // from changing anything.
        RxNetworkHelper.pack(CommunityApi.setProfile(CommunityAppConstants.Constants.NOT_RESET_PROFILE_GENDER, nickName, null, null, null), SetProfileResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<SetProfileResultData>() {
                    @Override
                    public void onApiSuccess(SetProfileResultData setProfileResultData) {
                        // The server's value is written, so any trimming or filtering the server
                        // applied is reflected in the cache.
                        DBCommunityHelper.dbUpdateUserNickName(getRealmInstance(), setProfileResultData.account.nickname);

                        CommunityUserUpdateEvent event = new CommunityUserUpdateEvent(eventId);
                        event.setUserId(Community.getInstance().getCommunityDependency().getLoginUserId());
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                        ProfilePageEditUmengAnalytics.ProfileEditPage_ChangeNickname(true);
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        CommunityUserUpdateEvent event = new CommunityUserUpdateEvent(eventId);
                        event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_SET_USER_NICKNAME_FAIL);
                        event.setError(instaApiError.errorCode);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        ProfilePageEditUmengAnalytics.ProfileEditPage_ChangeNickname(false);
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        CommunityUserUpdateEvent event = new CommunityUserUpdateEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        ProfilePageEditUmengAnalytics.ProfileEditPage_ChangeNickname(false);
                    }
                });

    }

    /**
     * Sends a description-only profile update and stores the description returned by the server.
     * It posts the same user update event as the nickname flow, but uses its own error code.
     */
    private void setProfileDescription(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        String description = b.getString(KEY_DESCRIPTION);

        RxNetworkHelper.pack(CommunityApi.setProfile(CommunityAppConstants.Constants.NOT_RESET_PROFILE_GENDER, null, description, null, null), SetProfileResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<SetProfileResultData>() {
                    @Override
                    public void onApiSuccess(SetProfileResultData setProfileResultData) {
                        DBCommunityHelper.dbUpdateUserDescription(getRealmInstance(), setProfileResultData.account.description);
                        CommunityUserUpdateEvent event = new CommunityUserUpdateEvent(eventId);
                        event.setUserId(Community.getInstance().getCommunityDependency().getLoginUserId());
                        event.setErrorCode(0);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        ProfilePageEditUmengAnalytics.ProfileEditPage_ChangeDescription(true);
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        CommunityUserUpdateEvent event = new CommunityUserUpdateEvent(eventId);
                        event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_SET_USER_DESCRIPTION_FAIL);
                        event.setError(instaApiError.errorCode);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        ProfilePageEditUmengAnalytics.ProfileEditPage_ChangeDescription(false);
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        CommunityUserUpdateEvent event = new CommunityUserUpdateEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        ProfilePageEditUmengAnalytics.ProfileEditPage_ChangeDescription(false);
                    }
                });
    }

    /**
     * Sends a gender-only profile update. The requested gender goes in the first argument, and the
     * gender returned by the server is what ends up in the cache.
     */
    private void setProfileGender(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        int gender = b.getInt(KEY_GENDER);

        RxNetworkHelper.pack(CommunityApi.setProfile(gender, null, null, null, null), SetProfileResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<SetProfileResultData>() {
                    @Override
                    public void onApiSuccess(SetProfileResultData setProfileResultData) {
                        DBCommunityHelper.dbUpdateUserSex(getRealmInstance(), setProfileResultData.account.gender);
                        CommunityUserUpdateEvent event = new CommunityUserUpdateEvent(eventId);
                        event.setUserId(Community.getInstance().getCommunityDependency().getLoginUserId());
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                        ProfilePageEditUmengAnalytics.ProfileEditPage_ChangeSex(true);
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        CommunityUserUpdateEvent event = new CommunityUserUpdateEvent(eventId);
                        event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_SET_USER_GENDER_FAIL);
                        event.setError(instaApiError.errorCode);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        ProfilePageEditUmengAnalytics.ProfileEditPage_ChangeSex(false);
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        CommunityUserUpdateEvent event = new CommunityUserUpdateEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        ProfilePageEditUmengAnalytics.ProfileEditPage_ChangeSex(false);
                    }
                });
    }

    /**
     * Fetches one page of comments for a post and posts it as a NETWORK event. Comments are not
     * stored in the cache, so there is no CACHE event. The final true argument is passed to the
     * API as given.
     */
    private void getComments(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        String postId = b.getString(KEY_POST_ID);
        int page = b.getInt(KEY_PAGE);
        int limit = b.getInt(KEY_LIMIT);

        RxNetworkHelper.pack(CommunityApi.getComments(postId, page, limit, true), GetCommentsResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<GetCommentsResultData>() {
                    @Override
                    public void onApiSuccess(GetCommentsResultData getCommentsResultData) {
                        CommunityCommentsBeanEvent event = new CommunityCommentsBeanEvent(eventId);
                        event.setCommentBeans(new CommentsBean(getCommentsResultData));
                        event.setErrorCode(0);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        CommunityCommentsBeanEvent event = new CommunityCommentsBeanEvent(eventId);
                        event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_GET_COMMENTS_FAIL);
                        event.setError(instaApiError.errorCode);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        CommunityCommentsBeanEvent event = new CommunityCommentsBeanEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Creates a comment, then adds the server's copy of it to the cached post and announces that
     * post as updated. The comment event is posted before the cache write.
     */
    private void createComment(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        final String postId = b.getString(KEY_POST_ID);
        String commentContent = b.getString(KEY_COMMENT_CONTENT);
        int parentId = b.getInt(KEY_PARENT_ID);

        RxNetworkHelper.pack(CommunityApi.createComment(postId, commentContent, parentId), CreateCommentResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<CreateCommentResultData>() {
                    @Override
                    public void onApiSuccess(CreateCommentResultData createCommentResultData) {
                        CommunityCommentBeanEvent event = new CommunityCommentBeanEvent(eventId);
                        event.setCommentBean(new CommentBean(createCommentResultData));
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                        // Uses the comment object returned by the server, so the cached copy
                        // carries the server-assigned id and fields.
                        DBCommunityHelper.dbAddComments(getRealmInstance(), createCommentResultData.comment, postId);
                        // The post itself changed, since it now has one more comment, so views
                        // showing the post are told to reload it.
                        sendPostUpdateEvent(eventId, postId, true);
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        CommunityCommentBeanEvent event = new CommunityCommentBeanEvent(eventId);
                        event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_CREATE_COMMENTS_FAIL);
                        event.setError(instaApiError.errorCode);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        CommunityCommentBeanEvent event = new CommunityCommentBeanEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Deletes a comment. On success it removes the comment from the cached post and announces the
     * post as updated.
     */
    private void deleteComment(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        final int commentId = b.getInt(KEY_COMMENT_ID);
        final String postId = b.getString(KEY_POST_ID);

        RxNetworkHelper.pack(CommunityApi.deleteComment(commentId), DeleteCommentResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<DeleteCommentResultData>() {
                    @Override
                    public void onApiSuccess(DeleteCommentResultData deleteCommentResultData) {
                        CommunityCommentDeleteEvent event = new CommunityCommentDeleteEvent(eventId);
                        event.setFlag(deleteCommentResultData.flag);
                        // The comment id is set on success and on both failure paths, so a
                        // subscriber can match the answer to the comment it tried to delete.
                        event.setCommentId(commentId);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                        DBCommunityHelper.dbDeleteComment(getRealmInstance(), commentId, postId);
                        sendPostUpdateEvent(eventId, postId, true);
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        CommunityCommentDeleteEvent event = new CommunityCommentDeleteEvent(eventId);
                        event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_DELETE_COMMENT_FAIL);
                        event.setError(instaApiError.errorCode);
                        event.setCommentId(commentId);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        CommunityCommentDeleteEvent event = new CommunityCommentDeleteEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setCommentId(commentId);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Fetches one page, of size 20, of posts liked by userId. It posts the result, caches the
     * posts and announces each post.
     */
    private void getUserLikePostsBean(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        final int userId = b.getInt(KEY_USER_ID);
        int page = b.getInt(KEY_PAGE);

        RxNetworkHelper.pack(CommunityApi.listUserLikeShare(page, 20, userId), ListUserLikeShareResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<ListUserLikeShareResultData>() {
                    @Override
                    public void onApiSuccess(ListUserLikeShareResultData listUserLikeShareResultData) {
                        CommunityGetUserLikePostsBeanEvent event = new CommunityGetUserLikePostsBeanEvent(eventId);
                        event.setErrorCode(0);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        event.setUserLikePostsBean(new UserLikePostsBean(listUserLikeShareResultData));
                        EventBus.getDefault().post(event);
                        DBCommunityHelper.dbAddPosts(getRealmInstance(), listUserLikeShareResultData.postList);
                        for (ApiPost post : listUserLikeShareResultData.postList) {
                            sendPostUpdateEvent(eventId, post.id, true);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        CommunityGetUserLikePostsBeanEvent event = new CommunityGetUserLikePostsBeanEvent(eventId);
                        event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_GET_USER_LIKE_POSTS_FAIL);
                        event.setError(instaApiError.errorCode);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        CommunityGetUserLikePostsBeanEvent event = new CommunityGetUserLikePostsBeanEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });

    }

    /**
     * Posts the cached newest posts when requested, then fetches the next page of 20 using the
     * cursor from the Bundle. The event returns the server's new queue value, which the caller
     * must pass back on its next request.
     */
    private void getNewPostsBean(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        final String postId = b.getString(KEY_POST_ID);
        String queue = b.getString(KEY_QUEUE);
        int queueIndex = b.getInt(KEY_QUEUE_INDEX);
        boolean useCache = b.getBoolean(KEY_USE_CACHE);

        if (useCache) {
            RealmList<DBPost> dbPosts = DBCommunityHelper.dbQueryNewPosts(getRealmInstance());
            CommunityGetNewPostsBeanEvent event = new CommunityGetNewPostsBeanEvent(eventId);
            event.setErrorCode(0);
            event.setResultType(CommunityEvent.ResultType.CACHE);
            event.setNewPostsBean(new NewPostsBean(dbPosts));
            EventBus.getDefault().post(event);
        }

        RxNetworkHelper.pack(CommunityApi.recent(20,
                postId, queue, queueIndex), RecentResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<RecentResultData>() {
                    @Override
                    public void onApiSuccess(RecentResultData resultData) {
                        CommunityGetNewPostsBeanEvent event = new CommunityGetNewPostsBeanEvent(eventId);
                        event.setErrorCode(0);
                        // The queue returned by the server is the cursor for the following page,
                        // so the caller keeps it and sends it back together with the next index.
                        event.setQueue(resultData.queue);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        event.setNewPostsBean(new NewPostsBean(resultData));
                        EventBus.getDefault().post(event);
                        // The flag is true only when no postId cursor was given, which marks this
                        // response as the first page of the newest posts.
                        DBCommunityHelper.dbAddNewPosts(getRealmInstance(), resultData.shares, postId == null);
                        for (ApiPost post : resultData.shares) {
                            sendPostUpdateEvent(eventId, post.id, true);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        instaApiError.printStackTrace();
                        CommunityGetNewPostsBeanEvent event = new CommunityGetNewPostsBeanEvent(eventId);
                        event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_GET_NEW_POSTS_FAIL);
                        event.setError(instaApiError.errorCode);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        throwable.printStackTrace();
                        CommunityGetNewPostsBeanEvent event = new CommunityGetNewPostsBeanEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Posts the cached popular posts when requested, then fetches 20 more after postId. A null
     * postId marks the first page for the cache write.
     */
    private void getHotPostsBean(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        final String postId = b.getString(KEY_POST_ID);
        boolean useCache = b.getBoolean(KEY_USE_CACHE);

        if (useCache) {
            RealmList<DBPost> dbPosts = DBCommunityHelper.dbQueryHotPosts(getRealmInstance());
            CommunityGetHotPostsBeanEvent event = new CommunityGetHotPostsBeanEvent(eventId);
            event.setErrorCode(0);
            event.setResultType(CommunityEvent.ResultType.CACHE);
            event.setHotPostsBeans(new HotPostsBean(dbPosts));
            EventBus.getDefault().post(event);
        }

        RxNetworkHelper.pack(CommunityApi.popular(20, postId), PopularResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<PopularResultData>() {
                    @Override
                    public void onApiSuccess(PopularResultData popularResultData) {
                        CommunityGetHotPostsBeanEvent event = new CommunityGetHotPostsBeanEvent(eventId);
                        event.setErrorCode(0);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        event.setHotPostsBeans(new HotPostsBean(popularResultData));
                        EventBus.getDefault().post(event);
                        DBCommunityHelper.dbAddHotPosts(getRealmInstance(), popularResultData.shares, postId == null);
                        for (ApiPost post : popularResultData.shares) {
                            sendPostUpdateEvent(eventId, post.id, true);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        instaApiError.printStackTrace();
                        CommunityGetHotPostsBeanEvent event = new CommunityGetHotPostsBeanEvent(eventId);
                        event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_GET_HOT_POSTS_FAIL);
                        event.setError(instaApiError.errorCode);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        throwable.printStackTrace();
                        CommunityGetHotPostsBeanEvent event = new CommunityGetHotPostsBeanEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Posts the cached follow feed when requested, then fetches 20 items older than feedTime. Feed
     * items are stored as feeds, but only items whose target is a post get a post update event.
     */
    private void getFollowPostsBean(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        final long feedTime = b.getLong(KEY_FEED_TIME);
        boolean useCache = b.getBoolean(KEY_USE_CACHE);

        if (useCache) {
            RealmList<DBFeed> dbFeeds = DBCommunityHelper.dbQueryFeeds(getRealmInstance());
            CommunityGetFollowPostsBeanEvent event = new CommunityGetFollowPostsBeanEvent(eventId);
            event.setErrorCode(0);
            event.setResultType(CommunityEvent.ResultType.CACHE);
            event.setFollowPostsBean(new FollowPostsBean(dbFeeds));
            EventBus.getDefault().post(event);

        }
        RxNetworkHelper.pack(CommunityApi.feed(20, feedTime), FeedResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<FeedResultData>() {
                    @Override
                    public void onApiSuccess(FeedResultData feedResultData) {
                        CommunityGetFollowPostsBeanEvent event = new CommunityGetFollowPostsBeanEvent(eventId);
                        event.setErrorCode(0);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        event.setFollowPostsBean(new FollowPostsBean(feedResultData));
                        EventBus.getDefault().post(event);
                        // The first-page flag is true only when feedTime equals
                        // FEED_WITHOUT_FEED_TIME, which is the first load of the feed.
                        DBCommunityHelper.dbAddFeeds(getRealmInstance(), feedResultData.list, feedTime == CommunityAppConstants.Constants.FEED_WITHOUT_FEED_TIME);
                        for (ApiFeed apiFeed : feedResultData.list) {
                            // Feed targets are not necessarily posts. Any other target type is
                            // cached with the feed but is not announced.
                            if (apiFeed.target instanceof ApiPost) {
                                sendPostUpdateEvent(eventId, ((ApiPost) apiFeed.target).id, true);
                            }
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        instaApiError.printStackTrace();
                        CommunityGetFollowPostsBeanEvent event = new CommunityGetFollowPostsBeanEvent(eventId);
                        event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_GET_FOLLOW_POSTS_FAIL);
                        event.setError(instaApiError.errorCode);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        throwable.printStackTrace();
                        CommunityGetFollowPostsBeanEvent event = new CommunityGetFollowPostsBeanEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Fetches the users recommended on the follow feed. It posts them as a NETWORK event, then
     * caches the accounts even when the list is empty, unlike the search variants.
     */
    private void getFeedRecommendUsers(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        RxNetworkHelper.pack(CommunityApi.getFeedRecommendUser(), GetRecommendUsersResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<GetRecommendUsersResultData>() {
                    @Override
                    public void onApiSuccess(GetRecommendUsersResultData resultData) {
                        CommunityGetFeedRecommendUsersEvent event = new CommunityGetFeedRecommendUsersEvent(eventId);
                        event.setErrorCode(0);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        event.setRecommendUsers(resultData.accountsList);
                        EventBus.getDefault().post(event);
                        DBCommunityHelper.dbAddUsers(getRealmInstance(), resultData.accountsList);
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        instaApiError.printStackTrace();
                        CommunityGetFeedRecommendUsersEvent event = new CommunityGetFeedRecommendUsersEvent(eventId);
                        event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_GET_FOLLOW_RECOMMEND_USERS_FAIL);
                        event.setError(instaApiError.errorCode);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        throwable.printStackTrace();
                        CommunityGetFeedRecommendUsersEvent event = new CommunityGetFeedRecommendUsersEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Makes the like locally first: the cached post is marked liked and a CACHE update is posted,
     * then the request is sent. The server callbacks only log errors, and nothing in this method
     * changes the cache again after the response.
     */
    private void doLike(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        final String postId = b.getString(KEY_POST_ID);

        // The local write comes first so that the UI reflects the like without waiting for the
        // network.
        DBCommunityHelper.dbAddLike(getRealmInstance(), postId);
        // false makes this a CACHE update, because the change comes from the local write and not
        // from a server response.
        sendPostUpdateEvent(eventId, postId, false);
        RxNetworkHelper.pack(CommunityApi.doLike(postId), DoLikeResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<DoLikeResultData>() {
                    @Override
                    public void onApiSuccess(DoLikeResultData doLikeResultData) {

                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        instaApiError.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Removes the like locally, announces the post, then tells the server. It mirrors doLike,
     * including callbacks that only log.
     */
    private void unLike(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        String postId = b.getString(KEY_POST_ID);
        DBCommunityHelper.dbDeleteLike(getRealmInstance(), postId);
        sendPostUpdateEvent(eventId, postId, false);
        RxNetworkHelper.pack(CommunityApi.undoLike(postId), UndoLikeResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<UndoLikeResultData>() {
                    @Override
                    public void onApiSuccess(UndoLikeResultData undoLikeResultData) {

                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        instaApiError.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Follows userId. It updates the cache and posts a CACHE user update before the server
     * request, and the server callbacks only log.
     */
    private void doFollow(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        final int userId = b.getInt(KEY_USER_ID);
        // With no logged-in user the request ends here, and no event of any kind is posted to the
        // caller.
        if (Community.getInstance().getCommunityDependency().isLoginUserNull()) {
            return;
        }

        // The follow is written locally before the server call, and the event carries the followed
        // userId so views of that user can refresh.
        DBCommunityHelper.dbAddFollow(getRealmInstance(), userId);
        CommunityUserUpdateEvent event = new CommunityUserUpdateEvent(eventId);
        event.setErrorCode(0);
        event.setResultType(CommunityEvent.ResultType.CACHE);
        event.setUserId(userId);
        EventBus.getDefault().post(event);


        RxNetworkHelper.pack(CommunityApi.doFollow(userId), DoFollowResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<DoFollowResultData>() {
                    @Override
                    public void onApiSuccess(DoFollowResultData doFollowResultData) {

                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        instaApiError.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Unfollows userId. It mirrors doFollow: it returns silently with no login, removes the follow
     * locally, posts a CACHE event, and then calls the server.
     */
    private void unFollow(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        final int userId = b.getInt(KEY_USER_ID);
        if (Community.getInstance().getCommunityDependency().isLoginUserNull()) {
            return;
        }

        DBCommunityHelper.dbDeleteFollow(getRealmInstance(), userId);
        CommunityUserUpdateEvent event = new CommunityUserUpdateEvent(eventId);
        event.setErrorCode(0);
        event.setResultType(CommunityEvent.ResultType.CACHE);
        event.setUserId(userId);
        EventBus.getDefault().post(event);

        RxNetworkHelper.pack(CommunityApi.undoFollow(userId), UndoFollowResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<UndoFollowResultData>() {
                    @Override
                    public void onApiSuccess(UndoFollowResultData undoFollowResultData) {

                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        instaApiError.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Asks the server to follow the official account. Success is only logged; no event is posted,
     * and eventId is read but not used.
     */
    private void doFollowOfficial(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);

        RxNetworkHelper.pack(CommunityApi.doFollowOfficial(), DoFollowOfficialResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<DoFollowOfficialResultData>() {
                    @Override
                    public void onApiSuccess(DoFollowOfficialResultData data) {
                        sLogger.i("DoFollowOfficialResultData " + data.getData().toString());
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        instaApiError.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Fetches recommended tags, up to size, and posts them as a NETWORK event. Nothing is cached.
     */
    private void getSearchRecommendTags(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        int size = b.getInt(KEY_SIZE);

        RxNetworkHelper.pack(CommunityApi.getSearchRecommendTags(size), GetSearchRecommendTagsResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<GetSearchRecommendTagsResultData>() {
                    @Override
                    public void onApiSuccess(GetSearchRecommendTagsResultData getSearchRecommendTagsResultData) {
                        CommunitySearchRecommendTagsEvent event = new CommunitySearchRecommendTagsEvent(eventId);
                        event.setRecommendTagsBean(new RecommendTagsBean(getSearchRecommendTagsResultData));
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        instaApiError.printStackTrace();
                        CommunitySearchRecommendTagsEvent event = new CommunitySearchRecommendTagsEvent(eventId);
                        event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_GET_SEARCH_RECOMMEND_TAGS_FAIL);
                        event.setError(instaApiError.errorCode);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        throwable.printStackTrace();
                        CommunitySearchRecommendTagsEvent event = new CommunitySearchRecommendTagsEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Searches tags by the text value and posts the matches as a NETWORK event. Nothing is cached.
     */
    private void getSearchTags(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        String value = b.getString(KEY_VALUE);
        int size = b.getInt(KEY_SIZE);

        RxNetworkHelper.pack(CommunityApi.getSearchTags(value, size), GetSearchTagsResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<GetSearchTagsResultData>() {
                    @Override
                    public void onApiSuccess(GetSearchTagsResultData getSearchTagsResultData) {
                        CommunitySearchTagsEvent event = new CommunitySearchTagsEvent(eventId);
                        event.setTagsBean(new TagsBean(getSearchTagsResultData));
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        instaApiError.printStackTrace();
                        CommunitySearchTagsEvent event = new CommunitySearchTagsEvent(eventId);
                        event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_GET_SEARCH_TAGS_FAIL);
                        event.setError(instaApiError.errorCode);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        throwable.printStackTrace();
                        CommunitySearchTagsEvent event = new CommunitySearchTagsEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });

    }

    /**
     * Fetches recommended users, up to size, posts them, and caches the accounts only when at
     * least one is returned.
     */
    private void getSearchRecommendUsers(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        int size = b.getInt(KEY_SIZE);

        RxNetworkHelper.pack(CommunityApi.getSearchRecommendUsers(size), GetSearchRecommendUsersResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<GetSearchRecommendUsersResultData>() {
                    @Override
                    public void onApiSuccess(GetSearchRecommendUsersResultData getSearchRecommendUsersResultData) {
                        CommunitySearchRecommendUsersEvent event = new CommunitySearchRecommendUsersEvent(eventId);
                        event.setRecommendUsersBean(new RecommendUsersBean(getSearchRecommendUsersResultData));
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);

                        // An empty result skips the cache write entirely, so stored users are left
                        // as they were.
                        if (getSearchRecommendUsersResultData.accountsList.size() > 0) {
                            DBCommunityHelper.dbAddUsers(getRealmInstance(), getSearchRecommendUsersResultData.accountsList);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        instaApiError.printStackTrace();
                        CommunitySearchRecommendUsersEvent event = new CommunitySearchRecommendUsersEvent(eventId);
                        event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_GET_SEARCH_RECOMMEND_USERS_FAIL);
                        event.setError(instaApiError.errorCode);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        throwable.printStackTrace();
                        CommunitySearchRecommendUsersEvent event = new CommunitySearchRecommendUsersEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Searches users by the text value, posts the matches, and caches any accounts found.
     */
    private void getSearchUsers(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        String value = b.getString(KEY_VALUE);
        int size = b.getInt(KEY_SIZE);

        RxNetworkHelper.pack(CommunityApi.getSearchUsers(value, size), GetSearchUsersResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<GetSearchUsersResultData>() {
                    @Override
                    public void onApiSuccess(GetSearchUsersResultData getSearchUsersResultData) {
                        CommunitySearchUsersEvent event = new CommunitySearchUsersEvent(eventId);
                        event.setUsersBean(new UsersBean(getSearchUsersResultData));
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                        if (getSearchUsersResultData.accountsList.size() > 0) {
                            DBCommunityHelper.dbAddUsers(getRealmInstance(), getSearchUsersResultData.accountsList);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        instaApiError.printStackTrace();
                        CommunitySearchUsersEvent event = new CommunitySearchUsersEvent(eventId);
                        event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_GET_SEARCH_USERS_FAIL);
                        event.setError(instaApiError.errorCode);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        throwable.printStackTrace();
                        CommunitySearchUsersEvent event = new CommunitySearchUsersEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);

                    }
                });
    }

    /**
     * Adds a tag to the local search history and posts a CACHE update event. The event carries no
     * list, so a subscriber has to call getSearchTagHistory again to see the new contents.
     */
    private void addSearchTagHistory(Bundle b) {
        int eventId = b.getInt(KEY_EVENT_ID);
        String value = b.getString(KEY_VALUE);
        DBCommunityHelper.dbAddSearchTagHistory(getRealmInstance(), value);
        CommunitySearchHistoryUpdateEvent event = new CommunitySearchHistoryUpdateEvent(eventId);
        event.setErrorCode(0);
        event.setResultType(CommunityEvent.ResultType.CACHE);
        EventBus.getDefault().post(event);
    }

    /**
     * Reads the stored tag history and posts it as a CACHE event with a list of strings. No server
     * call is made.
     */
    private void getSearchTagHistory(Bundle b) {
        int eventId = b.getInt(KEY_EVENT_ID);
        RealmList<DBString> historyTags = DBCommunityHelper.dbQuerySearchTagHistory(getRealmInstance());
        List<String> tags = new ArrayList<>();
        // Copies each value out of its Realm object, so subscribers receive plain strings and not
        // Realm objects, which are tied to this thread.
        for (DBString dbString : historyTags) {
            tags.add(dbString.realmGet$value());
        }

        CommunityGetSearchHistoryEvent event = new CommunityGetSearchHistoryEvent(eventId);
        event.setTagList(tags);
        event.setErrorCode(0);
        event.setResultType(CommunityEvent.ResultType.CACHE);
        EventBus.getDefault().post(event);
    }

    /**
     * Removes one tag from the local history and posts the same update event as
     * addSearchTagHistory.
     */
    private void deleteSearchTagHistory(Bundle b) {
        int eventId = b.getInt(KEY_EVENT_ID);
        String value = b.getString(KEY_VALUE);

        DBCommunityHelper.dbDeleteSearchTagHistory(getRealmInstance(), value);
        CommunitySearchHistoryUpdateEvent event = new CommunitySearchHistoryUpdateEvent(eventId);
        event.setErrorCode(0);
        event.setResultType(CommunityEvent.ResultType.CACHE);
        EventBus.getDefault().post(event);
    }

    /**
     * Clears the local tag history and posts the shared history update event.
     */
    private void deleteAllSearchTagHistory(Bundle b) {
        int eventId = b.getInt(KEY_EVENT_ID);
        DBCommunityHelper.dbDeleteAllSearchTagHistory(getRealmInstance());
        CommunitySearchHistoryUpdateEvent event = new CommunitySearchHistoryUpdateEvent(eventId);
        event.setErrorCode(0);
        event.setResultType(CommunityEvent.ResultType.CACHE);
        EventBus.getDefault().post(event);
    }

    /**
     * Fetches details for one tag. A SERVER_TAG_NOT_FOUND error is turned into a success event
     * with a null TagInfoBean, so subscribers must handle errorCode 0 with no bean. Other server
     * errors use COMMUNITY_GET_SEARCH_TAG_INFO_FAIL.
     */
    private void getSearchTagInfo(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        String value = b.getString(KEY_VALUE);

        RxNetworkHelper.pack(CommunityApi.getSearchTagInfo(value), GetSearchTagInfoResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<GetSearchTagInfoResultData>() {
                    @Override
                    public void onApiSuccess(GetSearchTagInfoResultData getSearchTagInfoResultData) {
                        CommunityGetSearchTagInfoEvent event = new CommunityGetSearchTagInfoEvent(eventId);
                        event.setTagInfoBean(new TagInfoBean(getSearchTagInfoResultData));
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        // Server code 5006 is reported as a successful empty result
                        if (instaApiError.errorCode == CommunityAppConstants.ErrorCode.SERVER_TAG_NOT_FOUND) {
                            CommunityGetSearchTagInfoEvent event = new CommunityGetSearchTagInfoEvent(eventId);
                            event.setTagInfoBean(null);
                            event.setResultType(CommunityEvent.ResultType.NETWORK);
                            event.setErrorCode(0);
                            EventBus.getDefault().post(event);
                        } else {
                            instaApiError.printStackTrace();
                            CommunityGetSearchTagInfoEvent event = new CommunityGetSearchTagInfoEvent(eventId);
                            event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_GET_SEARCH_TAG_INFO_FAIL);
                            event.setError(instaApiError.errorCode);
                            event.setResultType(CommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                        }
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        throwable.printStackTrace();
                        CommunityGetSearchTagInfoEvent event = new CommunityGetSearchTagInfoEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Fetches one page of popular posts for a tag, posts it, caches the posts and announces each
     * one. A not-found tag becomes a success event with a null bean.
     */
    private void getTagPopularPosts(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        String value = b.getString(KEY_VALUE);
        int page = b.getInt(KEY_PAGE);
        String lastPostId = b.getString(KEY_POST_ID);

        RxNetworkHelper.pack(CommunityApi.getTagPopularPosts(value, page, lastPostId), GetTagPopularPostsResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<GetTagPopularPostsResultData>() {
                    @Override
                    public void onApiSuccess(GetTagPopularPostsResultData getTagPopularPostsResultData) {
                        CommunityGetTagPopularPostsEvent event = new CommunityGetTagPopularPostsEvent(eventId);
                        event.setTagPopularPostsBean(new TagPopularPostsBean(getTagPopularPostsResultData));
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                        DBCommunityHelper.dbAddPosts(getRealmInstance(), getTagPopularPostsResultData.apiPosts);
                        for (ApiPost post : getTagPopularPostsResultData.apiPosts) {
                            sendPostUpdateEvent(eventId, post.id, true);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        // A tag the server does not know is treated as an empty result, not as a
                        // failure, so the view can show "no posts" instead of an error.
                        if (instaApiError.errorCode == CommunityAppConstants.ErrorCode.SERVER_TAG_NOT_FOUND) {
                            CommunityGetTagPopularPostsEvent event = new CommunityGetTagPopularPostsEvent(eventId);
                            event.setErrorCode(0);
                            event.setTagPopularPostsBean(null);
                            event.setResultType(CommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                        } else {
                            instaApiError.printStackTrace();
                            CommunityGetTagPopularPostsEvent event = new CommunityGetTagPopularPostsEvent(eventId);
                            event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_GET_TAG_POPULAR_POSTS_FAIL);
                            event.setError(instaApiError.errorCode);
                            event.setResultType(CommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                        }
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        throwable.printStackTrace();
                        CommunityGetTagPopularPostsEvent event = new CommunityGetTagPopularPostsEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Fetches one page of recent posts for a tag. It handles success and the not-found case
     * exactly as getTagPopularPosts does.
     */
    private void getTagRecentPosts(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        String value = b.getString(KEY_VALUE);
        int page = b.getInt(KEY_PAGE);
        String lastPostId = b.getString(KEY_POST_ID);

        RxNetworkHelper.pack(CommunityApi.getTagRecentPosts(value, page, lastPostId), GetTagRecentPostsResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<GetTagRecentPostsResultData>() {
                    @Override
                    public void onApiSuccess(GetTagRecentPostsResultData getTagRecentPostsResultData) {
                        CommunityGetTagRecentPostsEvent event = new CommunityGetTagRecentPostsEvent(eventId);
                        event.setTagRecentPostsBean(new TagRecentPostsBean(getTagRecentPostsResultData));
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                        DBCommunityHelper.dbAddPosts(getRealmInstance(), getTagRecentPostsResultData.apiPosts);
                        for (ApiPost post : getTagRecentPostsResultData.apiPosts) {
                            sendPostUpdateEvent(eventId, post.id, true);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        if (instaApiError.errorCode == CommunityAppConstants.ErrorCode.SERVER_TAG_NOT_FOUND) {
                            CommunityGetTagRecentPostsEvent event = new CommunityGetTagRecentPostsEvent(eventId);
                            event.setErrorCode(0);
                            event.setTagRecentPostsBean(null);
                            event.setResultType(CommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                        } else {
                            instaApiError.printStackTrace();
                            CommunityGetTagRecentPostsEvent event = new CommunityGetTagRecentPostsEvent(eventId);
                            event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_GET_TAG_RECENT_POSTS_FAIL);
                            event.setError(instaApiError.errorCode);
                            event.setResultType(CommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                        }
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        throwable.printStackTrace();
                        CommunityGetTagRecentPostsEvent event = new CommunityGetTagRecentPostsEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Sends a tag entry record that includes the app name used for requests. The response is only
     * logged, and no event is posted.
     */
    private void tagEntry(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        String value = b.getString(KEY_VALUE);
        String entry = b.getString(KEY_ENTRY);
        String entryType = b.getString(KEY_ENTRY_TYPE);

        RxNetworkHelper.pack(CommunityApi.entryTag(FrameworksApplication.getInstance().getFrameworksConfig().getAppNameForRequest(), value, entryType, entry), EntryTagResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<EntryTagResultData>() {
                    @Override
                    public void onApiSuccess(EntryTagResultData entryTagResultData) {
                        sLogger.i("entryTagResult:" + entryTagResultData.toString());
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        instaApiError.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Sends a report. All three callbacks post nothing, so the caller gets no confirmation event.
     */
    private void report(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        String reportType = b.getString(KEY_REPORT_TYPE);
        String targetId = b.getString(KEY_TARGET_ID);
        String reportContent = b.getString(KEY_REPORT_CONTENT);

        RxNetworkHelper.pack(CommunityApi.report(reportType, targetId, reportContent), ReportResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<ReportResultData>() {
                    @Override
                    public void onApiSuccess(ReportResultData reportResultData) {

                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        instaApiError.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Sets the privacy of one or more posts. After the server accepts the change, each id in the
     * comma-joined list is updated in the cache and announced. A single privacy event follows once
     * every listed post has been handled.
     */
    private void setPublic(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        final String postIds = b.getString(KEY_POST_ID);
        final boolean isPublic = b.getBoolean(KEY_IS_PUBLIC);

        RxNetworkHelper.pack(CommunityApi.setPublic(postIds, isPublic), SetPublicResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<SetPublicResultData>() {
                    @Override
                    public void onApiSuccess(SetPublicResultData setPublicResultData) {
                        // A null id string skips the per-post cache work, but the success event is
                        // still posted.
                        if (postIds != null) {
                            // For example, "a1,b2" splits into "a1" and "b2", and each is updated
                            // and announced on its own.
                            for (String postId : postIds.split(",")) {
                                DBCommunityHelper.dbSetPublic(getRealmInstance(), postId, isPublic);
                                // Marked as a CACHE update because it announces the local write
                                // that was just made, even though the server has confirmed the
                                // change.
                                sendPostUpdateEvent(eventId, postId, false);
                            }
                        }
                        CommunitySetPrivacyEvent event = new CommunitySetPrivacyEvent(eventId);
                        event.setErrorCode(0);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        CommunitySetPrivacyEvent event = new CommunitySetPrivacyEvent(eventId);
                        event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_SET_PRIVACY_FAIL);
                        event.setError(instaApiError.errorCode);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        instaApiError.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        CommunitySetPrivacyEvent event = new CommunitySetPrivacyEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        throwable.printStackTrace();
                    }
                });

    }

    /**
     * Posts the cached banners first, with no flag to skip them, then fetches the banner list for
     * this app from the server. On success it posts that list and replaces the cache.
     */
    private void getBanners(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        RealmList<DBBanner> dbBanners = DBCommunityHelper.dbQueryBanners(getRealmInstance());
        CommunityGetBannersBeanEvent event = new CommunityGetBannersBeanEvent(eventId);
        event.setErrorCode(0);
        event.setResultType(CommunityEvent.ResultType.CACHE);
        event.setBannersBean(new BannersBean(dbBanners));
        EventBus.getDefault().post(event);

        RxNetworkHelper.pack(CommunityApi.banner(FrameworksApplication.getInstance().getFrameworksConfig().getAppNameForRequest()), BannerResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<BannerResultData>() {
                    @Override
                    public void onApiSuccess(BannerResultData bannerResultData) {
                        CommunityGetBannersBeanEvent event = new CommunityGetBannersBeanEvent(eventId);
                        event.setErrorCode(0);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        event.setBannersBean(new BannersBean(bannerResultData));
                        EventBus.getDefault().post(event);
                        DBCommunityHelper.dbAddBanners(getRealmInstance(), bannerResultData.banners);
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        instaApiError.printStackTrace();
                        CommunityGetBannersBeanEvent event = new CommunityGetBannersBeanEvent(eventId);
                        event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_GET_BANNERS_FAIL);
                        event.setError(instaApiError.errorCode);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        throwable.printStackTrace();
                        CommunityGetBannersBeanEvent event = new CommunityGetBannersBeanEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Deletes one or more posts on the server. Only after the server confirms does it remove each
     * id from the cached own posts.
     */
    private void deletePost(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        final String postIds = b.getString(KEY_POST_ID);

        RxNetworkHelper.pack(CommunityApi.deleteShare(postIds), DeleteShareResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<DeleteShareResultData>() {
                    @Override
                    public void onApiSuccess(DeleteShareResultData deleteShareResultData) {
                        // The comma-joined id string is split so that each post is removed
                        // separately. For example, "a1,b2" removes "a1" and then "b2".
                        for (String postId : postIds.split(",")) {
                            DBCommunityHelper.dbDeleteSelfPost(getRealmInstance(), postId);
                        }

                        CommunityPostDeleteEvent event = new CommunityPostDeleteEvent(eventId);
                        event.setErrorCode(0);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        // The event carries the original comma-joined string, so a subscriber may
                        // need to split it the same way.
                        event.setPostId(postIds);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        instaApiError.printStackTrace();
                        CommunityPostDeleteEvent event = new CommunityPostDeleteEvent(eventId);
                        event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_DELETE_SHARE_FAIL);
                        event.setError(instaApiError.errorCode);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        throwable.printStackTrace();
                        CommunityPostDeleteEvent event = new CommunityPostDeleteEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Answers one post lookup from the cache, the network, or both, each with its own event. A
     * network answer is written back to the cache after it is posted.
     */
    private void getPost(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        final String postId = b.getString(KEY_POST_ID);
        boolean useCache = b.getBoolean(KEY_USE_CACHE);
        boolean useNet = b.getBoolean(KEY_USE_NET);

        if (useCache) {
            DBPost dbPost = DBCommunityHelper.dbQueryPost(getRealmInstance(), postId);
            CommunityPostBeanEvent event = new CommunityPostBeanEvent(eventId);
            event.setResultType(CommunityEvent.ResultType.CACHE);
            if (dbPost != null) {
                Post post = new Post(dbPost);
                event.setErrorCode(0);
                event.setPostBean(new PostBean(post));
            } else {
                // A missing cached post still produces a CACHE event, with DB_ERROR and no bean.
                event.setErrorCode(FrameworksAppConstants.ErrorCode.DB_ERROR);
            }
            EventBus.getDefault().post(event);
        }

        if (useNet) {
            RxNetworkHelper.pack(CommunityApi.getPostInfo(postId), GetPostInfoResultData.class)
                    .observeOn(Schedulers.from(this))
                    .subscribe(new InstaApiSubscriber<GetPostInfoResultData>() {
                        @Override
                        public void onApiSuccess(GetPostInfoResultData postInfoResultData) {
                            CommunityPostBeanEvent event = new CommunityPostBeanEvent(eventId);
                            event.setResultType(CommunityEvent.ResultType.NETWORK);
                            event.setErrorCode(0);
                            Post post = new Post(postInfoResultData.apiPost);
                            event.setPostBean(new PostBean(post));
                            EventBus.getDefault().post(event);
                            // The cache helper takes a list, so the single post is wrapped in a
                            // one-element list.
                            List<ApiPost> posts = new ArrayList<>();
                            posts.add(postInfoResultData.apiPost);
                            DBCommunityHelper.dbAddPosts(getRealmInstance(), posts);
                        }

                        @Override
                        public void onApiError(InstaApiError instaApiError) {
                            CommunityPostBeanEvent event = new CommunityPostBeanEvent(eventId);
                            event.setResultType(CommunityEvent.ResultType.NETWORK);
                            event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_GET_POST_FAIL);
                            event.setError(instaApiError.errorCode);
                            EventBus.getDefault().post(event);
                            instaApiError.printStackTrace();
                        }

                        @Override
                        public void onPlainError(Throwable throwable) {
                            CommunityPostBeanEvent event = new CommunityPostBeanEvent(eventId);
                            event.setResultType(CommunityEvent.ResultType.NETWORK);
                            event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                            EventBus.getDefault().post(event);
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    /**
     * Records that a post was shared to a platform. It is fire-and-forget: success is ignored and
     * errors are only logged.
     */
    private void addRecordShareOut(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        String postId = b.getString(KEY_POST_ID);
        String platform = b.getString(KEY_PLATFORM);

        RxNetworkHelper.pack(CommunityApi.recordShareOut(postId, platform), RecordShareOutResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<RecordShareOutResultData>() {
                    @Override
                    public void onApiSuccess(RecordShareOutResultData recordShareOutResultData) {

                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        instaApiError.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Sends one of two visit records. A click record is sent on every call. A stay-time record is
     * sent at most once per post, guarded by a local visit marker in Realm.
     */
    private void addPostVisit(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        final String postId = b.getString(KEY_POST_ID);
        final boolean fromClick = b.getBoolean(KEY_FROM_CLICK);
        final int userId = b.getInt(KEY_USER_ID);
        final String entry = b.getString(KEY_ENTRY);

        if (fromClick) {
            // Clicks are not deduplicated, so every click call produces one server request.
            RxNetworkHelper.pack(CommunityApi.recordClick(postId), RecordClickResultData.class)
                    .observeOn(Schedulers.from(this))
                    .subscribe(new InstaApiSubscriber<RecordClickResultData>() {
                        @Override
                        public void onApiSuccess(RecordClickResultData recordClickResultData) {

                        }

                        @Override
                        public void onApiError(InstaApiError instaApiError) {
                            instaApiError.printStackTrace();
                        }

                        @Override
                        public void onPlainError(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        } else {
            // The marker makes a stay-time record one per post. For example, two views of "p1"
            // send one request: the first writes the marker, and the second finds it and does
            // nothing.
            boolean existVisited = DBCommunityHelper.dbQueryExistPostForVisit(getRealmInstance(), postId);
            if (!existVisited) {
                // Written before the request goes out, so that a second view arriving while the
                // first request is still pending also finds the marker and is skipped.
                DBCommunityHelper.dbAddPostForVisit(getRealmInstance(), postId);
                RxNetworkHelper.pack(CommunityApi.recordStayTime(postId), RecordStayTimeResultData.class)
                        .observeOn(Schedulers.from(this))
                        .subscribe(new InstaApiSubscriber<RecordStayTimeResultData>() {
                            @Override
                            public void onApiSuccess(RecordStayTimeResultData recordStayTimeResultData) {
                                // Writes the marker again after success, then records the
                                // analytics event, which is sent only for views the server
                                // accepted.
                                DBCommunityHelper.dbAddPostForVisit(getRealmInstance(), postId);
                                CommunityUmengAnalytics.Community_ViewCover(entry, userId);
                            }

                            @Override
                            public void onApiError(InstaApiError instaApiError) {
                                // Removing the marker on failure lets a later view of the same
                                // post try the stay-time record again.
                                DBCommunityHelper.dbDeletePostForVisit(getRealmInstance(), postId);
                                instaApiError.printStackTrace();
                            }

                            @Override
                            public void onPlainError(Throwable throwable) {
                                DBCommunityHelper.dbDeletePostForVisit(getRealmInstance(), postId);
                                throwable.printStackTrace();
                            }
                        });
            }
        }
    }

    /**
     * Fetches the unread action count and posts it. A server error is reported with the generic
     * FrameworksAppConstants.ErrorCode.ERROR, not a community-specific code.
     */
    private void getUnReadActionCount(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        RxNetworkHelper.pack(CommunityApi.getUnreadCount(), GetUnreadCountResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<GetUnreadCountResultData>() {

                    @Override
                    public void onApiSuccess(GetUnreadCountResultData getUnreadCountResultData) {
                        CommunityUnReadActionEvent event = new CommunityUnReadActionEvent(eventId);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        event.setCount(getUnreadCountResultData.count);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        instaApiError.printStackTrace();
                        CommunityUnReadActionEvent event = new CommunityUnReadActionEvent(eventId);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        event.setError(instaApiError.errorCode);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.ERROR);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        throwable.printStackTrace();
                        CommunityUnReadActionEvent event = new CommunityUnReadActionEvent(eventId);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Posts the cached notices when requested, then fetches 20 notices older than lastTime. After
     * a successful first page, where lastTime is -1, it marks every notice as read on the server.
     */
    private void getUserNoticeList(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        final long lastTime = b.getLong(KEY_FEED_TIME);
        boolean useCache = b.getBoolean(KEY_USE_CACHE);

        if (useCache) {
            RealmList<DBNotification> dbNotificationRealmList = DBCommunityHelper.dbQueryNotifications(getRealmInstance());
            CommunityGetUserNoticeListBeanEvent event = new CommunityGetUserNoticeListBeanEvent(eventId);
            event.setErrorCode(0);
            event.setResultType(CommunityEvent.ResultType.CACHE);
            event.setNotificationsBean(new NotificationsBean(dbNotificationRealmList));
            EventBus.getDefault().post(event);
        }

        RxNetworkHelper.pack(CommunityApi.listUserNotice(lastTime, 20), ListUserNoticeResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<ListUserNoticeResultData>() {
                    @Override
                    public void onApiSuccess(ListUserNoticeResultData listUserNoticeResultData) {
                        CommunityGetUserNoticeListBeanEvent event = new CommunityGetUserNoticeListBeanEvent(eventId);
                        event.setErrorCode(0);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        event.setNotificationsBean(new NotificationsBean(listUserNoticeResultData));
                        EventBus.getDefault().post(event);
                        // The -1 cursor is the first page, and that is what the cache write's
                        // first-page flag is set from.
                        DBCommunityHelper.dbAddNotifications(getRealmInstance(), listUserNoticeResultData.notices, lastTime == -1);
                        // Notices are marked read only after the first page has actually loaded.
                        // Later pages and failed loads leave the read state unchanged.
                        if (lastTime == -1) {
                            setNoticeRead();
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        CommunityGetUserNoticeListBeanEvent event = new CommunityGetUserNoticeListBeanEvent(eventId);
                        event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_GET_USER_NOTICE_LIST_FAIL);
                        event.setError(instaApiError.errorCode);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        instaApiError.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        CommunityGetUserNoticeListBeanEvent event = new CommunityGetUserNoticeListBeanEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Marks all notices read on the server. On success it asks BackgroundTaskController to recount
     * unread notifications right away, so that any unread indicator updates without waiting for
     * the next scheduled check.
     */
    private void setNoticeRead() {
        RxNetworkHelper.pack(CommunityApi.setRead("all"), SetReadResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<SetReadResultData>() {
                    @Override
                    public void onApiSuccess(SetReadResultData setReadResultData) {
                        BackgroundTaskController.getInstance().getUnReadNotificationCountNow();
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        instaApiError.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Fetches one page, of size 20, of the user's unlisted shares and posts it as a NETWORK event.
     * Nothing is cached.
     */
    private void getContentPublished(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        int page = b.getInt(KEY_PAGE);

        RxNetworkHelper.pack(CommunityApi.listMyUnlistShare(page, 20), ListMyUnlistShareResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<ListMyUnlistShareResultData>() {
                    @Override
                    public void onApiSuccess(ListMyUnlistShareResultData listMyUnlistShareResultData) {
                        CommunityContentPublishedEvent event = new CommunityContentPublishedEvent(eventId);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        event.setContentPublishedsBean(new ContentPublishedsBean(listMyUnlistShareResultData));
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        CommunityContentPublishedEvent event = new CommunityContentPublishedEvent(eventId);
                        event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_GET_CONTENT_PUBLISHED_LIST_FAIL);
                        event.setError(instaApiError.errorCode);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        instaApiError.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        CommunityContentPublishedEvent event = new CommunityContentPublishedEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Asks the server how many items can be recovered for serial and posts that count.
     */
    private void getRecoverCount(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        String serial = b.getString(KEY_SERIAL);
        RxNetworkHelper.pack(CommunityApi.checkRecoverCount(serial), CheckRecoverCountResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<CheckRecoverCountResultData>() {
                    @Override
                    public void onApiSuccess(CheckRecoverCountResultData checkRecoverCountResultData) {
                        CommunityRecoverCountEvent event = new CommunityRecoverCountEvent(eventId);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        event.setCount(checkRecoverCountResultData.count);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        CommunityRecoverCountEvent event = new CommunityRecoverCountEvent(eventId);
                        event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_GET_RECOVER_COUNT_FAIL);
                        event.setError(instaApiError.errorCode);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        instaApiError.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        CommunityRecoverCountEvent event = new CommunityRecoverCountEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Runs the recovery for serial and posts the number the server reports as recovered.
     */
    private void recover(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        String serial = b.getString(KEY_SERIAL);

        RxNetworkHelper.pack(CommunityApi.recover(serial), RecoverResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<RecoverResultData>() {
                    @Override
                    public void onApiSuccess(RecoverResultData recoverResultData) {
                        CommunityRecoveryEvent event = new CommunityRecoveryEvent(eventId);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        event.setCount(recoverResultData.recover_count);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        CommunityRecoveryEvent event = new CommunityRecoveryEvent(eventId);
                        event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_GET_RECOVER_FAIL);
                        event.setError(instaApiError.errorCode);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        instaApiError.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        CommunityRecoveryEvent event = new CommunityRecoveryEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        // On a plain network failure, the secondary error field is also set to
                        // NETWORK_ERROR, because there is no server error code to copy.
                        event.setError(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Fetches a post's accessory for this app. It caches the accessory and announces its post only
     * when the cache helper reports that it stored something. Both error callbacks are empty, so
     * failures pass silently.
     */
    private void getAccessory(Bundle b) {
        String postId = b.getString(KEY_POST_ID);

        RxNetworkHelper.pack(CommunityApi.getAccessory(postId, FrameworksApplication.getInstance().getFrameworksConfig().getAppNameForRequest()), AccessoryResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<AccessoryResultData>() {

                    @Override
                    public void onApiSuccess(AccessoryResultData accessoryResultData) {
                        // A response without an accessory is ignored.
                        if (accessoryResultData.apiAccessory != null) {
                            ApiAccessory apiAccessory = accessoryResultData.apiAccessory;
                            if (DBCommunityHelper.dbAddAccessory(getRealmInstance(), apiAccessory)) {
                                // No caller eventId exists for this request, so the update is
                                // tagged with the application's event id.
                                sendPostUpdateEvent(FrameworksApplication.getInstance().getEventId(), apiAccessory.postId, true);
                            }
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {

                    }

                    @Override
                    public void onPlainError(Throwable throwable) {

                    }
                });
    }

    /**
     * Fetches the user's total bonus points and posts them, or posts the matching failure code.
     */
    private void getUserTotalBonusPoints(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);

        RxNetworkHelper.pack(CommunityApi.getUserTotalBonusPoints(), GetUserBonusPointsResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<GetUserBonusPointsResultData>() {

                    @Override
                    public void onApiSuccess(GetUserBonusPointsResultData getUserBonusPointsResultData) {
                        CommunityGetUserTotalBonusPointsEvent event = new CommunityGetUserTotalBonusPointsEvent(eventId);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        event.setTotalBonusPoints(getUserBonusPointsResultData.total_points);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        CommunityGetUserTotalBonusPointsEvent event = new CommunityGetUserTotalBonusPointsEvent(eventId);
                        event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_GET_USER_TOTAL_BONUS_POINTS_FAIL);
                        event.setError(instaApiError.errorCode);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        instaApiError.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        CommunityGetUserTotalBonusPointsEvent event = new CommunityGetUserTotalBonusPointsEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setError(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(CommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Answers a user lookup from the cache alone. It posts a CACHE event with the user, or with
     * DB_ERROR in the error field when that user has not been stored.
     */
    private void getUser(Bundle b) {
        int eventId = b.getInt(KEY_EVENT_ID);
        int userId = b.getInt(KEY_USER_ID);
        DBUser dbUser = DBCommunityHelper.dbQueryUser(getRealmInstance(), userId);
        CommunityGetUserEvent event;
        if (dbUser != null) {
            User user = new User(dbUser);
            event = new CommunityGetUserEvent(eventId);
            event.setUser(user);
            event.setError(0);
            event.setResultType(CommunityEvent.ResultType.CACHE);
        } else {
            event = new CommunityGetUserEvent(eventId);
            event.setError(FrameworksAppConstants.ErrorCode.DB_ERROR);
            event.setResultType(CommunityEvent.ResultType.CACHE);
        }


        EventBus.getDefault().post(event);
    }

    /**
     * Writes an account received from elsewhere into the cached user info. It posts no event, so
     * callers learn nothing about the outcome.
     */
    private void addUserInfo(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        ApiAccount apiAccount = (ApiAccount) b.getSerializable(KEY_API_ACCOUNT);
        DBCommunityHelper.dbAddUserInfo(getRealmInstance(), apiAccount);
    }

    /**
     * Announces that a post's cached state may have changed. The event carries only the id, so a
     * subscriber that needs the new state must read it again, for example with a getPost request.
     * fromNet picks NETWORK for data just received from the server and CACHE for local-only
     * changes.
     */
    private void sendPostUpdateEvent(int eventId, String postId, boolean fromNet) {
        CommunityPostUpdateEvent event = new CommunityPostUpdateEvent(eventId);
        event.setPostId(postId);
        event.setResultType(fromNet ? CommunityEvent.ResultType.NETWORK : CommunityEvent.ResultType.CACHE);
        event.setError(0);
        EventBus.getDefault().post(event);
    }

    /**
     * An inner, non-static class, so it can call the controller's private request methods. It is
     * created in onLooperPrepared and runs every message on the controller thread.
     */
    private class CommunityHandler extends Handler {

        /**
         * Wraps a request code and its Bundle in a Message and sends it to the back of the queue.
         * The boolean result is also written to the log.
         */
        public boolean enqueueMsg(int msgType, Bundle b) {
            hasMessages(msgType);
            // obtainMessage takes a Message from the shared pool with what set to msgType and this
            // handler as its target.
            Message msg = obtainMessage(msgType);
            msg.setData(b);
            // Android's sendMessage returns false when the looper is quitting. Such a request is
            // dropped without any event, and only the log shows it.
            boolean ret = sendMessage(msg);
            sLogger.i("sendMessage Result" + msgType + ret);
            return ret;
        }

        /**
         * Runs on the controller thread in the order requests were queued. Each private method
         * returns as soon as its network call is subscribed, so later requests do not wait for
         * earlier responses.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();

            // Codes without a case here, such as any value missing from the constants above, are
            // ignored and post nothing.
            switch (msg.what) {
                case COMMUNITY_REQUEST_GET_SELF_HOME_ALL_BEAN:
                    getSelfHomeAllBean(b);
                    break;
                case COMMUNITY_REQUEST_GET_SELF_HOME_POSTS_BEAN:
                    getSelfHomePostsBean(b);
                    break;
                case COMMUNITY_REQUEST_GET_CUSTOM_HOME_ALL_BEAN:
                    getCustomHomeAllBean(b);
                    break;
                case COMMUNITY_REQUEST_GET_CUSTOM_HOME_POSTS_BEAN:
                    getCustomHomePostsBean(b);
                    break;
                case COMMUNITY_REQUEST_GET_FOLLOWERS:
                    getFollowerBean(b);
                    break;
                case COMMUNITY_REQUEST_GET_FOLLOWINGS:
                    getFollowingBean(b);
                    break;
                case COMMUNITY_REQUEST_UPLOAD_AVATAR:
                    uploadAvatar(b);
                    break;
                case COMMUNITY_REQUEST_SET_NICKNAME:
                    setProfileNickName(b);
                    break;
                case COMMUNITY_REQUEST_SET_DESCRIPTION:
                    setProfileDescription(b);
                    break;
                case COMMUNITY_REQUEST_SET_GENDER:
                    setProfileGender(b);
                    break;
                case COMMUNITY_REQUEST_GET_COMMENT:
                    getComments(b);
                    break;
                case COMMUNITY_REQUEST_CREATE_COMMENT:
                    createComment(b);
                    break;
                case COMMUNITY_REQUEST_DELETE_COMMENT:
                    deleteComment(b);
                    break;
                case COMMUNITY_REQUEST_GET_USER_LIKE_POSTS_BEAN:
                    getUserLikePostsBean(b);
                    break;
                case COMMUNITY_REQUEST_GET_NEW_POSTS_BEAN:
                    getNewPostsBean(b);
                    break;
                case COMMUNITY_REQUEST_GET_HOT_POSTS_BEAN:
                    getHotPostsBean(b);
                    break;
                case COMMUNITY_REQUEST_GET_FOLLOW_POSTS_BEAN:
                    getFollowPostsBean(b);
                    break;
                case COMMUNITY_REQUEST_DELETE_POST:
                    deletePost(b);
                    break;
                case COMMUNITY_REQUEST_GET_HOME_USER_BEAN:
                    getHomeUserInfoBean(b);
                    break;
                case COMMUNITY_REQUEST_DO_LIKE:
                    doLike(b);
                    break;
                case COMMUNITY_REQUEST_UN_LIKE:
                    unLike(b);
                    break;
                case COMMUNITY_REQUEST_DO_FOLLOW:
                    doFollow(b);
                    break;
                case COMMUNITY_REQUEST_UN_FOLLOW:
                    unFollow(b);
                    break;
                case COMMUNITY_REQUEST_REPORT:
                    report(b);
                    break;
                case COMMUNITY_REQUEST_SET_PUBLIC:
                    setPublic(b);
                    break;
                case COMMUNITY_REQUEST_GET_BANNER:
                    getBanners(b);
                    break;
                case COMMUNITY_REQUEST_GET_POST_BEAN:
                    getPost(b);
                    break;
                case COMMUNITY_REQUEST_ADD_POST_VISIT:
                    addPostVisit(b);
                    break;
                case COMMUNITY_REQUEST_GET_UNREAD_ACTION_COUNT:
                    getUnReadActionCount(b);
                    break;
                case COMMUNITY_REQUEST_GET_LIST_USER_NOTICE:
                    getUserNoticeList(b);
                    break;
                case COMMUNITY_REQUEST_GET_CONTENT_PUBLISHED:
                    getContentPublished(b);
                    break;
                case COMMUNITY_REQUEST_GET_RECOVER_COUNT:
                    getRecoverCount(b);
                    break;
                case COMMUNITY_REQUEST_RECOVER:
                    recover(b);
                    break;
                case COMMUNITY_REQUEST_ADD_SHARE_OUT_RECORD:
                    addRecordShareOut(b);
                    break;
                case COMMUNITY_REQUEST_GET_USER_BEAN:
                    getUser(b);
                    break;
                case COMMUNITY_REQUEST_DO_FOLLOW_OFFICIAL:
                    doFollowOfficial(b);
                    break;
                case COMMUNITY_REQUEST_GET_SEARCH_RECOMMEND_TAGS:
                    getSearchRecommendTags(b);
                    break;
                case COMMUNITY_REQUEST_GET_SEARCH_TAGS:
                    getSearchTags(b);
                    break;
                case COMMUNITY_REQUEST_GET_SEARCH_TAG_INFO:
                    getSearchTagInfo(b);
                    break;
                case COMMUNITY_REQUEST_GET_SEARCH_RECOMMEND_USERS:
                    getSearchRecommendUsers(b);
                    break;
                case COMMUNITY_REQUEST_GET_SEARCH_USERS:
                    getSearchUsers(b);
                    break;
                case COMMUNITY_REQUEST_ADD_SEARCH_TAG_HISTORY:
                    addSearchTagHistory(b);
                    break;
                case COMMUNITY_REQUEST_GET_SEARCH_TAG_HISTORY:
                    getSearchTagHistory(b);
                    break;
                case COMMUNITY_REQUEST_DELETE_SEARCH_TAG_HISTORY:
                    deleteSearchTagHistory(b);
                    break;
                case COMMUNITY_REQUEST_DELETE_ALL_SEARCH_TAGS_HISTORY:
                    deleteAllSearchTagHistory(b);
                    break;
                case COMMUNITY_REQUEST_GET_TAG_POPULAR_POSTS:
                    getTagPopularPosts(b);
                    break;
                case COMMUNITY_REQUEST_GET_TAG_RECENT_POSTS:
                    getTagRecentPosts(b);
                    break;
                case COMMUNITY_REQUEST_TAG_ENTRY:
                    tagEntry(b);
                    break;
                case COMMUNITY_REQUEST_ADD_USERINFO:
                    addUserInfo(b);
                    break;
                case COMMUNITY_REQUEST_GET_FEED_RECOMMEND_USERS:
                    getFeedRecommendUsers(b);
                    break;
                case COMMUNITY_REQUEST_GET_POST_ACCESSORY:
                    getAccessory(b);
                    break;
                case COMMUNITY_REQUEST_GET_USER_TOTAL_BONUS_POINTS:
                    getUserTotalBonusPoints(b);
                    break;
            }
        }
    }

    /**
     * Second stage of an avatar change, delivered on the main thread. It acts only on the upload
     * whose event id matches the one stored by uploadAvatar. On success it sets the uploaded URL
     * as the profile avatar, and the server callbacks run back on the controller thread through
     * observeOn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadSimpleResultEvent(UploadSimpleResultEvent uploadEvent) {
        // Results of uploads started with other event ids are ignored here.
        if (mUploadAvatarEventId == uploadEvent.getEventId()) {
            if (uploadEvent.getErrorCode() == 0) { // Success
                // The avatar URL comes from the upload info saved in the first stage, so this must
                // run after uploadAvatar has stored that info.
                RxNetworkHelper.pack(CommunityApi.setProfile(CommunityAppConstants.Constants.NOT_RESET_PROFILE_GENDER, null, null, mUploadAvatarUploadInfo.url, null), SetProfileResultData.class)
                        .observeOn(Schedulers.from(this))
                        .subscribe(new InstaApiSubscriber<SetProfileResultData>() {
                            @Override
                            public void onApiSuccess(SetProfileResultData setProfileResultData) {
                                // The avatar returned by the server is written to both the cached
                                // user and the logged-in user's stored avatar URL, so both stay in
                                // step.
                                DBCommunityHelper.dbUpdateUserAvatar(getRealmInstance(), setProfileResultData.account.avatar);
                                Community.getInstance().getCommunityDependency().setLoginUserAvatarUrl(setProfileResultData.account.avatar);
                                CommunityUserUpdateEvent event = new CommunityUserUpdateEvent(mUploadAvatarEventId);
                                event.setErrorCode(0);
                                event.setUserId(Community.getInstance().getCommunityDependency().getLoginUserId());
                                event.setResultType(CommunityEvent.ResultType.NETWORK);
                                EventBus.getDefault().post(event);
                                ProfilePageEditUmengAnalytics.ProfileEditPage_ChangeAvatar(true);
                            }

                            @Override
                            public void onApiError(InstaApiError instaApiError) {
                                CommunityUserUpdateEvent event = new CommunityUserUpdateEvent(mUploadAvatarEventId);
                                event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_UPLOAD_AVATAR_FAIL);
                                event.setError(instaApiError.errorCode);
                                event.setResultType(CommunityEvent.ResultType.NETWORK);
                                EventBus.getDefault().post(event);
                                ProfilePageEditUmengAnalytics.ProfileEditPage_ChangeAvatar(false);
                            }

                            @Override
                            public void onPlainError(Throwable throwable) {
                                CommunityUserUpdateEvent event = new CommunityUserUpdateEvent(mUploadAvatarEventId);
                                event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                                event.setResultType(CommunityEvent.ResultType.NETWORK);
                                EventBus.getDefault().post(event);
                                ProfilePageEditUmengAnalytics.ProfileEditPage_ChangeAvatar(false);
                            }
                        });
            } else { // Fail
                // A failed upload is reported with the upload error code. NETWORK_ERROR goes in
                // the secondary field because the upload event supplies no server code.
                CommunityUserUpdateEvent event = new CommunityUserUpdateEvent(mUploadAvatarEventId);
                event.setErrorCode(CommunityAppConstants.ErrorCode.COMMUNITY_UPLOAD_AVATAR_FAIL);
                event.setError(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                event.setResultType(CommunityEvent.ResultType.NETWORK);
                EventBus.getDefault().post(event);
                ProfilePageEditUmengAnalytics.ProfileEditPage_ChangeAvatar(false);
            }
        }
    }

    /**
     * Written on the controller thread by uploadAvatar and read on the main thread when the upload
     * result arrives. It holds the id of the latest avatar upload only.
     */
    private int mUploadAvatarEventId;
    /**
     * Upload info from the first stage of the latest avatar change. Its URL becomes the new avatar
     * in onUploadSimpleResultEvent.
     */
    private GetAvatarUploadInfoResultData mUploadAvatarUploadInfo;
}
