/*
 * Exposes the community HTTP endpoints as static calls that each obtain a CommunityHttpApi from
 * ApiFactory and return its Observable<InstaApiResult> without transforming it. The class holds no
 * state, so calls can be made in any order. Where a parameter is optional, the method tests it
 * against null, an empty string or a sentinel constant and calls a variant of the endpoint that
 * leaves it out. Free text typed by the user, such as nickname, description and comment content,
 * is URL-encoded with encodeContent before it is handed on.
 */
package com.melsatra.insta360.community.model.network.api;

import android.text.TextUtils;

import com.melsatra.insta360.community.util.CommunityAppConstants;
import com.melsatra.insta360.frameworks.model.network.ApiFactory;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import rx.Observable;

public class CommunityApi {

    public static Observable<InstaApiResult> getProfile(int userId) {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).getProfile(userId);
    }

    /**
     * page and pageSize are forwarded unchanged; no range checks are made anywhere in this class.
     */
    public static Observable<InstaApiResult> listMyShare(int page, int pageSize) {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).listMyShare(page, pageSize);
    }

    public static Observable<InstaApiResult> getUserPopularShare(int userId) {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).getUserPopularShare(userId);
    }

    public static Observable<InstaApiResult> listUserShare(int userId, int page, int pageSize) {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).listUserShare(userId, page, pageSize);
    }

    public static Observable<InstaApiResult> getMyFollower(int page, int pageSize) {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).getMyFollower(page, pageSize);
    }

    public static Observable<InstaApiResult> getUserFollower(int userId, int page, int pageSize) {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).getUserFollower(userId, page, pageSize);
    }

    public static Observable<InstaApiResult> getMyFollows(int page, int pageSize) {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).getMyFollows(page, pageSize);
    }

    public static Observable<InstaApiResult> getUserFollows(int userId, int page, int pageSize) {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).getUserFollows(userId, page, pageSize);
    }

    public static Observable<InstaApiResult> getAvatarUploadInfo() {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).getAvatarUploadInfo();
    }

    /**
     * Only nickname and description are URL-encoded; avatar and fbPage are passed as given. A null
     * nickname or description stays null after encoding.
     */
    public static Observable<InstaApiResult> setProfile(int gender, String nickname, String description, String avatar, String fbPage) {
        nickname = encodeContent(nickname);
        description = encodeContent(description);
        CommunityHttpApi api = ApiFactory.getInstaOpenApi(CommunityHttpApi.class);
        // -2 means the gender is left unchanged
        if (gender == CommunityAppConstants.Constants.NOT_RESET_PROFILE_GENDER) {
            return api.setProfileWithoutGender(nickname, description, avatar, fbPage);
        }
        // Any gender other than the sentinel is sent exactly as given, with no range check.
        return api.setProfile(gender, nickname, description, avatar, fbPage);
    }

    public static Observable<InstaApiResult> getComments(String shareId, int page, int pageSize, boolean isDesc) {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).getComments(shareId, page, pageSize, isDesc);
    }

    /**
     * content is URL-encoded first. A parentId equal to CREATE_COMMENT_WITHOUT_PARENT_ID selects
     * the endpoint that takes no parent id; any other value is sent along with the comment.
     */
    public static Observable<InstaApiResult> createComment(String shareId, String content, int parentId) {
        content = encodeContent(content);
        CommunityHttpApi api = ApiFactory.getInstaOpenApi(CommunityHttpApi.class);
        if (parentId == CommunityAppConstants.Constants.CREATE_COMMENT_WITHOUT_PARENT_ID) {
            return api.createCommentWithoutParentId(shareId, content);
        }
        return api.createComment(shareId, content, parentId);
    }

    public static Observable<InstaApiResult> deleteComment(int id) {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).deleteComment(id);
    }

    public static Observable<InstaApiResult> listUserLikeShare(int userId, int page, int pageSize) {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).listUserLikeShare(userId, page, pageSize);
    }

    /**
     * postId decides the variant. With a non-null postId the call sends count, postId and token
     * and ignores page; with a null postId it sends count and page and ignores token. For example,
     * recent(20, null, "t", 2) sends only 20 and 2.
     */
    public static Observable<InstaApiResult> recent(int count, String postId, String token, int page) {
        CommunityHttpApi api = ApiFactory.getInstaOpenApi(CommunityHttpApi.class);
        if (postId != null) {
            return api.recentWithoutToken(count, postId, token);
        }
        return api.recentWithoutPostIdToken(count, page);
    }

    /**
     * Only null selects the variant without postId; an empty string is still sent as a postId,
     * unlike the tag methods below, which use TextUtils.isEmpty.
     */
    public static Observable<InstaApiResult> popular(int count, String postId) {
        CommunityHttpApi api = ApiFactory.getInstaOpenApi(CommunityHttpApi.class);
        if (postId == null) {
            return api.popularWithoutPostIdToken(count);
        }
        return api.popularWithoutToken(count, postId);
    }

    /**
     * postId is a long here, so absence is signalled by the FEED_WITHOUT_FEED_TIME sentinel, which
     * drops it and sends only count.
     */
    public static Observable<InstaApiResult> feed(int count, long postId) {
        CommunityHttpApi api = ApiFactory.getInstaOpenApi(CommunityHttpApi.class);
        if (postId == CommunityAppConstants.Constants.FEED_WITHOUT_FEED_TIME) {
            return api.feed(count);
        }
        return api.feed(count, postId);
    }

    public static Observable<InstaApiResult> getFeedRecommendUser() {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).getFeedRecommendUser();
    }

    public static Observable<InstaApiResult> doLike(String shareId) {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).doLike(shareId);
    }

    public static Observable<InstaApiResult> undoLike(String shareId) {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).undoLike(shareId);
    }

    public static Observable<InstaApiResult> doFollow(int userId) {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).doFollow(userId);
    }

    public static Observable<InstaApiResult> undoFollow(int userId) {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).undoFollow(userId);
    }

    public static Observable<InstaApiResult> doFollowOfficial() {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).doFollowOfficial();
    }

    public static Observable<InstaApiResult> getSearchRecommendTags(int page) {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).getSearchRecommendTags(page);
    }

    /**
     * name is passed without encodeContent, unlike comment and profile text.
     */
    public static Observable<InstaApiResult> getSearchTags(String name, int page) {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).getSearchTags(name, page);
    }

    public static Observable<InstaApiResult> getSearchRecommendUsers(int page) {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).getSearchRecommendUsers(page);
    }

    public static Observable<InstaApiResult> getSearchUsers(String name, int page) {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).getSearchUsers(name, page);
    }

    public static Observable<InstaApiResult> getSearchTagInfo(String name) {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).getSearchTagInfo(name);
    }

    /**
     * TextUtils.isEmpty treats both null and "" as absent, so either value sends only name and
     * page.
     */
    public static Observable<InstaApiResult> getTagPopularPosts(String name, int page, String postId) {
        CommunityHttpApi api = ApiFactory.getInstaOpenApi(CommunityHttpApi.class);
        if (TextUtils.isEmpty(postId)) {
            return api.getTagPopularPosts(name, page);
        }
        return api.getTagPopularPosts(name, page, postId);
    }

    /**
     * Same rule as getTagPopularPosts: a null or empty postId is left out.
     */
    public static Observable<InstaApiResult> getTagRecentPosts(String name, int page, String postId) {
        CommunityHttpApi api = ApiFactory.getInstaOpenApi(CommunityHttpApi.class);
        if (TextUtils.isEmpty(postId)) {
            return api.getTagRecentPosts(name, page);
        }
        return api.getTagRecentPosts(name, page, postId);
    }

    /**
     * model is optional: null or empty leaves it out, otherwise all four values are sent; id, name
     * and tagId are always passed as given.
     */
    public static Observable<InstaApiResult> entryTag(String id, String name, String tagId, String model) {
        CommunityHttpApi api = ApiFactory.getInstaOpenApi(CommunityHttpApi.class);
        if (TextUtils.isEmpty(model)) {
            return api.entryTag(id, name, tagId);
        }
        return api.entryTag(id, name, tagId, model);
    }

    public static Observable<InstaApiResult> report(String id, String type, String reason) {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).report(id, type, reason);
    }

    public static Observable<InstaApiResult> setPublic(String id, boolean publicity) {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).setPublic(id, publicity);
    }

    public static Observable<InstaApiResult> banner(String type) {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).banner(type);
    }

    public static Observable<InstaApiResult> deleteShare(String shareId) {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).deleteShare(shareId);
    }

    public static Observable<InstaApiResult> getPostInfo(String shareId) {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).getPostInfo(shareId);
    }

    public static Observable<InstaApiResult> recordShareOut(String shareId, String medium) {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).recordShareOut(shareId, medium);
    }

    public static Observable<InstaApiResult> recordClick(String shareId) {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).recordClick(shareId);
    }

    public static Observable<InstaApiResult> recordStayTime(String shareId) {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).recordStayTime(shareId);
    }

    public static Observable<InstaApiResult> getUnreadCount() {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).getUnreadCount();
    }

    /**
     * An id of -1 is the only value that drops the id argument; any other value, including 0, is
     * sent along with page.
     */
    public static Observable<InstaApiResult> listUserNotice(long id, int page) {
        CommunityHttpApi api = ApiFactory.getInstaOpenApi(CommunityHttpApi.class);
        if (id == -1) {
            return api.listUserNotice(page);
        }
        return api.listUserNotice(id, page);
    }

    public static Observable<InstaApiResult> setRead(String id) {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).setRead(id);
    }

    public static Observable<InstaApiResult> listMyUnlistShare(int page, int pageSize) {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).listMyUnlistShare(page, pageSize);
    }

    public static Observable<InstaApiResult> checkRecoverCount(String shareId) {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).checkRecoverCount(shareId);
    }

    public static Observable<InstaApiResult> recover(String shareId) {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).recover(shareId);
    }

    public static Observable<InstaApiResult> getAccessory(String type, String model_list) {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).getAccessory(type, model_list);
    }

    public static Observable<InstaApiResult> getUserTotalBonusPoints() {
        return ApiFactory.getInstaOpenApi(CommunityHttpApi.class).getUserTotalBonusPoints();
    }


    /**
     * Returns null for null input. Otherwise it applies URLEncoder with UTF-8, which turns spaces
     * into '+' and other characters outside letters, digits and . - * _ into %XX escapes; for
     * example, "hi there!" becomes "hi+there%21". UTF-8 is a charset every Java platform must
     * support, but if the exception were thrown, result would still hold the original unencoded
     * text and that is what would be returned.
     */
    private static String encodeContent(String content) {
        if (content == null) return null;
        String result = content;
        try {
            result = URLEncoder.encode(content, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
}
