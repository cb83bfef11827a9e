/*
 * Holds a single process-wide registry that gives out one instance per feature API: account,
 * community, message, share, third platform, album and tutorial. Most of these are built around an
 * app-side dependency object. init fills all seven entries, but only when the map is empty. Each
 * getter also creates and stores its own entry on first use, so a getter works whether or not init
 * has run. Only getInstance is synchronized; init and the getters read and write the HashMap
 * without locking.
 */
package com.melsatra.insta360one2.app;

import com.melsatra.insta360.account.DefaultAccountApiImpl;
import com.melsatra.insta360.account.IAccountApi;
import com.melsatra.insta360.album.AlbumApiImpl;
import com.melsatra.insta360.album.IAlbumApi;
import com.melsatra.insta360.community.DefaultCommunityApiImpl;
import com.melsatra.insta360.community.ICommunityApi;
import com.melsatra.insta360.frameworks.IApi;
import com.melsatra.insta360.frameworks.thirdplatform.DefaultThirdPlatformApiImpl;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.message.DefaultMessageApiImpl;
import com.melsatra.insta360.message.IMessageApi;
import com.melsatra.insta360.share.DefaultShareApiImpl;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.tutorial.ITutorialApi;
import com.melsatra.insta360.tutorial.module.TutorialApiImpl;
import com.melsatra.insta360one2.app.dependency.AccountDependencyImpl;
import com.melsatra.insta360one2.app.dependency.AlbumDependencyImpl;
import com.melsatra.insta360one2.app.dependency.CommunityDependencyImpl;
import com.melsatra.insta360one2.app.dependency.MessageDependencyImpl;
import com.melsatra.insta360one2.app.dependency.ShareDependencyImpl;
import com.melsatra.insta360one2.app.dependency.TutorialDependencyImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口工厂
 * 分发在app中实现的功能Api接口
 */
public class ApiFactory {

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static ApiFactory sInstance;

    /**
     * One entry per ApiType; every getter looks here first, so later calls return the same object.
     */
    private Map<ApiType, IApi> mApiMap;

    private ApiFactory() {
        mApiMap = new HashMap<>();
    }

    public static synchronized ApiFactory getInstance() {
        if (null == sInstance) {
            sInstance = new ApiFactory();
        }
        return sInstance;
    }

    public void init() {
        // Because of the isEmpty guard, a second init call keeps the existing instances. If any
        // getter ran before init, the map is no longer empty, so init adds nothing and the
        // remaining types are created by their own getters.
        if (mApiMap.isEmpty()) {
            mApiMap.put(ApiType.Account, new DefaultAccountApiImpl(new AccountDependencyImpl()));
            mApiMap.put(ApiType.Community, new DefaultCommunityApiImpl(new CommunityDependencyImpl()));
            mApiMap.put(ApiType.Message, new DefaultMessageApiImpl(new MessageDependencyImpl()));
            mApiMap.put(ApiType.Share, new DefaultShareApiImpl(new ShareDependencyImpl()));
            mApiMap.put(ApiType.ThirdPlatform, new DefaultThirdPlatformApiImpl());
            mApiMap.put(ApiType.Album, new AlbumApiImpl(new AlbumDependencyImpl()));
            mApiMap.put(ApiType.Tutorial, new TutorialApiImpl(new TutorialDependencyImpl()));
        }
    }

    public IAlbumApi getAlbumApi() {
        // Null when neither init nor an earlier call has stored an album API.
        IAlbumApi api = getApi(ApiType.Album);
        if (null == api) {
            api = new AlbumApiImpl(new AlbumDependencyImpl());
            mApiMap.put(ApiType.Album, api);
        }
        return api;
    }

    public ICommunityApi getCommunityApi() {
        ICommunityApi api = getApi(ApiType.Community);
        if (null == api) {
            api = new DefaultCommunityApiImpl(new CommunityDependencyImpl());
            mApiMap.put(ApiType.Community, api);
        }
        return api;
    }

    public IMessageApi getMessageApi() {
        IMessageApi api = getApi(ApiType.Message);
        if (null == api) {
            api = new DefaultMessageApiImpl(new MessageDependencyImpl());
            mApiMap.put(ApiType.Message, api);
        }
        return api;
    }

    public IShareApi getShareApi() {
        IShareApi api = getApi(ApiType.Share);
        if (null == api) {
            api = new DefaultShareApiImpl(new ShareDependencyImpl());
            mApiMap.put(ApiType.Share, api);
        }
        return api;
    }

    public IAccountApi getAccountApi() {
        IAccountApi api = getApi(ApiType.Account);
        if (null == api) {
            api = new DefaultAccountApiImpl(new AccountDependencyImpl());
            mApiMap.put(ApiType.Account, api);
        }
        return api;
    }

    public IThirdPlatformApi getThirdPlatformApi() {
        IThirdPlatformApi api = getApi(ApiType.ThirdPlatform);
        if (null == api) {
            api = new DefaultThirdPlatformApiImpl();
            mApiMap.put(ApiType.ThirdPlatform, api);
        }
        return api;
    }

    public ITutorialApi getTutorialApi() {
        ITutorialApi api = getApi(ApiType.Tutorial);
        if (null == api) {
            api = new TutorialApiImpl(new TutorialDependencyImpl());
            mApiMap.put(ApiType.Tutorial, api);
        }
        return api;
    }

    /**
     * The cast is unchecked and T is inferred from the caller's variable type. A value stored
     * under the wrong ApiType would therefore fail with a ClassCastException in the caller, not
     * here.
     */
    private <T extends IApi> T getApi(ApiType apiType) {
        return (T) mApiMap.get(apiType);
    }

    enum ApiType {
        Album,
        Community,
        Message,
        Share,
        Account,
        ThirdPlatform,
        Tutorial,
    }

}
