/*
 * Declares, as a Retrofit interface, the HTTP endpoints that the community features call: feeds,
 * follows, shares, likes, comments, tags, profiles, notices, banners and credit points. Every
 * method returns an RxJava Observable of the raw InstaApiResult, so the interface itself does no
 * parsing. GET methods put their arguments in the query string or, through @Path, into the URL
 * itself. Every POST method is @FormUrlEncoded and sends its @Field arguments as a form body.
 * Several names come as overloads on one path that differ only by an extra cursor or optional
 * argument, so the overload chosen decides whether that parameter is sent. Paths that start with a
 * slash resolve from the host root of the base URL, and the others resolve below its full path.
 */
package com.melsatra.insta360.community.model.network.api;

import com.melsatra.insta360.frameworks.model.network.InstaApiResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface CommunityHttpApi {

    /**
     * 获取 Feed列表
     */
    @GET("community/v1/feeds")
    Observable<InstaApiResult> feed(@Query("page_size") int page_size);

    /**
     * Same endpoint as the one-argument feed, plus feeds_time as a long query parameter. The
     * one-argument form sends page_size alone, while this one sends both, for example
     * page_size=20&feeds_time=t. FeedResultData reads a feeds_time value of the same long type
     * from the feed response. Because feeds_time is primitive, it cannot be left out by passing
     * null; leaving it out needs the shorter overload.
     */
    @GET("community/v1/feeds")
    Observable<InstaApiResult> feed(@Query("page_size") int page_size, @Query("feeds_time") long feeds_time);

    /**
     * 获取 推荐的用户
     */
    @GET("follow/v1/getRecommend")
    Observable<InstaApiResult> getFeedRecommendUser();

    /**
     * 获取用户所有分享的内容
     */
    @GET("share/v1/listUserShare")
    Observable<InstaApiResult> listUserShare(@Query("page_number") int page_number, @Query("page_size") int page_size,
                                             @Query("user_id") int user_id);


    /**
     * 获取 关注的用户列表
     */
    @GET("follow/v1/getMyFollows")
    Observable<InstaApiResult> getMyFollows(@Query("page_number") int page_number,
                                            @Query("page_size") int page_size);


    /**
     * 获取 粉丝用户列表
     */
    @GET("follow/v1/getMyFollower")
    Observable<InstaApiResult> getMyFollower(@Query("page_number") int page_number,
                                             @Query("page_size") int page_size);

    /**
     * 判断 恢复分享数量
     */
    @GET("/share/v1/checkRecoverCount")
    Observable<InstaApiResult> checkRecoverCount(@Query("serial") String serial);

    /**
     * 恢复分享数量
     */
    @FormUrlEncoded
    @POST("share/v1/recover")
    Observable<InstaApiResult> recover(@Field("serial") String serial);

    /**
     * 记录 作品的点击
     */
    @GET("/share/v1/click/record/{post_id}")
    Observable<InstaApiResult> recordClick(@Path("post_id") String postId);

    /**
     * 记录 作品的停留
     */
    @GET("/share/v1/peek/record/{post_id}")
    Observable<InstaApiResult> recordStayTime(@Path("post_id") String postId);

    /**
     * 记录 作品的分享
     */
    @GET("/share/v1/shareOut/record/{post_id}")
    Observable<InstaApiResult> recordShareOut(@Path("post_id") String postId, @Query("platform") String platform);

    /**
     * 搜索 用户接口
     */
    @GET("account/v1/search")
    Observable<InstaApiResult> getSearchUsers(@Query("value") String value,
                                               @Query("size") int size);

    /**
     * 搜索 话题接口
     */
    @GET("share/v1/tag/search")
    Observable<InstaApiResult> getSearchTags(@Query("value") String value,
                                              @Query("size") int size);

    /**
     * 搜索话题接口
     */
    @GET("share/v1/tag/info")
    Observable<InstaApiResult> getSearchTagInfo(@Query("tag") String tag);

    /**
     * 话题热门帖子接口
     */
    @GET("share/v1/tag/getPopularPosts")
    Observable<InstaApiResult> getTagPopularPosts(@Query("tag") String tag,
                                                   @Query("page_size") int page_size);

    /**
     * Adds post_id to the popular-posts query, while the two-argument form above sends only tag
     * and page_size. Retrofit leaves out a query parameter whose String value is null, so passing
     * a null post_id here produces the same request as the shorter overload. popularWithoutToken
     * and popularWithoutPostIdToken follow the same pattern on community/content/feature with
     * page_size and an optional post_id.
     */
    @GET("share/v1/tag/getPopularPosts")
    Observable<InstaApiResult> getTagPopularPosts(@Query("tag") String tag,
                                                   @Query("page_size") int page_size,
                                                   @Query("post_id") String post_id);

    /**
     * 话题最新帖子接口
     */
    @GET("share/v1/tag/getRecentPosts")
    Observable<InstaApiResult> getTagRecentPosts(@Query("tag") String tag,
                                                  @Query("page_size") int page_size);

    /**
     * Recent-posts counterpart of the overload above: the same tag and page_size, plus a post_id
     * that is sent only when non-null. The two methods on community/v1/content/recent differ in
     * more than one argument. recentWithoutToken sends post_id and queue as strings, while
     * recentWithoutPostIdToken sends only an int queue_index next to page_size.
     */
    @GET("share/v1/tag/getRecentPosts")
    Observable<InstaApiResult> getTagRecentPosts(@Query("tag") String tag,
                                                  @Query("page_size") int page_size,
                                                  @Query("post_id") String post_id);

    /**
     * 搜索 热门推荐用户接口
     */
    @GET("account/v1/search/getRecommend")
    Observable<InstaApiResult> getSearchRecommendUsers(@Query("size") int size);

    /**
     * 搜索 热门推荐话题接口
     */
    @GET("share/v1/tag/search/getRecommend")
    Observable<InstaApiResult> getSearchRecommendTags(@Query("size") int size);

    /**
     * 关注 官方账号接口
     */
    @GET("follow/v1/followOfficial")
    Observable<InstaApiResult> doFollowOfficial();

    /**
     * 关注 用户接口
     */
    @FormUrlEncoded
    @POST("follow/v1/doFollow")
    Observable<InstaApiResult> doFollow(@Field("user_id") int user_id);

    /**
     * 取消 关注 用户接口
     */
    @FormUrlEncoded
    @POST("follow/v1/undoFollow")
    Observable<InstaApiResult> undoFollow(@Field("user_id") int user_id);

    /**
     * 点赞接口
     *
     * @param post_id 资源ID
     */
    @GET("share/v1/like/doLike/{post_id}")
    Observable<InstaApiResult> doLike(@Path("post_id") String post_id);

    /**
     * 取消 点赞接口
     *
     * @param post_id 资源ID
     */
    @GET("share/v1/like/undoLike/{post_id}")
    Observable<InstaApiResult> undoLike(@Path("post_id") String post_id);

    /**
     * 获取 官方用户发布精选作品
     */
    @GET("community/content/feature")
    Observable<InstaApiResult> popularWithoutToken(@Query("page_size") int page_size,
                                                    @Query("post_id") String post_id);

    /**
     * 获取 官方用户发布精选作品
     */
    @GET("community/content/feature")
    Observable<InstaApiResult> popularWithoutPostIdToken(@Query("page_size") int page_size);

    /**
     * 获取 最新用户发布最新作品
     */
    @GET("community/v1/content/recent")
    Observable<InstaApiResult> recentWithoutToken(@Query("page_size") int page_size,
                                                   @Query("post_id") String post_id,
                                                   @Query("queue") String queue);

    /**
     * 获取 最新用户发布最新作品
     */
    @GET("community/v1/content/recent")
    Observable<InstaApiResult> recentWithoutPostIdToken(@Query("page_size") int page_size,
                                                         @Query("queue_index") int queue_index);

    /**
     * 获取 作品的评论列表接口
     */
    @GET("share/v1/comment/getComments")
    Observable<InstaApiResult> getComments(@Query("post_id") String postId, @Query("page_number") int pageNumber,
                                           @Query("page_size") int pageSize, @Query("desc") boolean sort);

    /**
     * 删除分享接口
     */
    @FormUrlEncoded
    @POST("share/v1/delete")
    Observable<InstaApiResult> deleteShare(@Field("post_id") String postId);

    /**
     * 设置 公开标识接口
     */
    @FormUrlEncoded
    @POST("share/v1/setPublic")
    Observable<InstaApiResult> setPublic(@Field("post_id") String postId, @Field("public") boolean isPublic);

    /**
     * 设置个人资料接口
     */
    @FormUrlEncoded
    @POST("/account/v1/setProfile")
    Observable<InstaApiResult> setProfile(@Field("gender") int gender, @Field("nickname") String nickname, @Field("description") String description, @Field("avatar") String avatar, @Field("email") String email);

    /**
     * 设置个人资料接口
     */
    @FormUrlEncoded
    @POST("/account/v1/setProfile")
    Observable<InstaApiResult> setProfileWithoutGender(@Field("nickname") String nickname, @Field("description") String description, @Field("avatar") String avatar, @Field("email") String email);

    /**
     * 获取个人资料接口
     */
    @GET("/account/v1/getProfile")
    Observable<InstaApiResult> getProfile(@Query("user_id") int userId);

    /**
     * 获取头像上传信息接口
     */
    @GET("account/v1/getAvatarUploadInfo")
    Observable<InstaApiResult> getAvatarUploadInfo();

    /**
     * 获取 用户的粉丝列表接口
     */
    @GET("follow/v1/getUserFollower")
    Observable<InstaApiResult> getUserFollower(@Query("user_id") int user_id,
                                               @Query("page_number") int page_number,
                                               @Query("page_size") int page_size);

    /**
     * 获取 用户关注的用户列表接口
     */
    @GET("follow/v1/getUserFollows")
    Observable<InstaApiResult> getUserFollows(@Query("user_id") int user_id,
                                              @Query("page_number") int page_number,
                                              @Query("page_size") int page_size);

    /**
     * 获取 用户喜欢的分享列表接口
     */
    @GET("share/v1/listUserLikeShare")
    Observable<InstaApiResult> listUserLikeShare(@Query("page_number") int page_number, @Query("page_size") int page_size, @Query("user_id") int user_id);

    /**
     * 获取 自己未公开的分享列表接口
     */
    @GET("share/v1/listMyUnlistShare")
    Observable<InstaApiResult> listMyUnlistShare(@Query("page_number") int page_number,@Query("page_size") int page_size);

    /**
     * 获取 自己的分享列表接口
     */
    @GET("share/v1/listMyShare")
    Observable<InstaApiResult> listMyShare(@Query("page_number") int page_number, @Query("page_size") int page_size);

    /**
     * 接口: 实体资源信息获取接口
     */
    @GET("share/v1/info/{url}")
    Observable<InstaApiResult> getPostInfo(@Path("url") String serialNumber);

    /**
     * 举报接口
     */
    @FormUrlEncoded
    @POST("operation/v1/report")
    Observable<InstaApiResult> report(@Field("type") String type, @Field("target") String target, @Field("content") String content);

    /**
     * 创建评论：二级评论需要填写parent_id
     */
    @FormUrlEncoded
    @POST("share/v1/comment/create")
    Observable<InstaApiResult> createComment(@Field("post_id") String postId, @Field("content") String content, @Field("parent_id") int parent_id);

    /**
     * 创建评论
     */
    @FormUrlEncoded
    @POST("share/v1/comment/create")
    Observable<InstaApiResult> createCommentWithoutParentId(@Field("post_id") String postId, @Field("content") String content);

    /**
     * 删除评论
     */
    @FormUrlEncoded
    @POST("share/v1/comment/delete")
    Observable<InstaApiResult> deleteComment(@Field("comment_id") int commentId);

    /**
     * 记录进入话题的结果
     */
    @FormUrlEncoded
    @POST("app/v1/common/record/enterTagResult")
    Observable<InstaApiResult> entryTag(@Field("app") String app, @Field("tag") String tag, @Field("entry_type") String entryType);

    /**
     * 记录进入话题的结果
     */
    @FormUrlEncoded
    @POST("app/v1/common/record/enterTagResult")
    Observable<InstaApiResult> entryTag(@Field("app") String app, @Field("tag") String tag, @Field("entry_type") String entryType, @Field("entry") String entry);

    /**
     * 获取配件分享
     */
    @GET("/community/v1/accessory/get")
    Observable<InstaApiResult> getAccessory(@Query("post_id") String post_id, @Query("app") String app);

    /**
     * 获取Banner
     */
    @GET("/community/v1/banner")
    Observable<InstaApiResult> banner(@Query("app") String app);

    /**
     * 获取消息未读数
     */
    @GET("/notice/v1/getUnreadCount")
    Observable<InstaApiResult> getUnreadCount();

    /**
     * 获取用户回复(消息) 信息
     */
    @GET("/notice/v1/listUserNotice")
    Observable<InstaApiResult> listUserNotice(@Query("page_size") int page_size);

    /**
     * 获取用户回复(消息) 信息
     */
    @GET("/notice/v1/listUserNotice")
    Observable<InstaApiResult> listUserNotice(@Query("timestamp") long timestamp, @Query("page_size") int page_size);

    /**
     * 消息设置为已读
     */
    @FormUrlEncoded
    @POST("/notice/v1/setRead")
    Observable<InstaApiResult> setRead(@Field("notice_ids") String notice_ids);

    /**
     * 获取 用户的热门分享列表接口
     */
    @GET("/share/v1/getUserPopularShare")
    Observable<InstaApiResult> getUserPopularShare(@Query("user_id") int user_id);

    /**
     * 获取用户的总奖励积分
     */
    @GET("/credit/account/getTotalPoints")
    Observable<InstaApiResult> getUserTotalBonusPoints();
}
