/*
 * Parses a community post into counters, flags, strings and nested parts, handing thumb, account,
 * works, comments, location, campaign tag and cover data to those types' factories. Each key is
 * copied only when present, so absent numbers stay 0, absent flags stay false and absent objects
 * stay null. The one derived value, size, is taken from the works list after that list is built,
 * so the works step must run before it. ApiFeed, ApiDataLikePost and ApiDataCommentPost all reach
 * this class through getApiPost.
 */
package com.melsatra.insta360.community.model.network.result.struct;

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
    /**
     * Has no JSON key of its own; it is copied from the only work when the post has exactly one,
     * and is 0 otherwise.
     */
    public long size;
    public long like_count;
    public long comment_count;

    public boolean self_share;
    public boolean recommend;
    public boolean delete;
    public boolean using_default_title;
    /**
     * Read from the JSON key "public", which cannot be used as a Java field name.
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
     * Read from the key "app_cover_shape", not "cover_shape".
     */
    public String cover_shape;
    public ApiCoverData cover_data;
    public ApiAccount account;
    /**
     * Read from the key "location".
     */
    public ApiLocation apiLocation;
    /**
     * Read from the key "campaign_tag".
     */
    public ApiCampaignTag apiCampaignTag;
    public ApiThumb thumb;
    /**
     * Null when the "works" key is absent, and an empty list when the array is empty.
     */
    public List<ApiWork> works;
    /**
     * Follows the same rule as works: null when the key is absent, and in array order when it is
     * present.
     */
    public List<ApiComment> comments;
    public String share_source_icon;
    public int ext_post_type;

    /**
     * Returns null only for null input. The int, long and boolean fields are filled through boxed
     * getters, so a key present with a JSON null value throws NullPointerException on unboxing
     * instead of keeping the default. String and nested-object fields simply take the null.
     */
    public static ApiPost getApiPost(JSONObject jsonObject) {
        if (jsonObject != null) {
            ApiPost apiPost = new ApiPost();
            if (jsonObject.containsKey("sort_factor")) {
                apiPost.sort_factor = jsonObject.getInteger("sort_factor");
            }
            if (jsonObject.containsKey("self_share")) {
                apiPost.self_share = jsonObject.getBoolean("self_share");
            }
            if (jsonObject.containsKey("recommend")) {
                apiPost.recommend = jsonObject.getBoolean("recommend");
            }
            if (jsonObject.containsKey("url")) {
                apiPost.url = jsonObject.getString("url");
            }
            if (jsonObject.containsKey("like_count")) {
                apiPost.like_count = jsonObject.getLong("like_count");
            }
            if (jsonObject.containsKey("comment_count")) {
                apiPost.comment_count = jsonObject.getLong("comment_count");
            }
            if (jsonObject.containsKey("post_type")) {
                apiPost.post_type = jsonObject.getInteger("post_type");
            }
            if (jsonObject.containsKey("platform")) {
                apiPost.platform = jsonObject.getString("platform");
            }
            if (jsonObject.containsKey("title_en")) {
                apiPost.title_en = jsonObject.getString("title_en");
            }
            if (jsonObject.containsKey("public")) {
                apiPost.isPublic = jsonObject.getBoolean("public");
            }
            if (jsonObject.containsKey("thumb")) {
                apiPost.thumb = ApiThumb.getApiThumb(jsonObject.getJSONObject("thumb"));
            }
            if (jsonObject.containsKey("like")) {
                apiPost.like = jsonObject.getBoolean("like");
            }
            if (jsonObject.containsKey("title")) {
                apiPost.title = jsonObject.getString("title");
            }
            if (jsonObject.containsKey("photo_count")) {
                apiPost.photo_count = jsonObject.getInteger("photo_count");
            }
            // Each element is parsed with ApiComment.getApiComment and kept in the same order as
            // the array.
            if (jsonObject.containsKey("comments")) {
                JSONArray jsonArray = jsonObject.getJSONArray("comments");
                apiPost.comments = new ArrayList<>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    ApiComment comment = ApiComment.getApiComment(jsonArray.getJSONObject(i));
                    apiPost.comments.add(comment);
                }
            }
            if (jsonObject.containsKey("bgm")) {
                apiPost.bgm = jsonObject.getString("bgm");
            }
            if (jsonObject.containsKey("visit_count")) {
                apiPost.visit_count = jsonObject.getLong("visit_count");
            }
            if (jsonObject.containsKey("id")) {
                apiPost.id = jsonObject.getString("id");
            }
            if (jsonObject.containsKey("delete")) {
                apiPost.delete = jsonObject.getBoolean("delete");
            }
            if (jsonObject.containsKey("share_source")) {
                apiPost.share_source = jsonObject.getString("share_source");
            }
            if (jsonObject.containsKey("client_ip")) {
                apiPost.client_ip = jsonObject.getString("client_ip");
            }
            if (jsonObject.containsKey("type")) {
                apiPost.type = jsonObject.getString("type");
            }
            if (jsonObject.containsKey("create_time")) {
                apiPost.create_time = jsonObject.getLong("create_time");
            }
            if (jsonObject.containsKey("account")) {
                apiPost.account = ApiAccount.getApiAccount(jsonObject.getJSONObject("account"));
            }
            if (jsonObject.containsKey("work_type")) {
                apiPost.work_type = jsonObject.getString("work_type");
            }
            // The list is created before the loop, so an empty "works" array gives an empty list
            // rather than null, and the size check below then sees 0.
            if (jsonObject.containsKey("works")) {
                apiPost.works = new ArrayList<>();
                JSONArray jsonArray = jsonObject.getJSONArray("works");
                for (int i = 0; i < jsonArray.size(); i++) {
                    ApiWork apiWork = ApiWork.getApiWork(jsonArray.getJSONObject(i));
                    apiPost.works.add(apiWork);
                }
                //单个作品时记录下载文件size
                if (apiPost.works.size() == 1) {
                    // For example, one work with size 2048 gives the post a size of 2048. With two
                    // works, or an empty array, size stays 0.
                    apiPost.size = apiPost.works.get(0).size;
                }
            }
            if (jsonObject.containsKey("cover")) {
                apiPost.cover = jsonObject.getString("cover");
            }
            // The app-specific key is stored under the shorter field name cover_shape.
            if (jsonObject.containsKey("app_cover_shape")) {
                apiPost.cover_shape = jsonObject.getString("app_cover_shape");
            }
            if (jsonObject.containsKey("using_default_title")) {
                apiPost.using_default_title = jsonObject.getBoolean("using_default_title");
            }
            if (jsonObject.containsKey("location")) {
                apiPost.apiLocation = ApiLocation.getApiLocation(jsonObject.getJSONObject("location"));
            }
            if (jsonObject.containsKey("location_flag")) {
                apiPost.location_flag = jsonObject.getString("location_flag");
            }
            if (jsonObject.containsKey("campaign_tag")) {
                apiPost.apiCampaignTag = ApiCampaignTag.getApiCampaignTag(jsonObject.getJSONObject("campaign_tag"));
            }
            if (jsonObject.containsKey("share_source_icon")) {
                apiPost.share_source_icon = jsonObject.getString("share_source_icon");
            }
            // ApiCoverData.getApiCoverData reads all five of its keys without checking them, so an
            // incomplete "cover_data" object throws here.
            if (jsonObject.containsKey("cover_data")) {
                apiPost.cover_data = ApiCoverData.getApiCoverData(jsonObject.getJSONObject("cover_data"));
            }
            if (jsonObject.containsKey("popular_flag")) {
                apiPost.popular_flag = jsonObject.getBoolean("popular_flag");
            }
            if (jsonObject.containsKey("ext_post_type")) {
                apiPost.ext_post_type = jsonObject.getInteger("ext_post_type");
            }

            // Any other key in the JSON is ignored.
            return apiPost;
        }
        return null;
    }

    /**
     * Strings are printed in quotes, and nested parts print through their own toString, or as null
     * when absent.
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
