/*
 * Parses one post object from fastjson into an ApiPost whose public fields mirror the response
 * keys, and prints them through toString. getApiPost copies each scalar key only when present,
 * leaving 0, false or null otherwise. It passes nested objects to ApiThumb, ApiAccount,
 * ApiLocation, ApiCampaignTag and ApiCoverData, and array elements to ApiComment and ApiWork. Some
 * fields are named differently from their keys: public, app_cover_shape, location and
 * campaign_tag. The order of the reads has no effect, since each one writes a separate field.
 */
package com.melsatra.insta360.share.model.network.result.struct;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ApiPost {

    public int sort_factor;

    public int post_type;

    public int photo_count;

    public long visit_count;

    public long create_time;

    public long like_count;

    public long comment_count;

    public boolean self_share;

    public boolean recommend;

    public boolean delete;

    public boolean using_default_title;

    /**
     * Filled from the JSON key public, which cannot be a Java field name because it is a keyword.
     */
    public boolean isPublic;

    public boolean like;

    public boolean popular_flag;

    public String url;

    public String title;

    public String platform;

    public String title_en;

    public String bgm;

    public String id;

    public String share_source;

    public String client_ip;

    public String type;

    public String work_type;

    public String location_flag;

    public String cover;

    /**
     * Filled from the response key app_cover_shape, not cover_shape.
     */
    public String cover_shape;

    public ApiAccount account;

    /**
     * Filled from the key location through ApiLocation.getApiLocation, and null when that key is
     * absent.
     */
    public ApiLocation apiLocation;

    /**
     * Filled from the key campaign_tag, and null when that key is absent or null.
     */
    public ApiCampaignTag apiCampaignTag;

    public ApiThumb thumb;

    /**
     * Null when the response has no works key and an empty list when works is []; the elements
     * keep the array's order.
     */
    public List<ApiWork> works;

    /**
     * Follows the same rule as works: null without a comments key, otherwise one entry per array
     * element in order, including null entries for null elements.
     */
    public List<ApiComment> comments;

    public String share_source_icon;

    public ApiCoverData cover_data;

    /**
     * Returns null for a null input. Numeric and boolean keys are unboxed into primitives, so each
     * one that is present needs a non-null value. Array and object keys, when present, must hold
     * that JSON type.
     */
    public static ApiPost getApiPost(JSONObject jsonObject){
        if(jsonObject == null){
            return null;
        }

        ApiPost apiPost = new ApiPost();

        if(jsonObject.containsKey("sort_factor")) {
            apiPost.sort_factor = jsonObject.getInteger("sort_factor");
        }

        if(jsonObject.containsKey("self_share")) {
            apiPost.self_share = jsonObject.getBoolean("self_share");
        }

        if(jsonObject.containsKey("recommend")) {
            apiPost.recommend = jsonObject.getBoolean("recommend");
        }

        if(jsonObject.containsKey("url")) {
            apiPost.url = jsonObject.getString("url");
        }

        if(jsonObject.containsKey("like_count")) {
            apiPost.like_count = jsonObject.getLong("like_count");
        }

        if(jsonObject.containsKey("comment_count")) {
            apiPost.comment_count = jsonObject.getLong("comment_count");
        }

        if(jsonObject.containsKey("post_type")) {
            apiPost.post_type = jsonObject.getInteger("post_type");
        }

        if(jsonObject.containsKey("platform")) {
            apiPost.platform = jsonObject.getString("platform");
        }

        if(jsonObject.containsKey("title_en")) {
            apiPost.title_en = jsonObject.getString("title_en");
        }

        // For example, {"public": true} sets isPublic to true, while a response without the key
        // leaves it false.
        if(jsonObject.containsKey("public")) {
            apiPost.isPublic = jsonObject.getBoolean("public");
        }

        if(jsonObject.containsKey("thumb")) {
            apiPost.thumb = ApiThumb.getApiThumb(jsonObject.getJSONObject("thumb"));
        }

        if(jsonObject.containsKey("like")) {
            apiPost.like = jsonObject.getBoolean("like");
        }

        if(jsonObject.containsKey("title")) {
            apiPost.title = jsonObject.getString("title");
        }

        if(jsonObject.containsKey("photo_count")) {
            apiPost.photo_count = jsonObject.getInteger("photo_count");
        }

        if(jsonObject.containsKey("comments")) {
            // getApiComment returns null for a null element and that null is added too, so
            // comments.size() always equals the array's size.
            JSONArray commentsArray = jsonObject.getJSONArray("comments");
            apiPost.comments = new ArrayList<>();
            for (int i = 0; i < commentsArray.size(); i++) {
                ApiComment apiComment = ApiComment.getApiComment(commentsArray.getJSONObject(i));
                apiPost.comments.add(apiComment);
            }
        }

        if(jsonObject.containsKey("bgm")) {
            apiPost.bgm = jsonObject.getString("bgm");
        }

        if(jsonObject.containsKey("visit_count")) {
            apiPost.visit_count = jsonObject.getLong("visit_count");
        }

        // The post id is read as a string here, while comment and account ids are ints.
        if(jsonObject.containsKey("id")) {
            apiPost.id = jsonObject.getString("id");
        }

        if(jsonObject.containsKey("delete")) {
            apiPost.delete = jsonObject.getBoolean("delete");
        }

        if(jsonObject.containsKey("share_source")) {
            apiPost.share_source = jsonObject.getString("share_source");
        }

        if(jsonObject.containsKey("client_ip")) {
            apiPost.client_ip = jsonObject.getString("client_ip");
        }

        if(jsonObject.containsKey("type")) {
            apiPost.type = jsonObject.getString("type");
        }

        if(jsonObject.containsKey("create_time")) {
            apiPost.create_time = jsonObject.getLong("create_time");
        }

        // The post's author is parsed by the same ApiAccount.getApiAccount that parses comment
        // authors.
        if(jsonObject.containsKey("account")) {
            apiPost.account = ApiAccount.getApiAccount(jsonObject.getJSONObject("account"));
        }

        if(jsonObject.containsKey("work_type")) {
            apiPost.work_type = jsonObject.getString("work_type");
        }

        // The list is created before the array is fetched, and each element goes through
        // ApiWork.getApiWork in index order.
        if(jsonObject.containsKey("works")) {
            apiPost.works = new ArrayList<>();
            JSONArray worksArray = jsonObject.getJSONArray("works");
            for (int i = 0; i < worksArray.size(); i++) {
                ApiWork apiWork = ApiWork.getApiWork(worksArray.getJSONObject(i));
                apiPost.works.add(apiWork);
            }
        }

        if(jsonObject.containsKey("cover")) {
            apiPost.cover = jsonObject.getString("cover");
        }

        if(jsonObject.containsKey("app_cover_shape")) {
            apiPost.cover_shape = jsonObject.getString("app_cover_shape");
        }

        if(jsonObject.containsKey("using_default_title")) {
            apiPost.using_default_title = jsonObject.getBoolean("using_default_title");
        }

        // The location object goes through ApiLocation, which reads zh only when en is present.
        if(jsonObject.containsKey("location")) {
            apiPost.apiLocation = ApiLocation.getApiLocation(jsonObject.getJSONObject("location"));
        }

        if(jsonObject.containsKey("location_flag")) {
            apiPost.location_flag = jsonObject.getString("location_flag");
        }

        if(jsonObject.containsKey("campaign_tag")) {
            apiPost.apiCampaignTag = ApiCampaignTag.getApiCampaignTag(jsonObject.getJSONObject("campaign_tag"));
        }

        if(jsonObject.containsKey("share_source_icon")) {
            apiPost.share_source_icon = jsonObject.getString("share_source_icon");
        }

        // getApiCoverData reads all five cover keys without checking them, so a cover_data object
        // here must carry each of them.
        if(jsonObject.containsKey("cover_data")) {
            apiPost.cover_data = ApiCoverData.getApiCoverData(jsonObject.getJSONObject("cover_data"));
        }

        if(jsonObject.containsKey("popular_flag")) {
            apiPost.popular_flag = jsonObject.getBoolean("popular_flag");
        }

        return apiPost;
    }

    /**
     * Nested objects and lists are printed through their own toString, so one call also prints the
     * account, thumb, works and comments.
     */
    @Override
    public String toString() {
        return "ApiPost{" +
                "sort_factor=" + sort_factor +
                ", post_type=" + post_type +
                ", photo_count=" + photo_count +
                ", visit_count=" + visit_count +
                ", create_time=" + create_time +
                ", like_count=" + like_count +
                ", comment_count=" + comment_count +
                ", self_share=" + self_share +
                ", recommend=" + recommend +
                ", delete=" + delete +
                ", using_default_title=" + using_default_title +
                ", isPublic=" + isPublic +
                ", like=" + like +
                ", url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", platform='" + platform + '\'' +
                ", title_en='" + title_en + '\'' +
                ", bgm='" + bgm + '\'' +
                ", id='" + id + '\'' +
                ", share_source='" + share_source + '\'' +
                ", client_ip='" + client_ip + '\'' +
                ", type='" + type + '\'' +
                ", work_type='" + work_type + '\'' +
                ", location_flag='" + location_flag + '\'' +
                ", cover='" + cover + '\'' +
                ", cover_shape='" + cover_shape + '\'' +
                ", account=" + account +
                ", apiLocation=" + apiLocation +
                ", apiCampaignTag=" + apiCampaignTag +
                ", thumb=" + thumb +
                ", works=" + works +
                ", comments=" + comments +
                ", share_source_icon='" + share_source_icon + '\'' +
                ", cover_data=" + cover_data +
                '}';
    }
}
