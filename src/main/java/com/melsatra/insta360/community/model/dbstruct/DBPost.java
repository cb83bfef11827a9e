/*
 * Realm-persisted record of one community post, filled from a network ApiPost. The constructor
 * copies scalar values, turns the post's account, comments and campaign tag into DBUser, DBComment
 * and DBCampaignTag objects, and derives a numeric type, source URL and pixel size from the first
 * entry of works. Every field is read and written through the realmGet$/realmSet$ pairs below.
 * Realm's generated proxy subclass overrides these pairs so that a managed copy reads and writes
 * the database instead of these plain fields. Each constructor injects a proxy's object context
 * before any accessor runs.
 */
package com.melsatra.insta360.community.model.dbstruct;

import android.text.TextUtils;

import com.melsatra.insta360.community.model.network.result.struct.ApiComment;
import com.melsatra.insta360.community.model.network.result.struct.ApiPost;

import io.realm.DBPostRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class DBPost extends RealmObject implements RealmModel, DBPostRealmProxyInterface {

    /**
     * Primary key taken from ApiPost.id, so a Realm holds at most one DBPost per id, and a post
     * rebuilt from fresh API data carries the same key as the stored one.
     */
    @PrimaryKey
    public String postId;
    /**
     * Author of the post; stays null when the ApiPost has no account.
     */
    public DBUser dbUser;
    public String thumb_2d_image;
    public String star_image;
    public String ball_image;
    public String title;
    public String title_en;
    /**
     * Copied unchanged from create_time; no unit conversion happens here.
     */
    public long creatTime;
    /**
     * Filled from the zh entry of the API location, with the en entry going to locationEn; both
     * stay null when the post has no location.
     */
    public String location;
    public String locationEn;
    public String location_flag;

    /**
     * Holds only comments that came with an account, so its size can be smaller than commentCount,
     * which is copied from the server's comment_count.
     */
    public RealmList<DBComment> dbComments;
    public long likes;
    public long commentCount;
    public boolean isPublic;

    public String originUrl;
    public int type;// 1 photo 2 video 3 photo2d 4 other work type 5 no work type
    public String videoPreviewUrl;
    /**
     * Parsed from the first work's resolution for every work type, not only video; stays 0 when
     * resolution is empty or the post has no works.
     */
    public int videoWidth;
    public int videoHeight;

    public boolean liking;
    public boolean editors_choice;
    public long visit_count;

    public String shareUrl; //分享url
    public String share_source;
    public String shareSourceIcon;
    public String cover;
    public String cover_shape;
    public boolean usingDefaultTitle;

    /**
     * Never assigned by the ApiPost constructor, so it stays null unless realmSet$dbAccessory is
     * called later.
     */
    public DBAccessory dbAccessory;
    public DBCampaignTag dbCampaignTag;

    /**
     * True only when cover_data was present. distance, yfov and the three Euler values are
     * meaningful only then and otherwise keep their 0.0 default.
     */
    public boolean hasCoverData;
    public double distance;
    public double yfov;
    public double eulerx;
    public double eulery;
    public double eulerz;

    public boolean popular_flag;

    public long size;
    public int ext_post_type;

    /**
     * Maps one API post into an unmanaged DBPost. apiPost itself must be non-null. The optional
     * parts (account, location, works, comments, thumb, campaign tag, cover data) are each
     * null-checked and skipped when absent, leaving the matching fields at their defaults.
     */
    public DBPost(ApiPost apiPost) {
        // A Realm proxy must have its object context injected before the realmSet$ calls below; a
        // plain DBPost skips this step.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Values go through realmSet$ rather than direct field writes, so on a proxy subclass the
        // overriding accessors receive them.
        realmSet$postId(apiPost.id);
        if (apiPost.account != null) {
            realmSet$dbUser(new DBUser(apiPost.account));
        }
        realmSet$title(apiPost.title);
        realmSet$title_en(apiPost.title_en);
        realmSet$creatTime(apiPost.create_time);
        if (apiPost.apiLocation != null) {
            realmSet$location(apiPost.apiLocation.zh);
            realmSet$locationEn(apiPost.apiLocation.en);
        }
        realmSet$commentCount(apiPost.comment_count);
        realmSet$likes(apiPost.like_count);
        realmSet$editors_choice(apiPost.recommend);
        realmSet$isPublic(apiPost.isPublic);

        // Only the first work is read. Example: work_type "video" gives type 2 and fills originUrl
        // and videoPreviewUrl, "photo2d" gives 3, and a null work_type gives 5 with originUrl left
        // null. Any other string gives 4, including a different case such as "Photo", since equals
        // is case-sensitive.
        if (apiPost.works != null && apiPost.works.size() != 0) {
            if (apiPost.work_type == null) {
                realmSet$type(5);
            } else if (apiPost.work_type.equals("photo")) {
                realmSet$type(1);
                realmSet$originUrl(apiPost.works.get(0).app_urls.source);
            } else if (apiPost.work_type.equals("video")) {
                realmSet$type(2);
                realmSet$originUrl(apiPost.works.get(0).app_urls.source);
                realmSet$videoPreviewUrl(apiPost.works.get(0).app_urls.video_preview);
            } else if (apiPost.work_type.equals("photo2d")) {
                realmSet$type(3);
                realmSet$originUrl(apiPost.works.get(0).app_urls.source);
            } else {
                realmSet$type(4);
                realmSet$originUrl(apiPost.works.get(0).app_urls.source);
            }

            // resolution is given as "<width>x<height>"
            String resolution = apiPost.works.get(0).resolution;
            // Example: "3840x1920" splits into "3840" and "1920", giving width 3840 and height
            // 1920. A value with no "x" splits into one element, so reading index 1 throws
            // ArrayIndexOutOfBoundsException. A non-numeric part throws NumberFormatException.
            // Either exception ends the constructor before the remaining fields are set.
            if (!TextUtils.isEmpty(resolution)) {
                String[] sizeStrings = resolution.split("x");
                realmSet$videoWidth(Integer.parseInt(sizeStrings[0]));
                realmSet$videoHeight(Integer.parseInt(sizeStrings[1]));
            }
        } else {
            // With no works the post is treated as a photo (type 1) with no source URL, and width
            // and height stay 0.
            realmSet$type(1);
            realmSet$originUrl(null);
        }


        // A fresh list is created even when apiPost.comments is null, so realmGet$dbComments() is
        // non-null after this constructor.
        realmSet$dbComments(new RealmList<>());

        if (apiPost.comments != null) {
            for (ApiComment apiComment : apiPost.comments) {
                // Comments without an account are dropped rather than stored with a null author.
                if (apiComment.account != null) {
                    realmGet$dbComments().add(new DBComment(apiComment));
                }
            }
        }

        realmSet$shareUrl(apiPost.url);
        realmSet$cover(apiPost.cover);
        realmSet$cover_shape(apiPost.cover_shape);

        realmSet$liking(apiPost.like);

        realmSet$usingDefaultTitle(apiPost.using_default_title);

        // All three thumbnail URLs stay null when thumb is absent.
        if (apiPost.thumb != null) {
            realmSet$star_image(apiPost.thumb.star_image);
            realmSet$ball_image(apiPost.thumb.ball_image);
            realmSet$thumb_2d_image(apiPost.thumb.thumb2d_image);
        }

        realmSet$share_source(apiPost.share_source);
        realmSet$visit_count(apiPost.visit_count);

        realmSet$location_flag(apiPost.location_flag);
        if (apiPost.apiCampaignTag != null) {
            realmSet$dbCampaignTag(new DBCampaignTag(apiPost.apiCampaignTag));
        }

        realmSet$shareSourceIcon(apiPost.share_source_icon);

        // The else branch writes false explicitly, while the five doubles keep their 0.0 default.
        if (apiPost.cover_data != null) {
            realmSet$hasCoverData(true);
            realmSet$distance(apiPost.cover_data.distance);
            realmSet$yfov(apiPost.cover_data.yfov);
            realmSet$eulerx(apiPost.cover_data.eulerx);
            realmSet$eulery(apiPost.cover_data.eulery);
            realmSet$eulerz(apiPost.cover_data.eulerz);
        } else {
            realmSet$hasCoverData(false);
        }

        realmSet$popular_flag(apiPost.popular_flag);

        realmSet$size(apiPost.size);
        realmSet$ext_post_type(apiPost.ext_post_type);
    }

    /**
     * Public no-argument constructor that Realm needs to create instances itself. It sets no
     * fields, so every reference starts null, dbComments included, unlike after the ApiPost
     * constructor.
     */
    public DBPost() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$ball_image() {
        return ball_image;
    }

    @Override
    public long realmGet$commentCount() {
        return commentCount;
    }

    @Override
    public String realmGet$cover() {
        return cover;
    }

    @Override
    public String realmGet$cover_shape() {
        return cover_shape;
    }

    @Override
    public long realmGet$creatTime() {
        return creatTime;
    }

    @Override
    public DBAccessory realmGet$dbAccessory() {
        return dbAccessory;
    }

    @Override
    public DBCampaignTag realmGet$dbCampaignTag() {
        return dbCampaignTag;
    }

    /**
     * Returns the raw RealmList type declared by the proxy interface; the ApiPost constructor adds
     * only DBComment elements to it.
     */
    @Override
    public RealmList realmGet$dbComments() {
        return dbComments;
    }

    @Override
    public DBUser realmGet$dbUser() {
        return dbUser;
    }

    @Override
    public double realmGet$distance() {
        return distance;
    }

    @Override
    public boolean realmGet$editors_choice() {
        return editors_choice;
    }

    @Override
    public double realmGet$eulerx() {
        return eulerx;
    }

    @Override
    public double realmGet$eulery() {
        return eulery;
    }

    @Override
    public double realmGet$eulerz() {
        return eulerz;
    }

    @Override
    public int realmGet$ext_post_type() {
        return ext_post_type;
    }

    @Override
    public boolean realmGet$hasCoverData() {
        return hasCoverData;
    }

    @Override
    public boolean realmGet$isPublic() {
        return isPublic;
    }

    /**
     * Server-side like total, copied from like_count. It is kept separately from liking, and
     * nothing in this class updates one when the other changes.
     */
    @Override
    public long realmGet$likes() {
        return likes;
    }

    @Override
    public boolean realmGet$liking() {
        return liking;
    }

    @Override
    public String realmGet$location() {
        return location;
    }

    @Override
    public String realmGet$locationEn() {
        return locationEn;
    }

    @Override
    public String realmGet$location_flag() {
        return location_flag;
    }

    @Override
    public String realmGet$originUrl() {
        return originUrl;
    }

    @Override
    public boolean realmGet$popular_flag() {
        return popular_flag;
    }

    @Override
    public String realmGet$postId() {
        return postId;
    }

    @Override
    public String realmGet$shareSourceIcon() {
        return shareSourceIcon;
    }

    @Override
    public String realmGet$shareUrl() {
        return shareUrl;
    }

    @Override
    public String realmGet$share_source() {
        return share_source;
    }

    @Override
    public long realmGet$size() {
        return size;
    }

    @Override
    public String realmGet$star_image() {
        return star_image;
    }

    @Override
    public String realmGet$thumb_2d_image() {
        return thumb_2d_image;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$title_en() {
        return title_en;
    }

    /**
     * Besides the codes noted on the field, 1 also covers posts with no works at all, so type 1
     * does not guarantee a non-null originUrl.
     */
    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public boolean realmGet$usingDefaultTitle() {
        return usingDefaultTitle;
    }

    @Override
    public int realmGet$videoHeight() {
        return videoHeight;
    }

    /**
     * Filled only for type 2; null for every other type.
     */
    @Override
    public String realmGet$videoPreviewUrl() {
        return videoPreviewUrl;
    }

    @Override
    public int realmGet$videoWidth() {
        return videoWidth;
    }

    @Override
    public long realmGet$visit_count() {
        return visit_count;
    }

    @Override
    public double realmGet$yfov() {
        return yfov;
    }

    @Override
    public void realmSet$ball_image(String ball_image) {
        this.ball_image = ball_image;
    }

    @Override
    public void realmSet$commentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    @Override
    public void realmSet$cover(String cover) {
        this.cover = cover;
    }

    @Override
    public void realmSet$cover_shape(String cover_shape) {
        this.cover_shape = cover_shape;
    }

    @Override
    public void realmSet$creatTime(long creatTime) {
        this.creatTime = creatTime;
    }

    @Override
    public void realmSet$dbAccessory(DBAccessory dbAccessory) {
        this.dbAccessory = dbAccessory;
    }

    @Override
    public void realmSet$dbCampaignTag(DBCampaignTag dbCampaignTag) {
        this.dbCampaignTag = dbCampaignTag;
    }

    /**
     * Replaces the whole list reference. The ApiPost constructor calls this before adding comments
     * so that the add calls have a list to go to.
     */
    @Override
    public void realmSet$dbComments(RealmList dbComments) {
        this.dbComments = dbComments;
    }

    @Override
    public void realmSet$dbUser(DBUser dbUser) {
        this.dbUser = dbUser;
    }

    @Override
    public void realmSet$distance(double distance) {
        this.distance = distance;
    }

    @Override
    public void realmSet$editors_choice(boolean editors_choice) {
        this.editors_choice = editors_choice;
    }

    @Override
    public void realmSet$eulerx(double eulerx) {
        this.eulerx = eulerx;
    }

    @Override
    public void realmSet$eulery(double eulery) {
        this.eulery = eulery;
    }

    @Override
    public void realmSet$eulerz(double eulerz) {
        this.eulerz = eulerz;
    }

    @Override
    public void realmSet$ext_post_type(int ext_post_type) {
        this.ext_post_type = ext_post_type;
    }

    @Override
    public void realmSet$hasCoverData(boolean hasCoverData) {
        this.hasCoverData = hasCoverData;
    }

    @Override
    public void realmSet$isPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    @Override
    public void realmSet$likes(long likes) {
        this.likes = likes;
    }

    @Override
    public void realmSet$liking(boolean liking) {
        this.liking = liking;
    }

    @Override
    public void realmSet$location(String location) {
        this.location = location;
    }

    @Override
    public void realmSet$locationEn(String locationEn) {
        this.locationEn = locationEn;
    }

    @Override
    public void realmSet$location_flag(String location_flag) {
        this.location_flag = location_flag;
    }

    @Override
    public void realmSet$originUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    @Override
    public void realmSet$popular_flag(boolean popular_flag) {
        this.popular_flag = popular_flag;
    }

    @Override
    public void realmSet$postId(String postId) {
        this.postId = postId;
    }

    @Override
    public void realmSet$shareSourceIcon(String shareSourceIcon) {
        this.shareSourceIcon = shareSourceIcon;
    }

    @Override
    public void realmSet$shareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    @Override
    public void realmSet$share_source(String share_source) {
        this.share_source = share_source;
    }

    @Override
    public void realmSet$size(long size) {
        this.size = size;
    }

    @Override
    public void realmSet$star_image(String star_image) {
        this.star_image = star_image;
    }

    @Override
    public void realmSet$thumb_2d_image(String thumb_2d_image) {
        this.thumb_2d_image = thumb_2d_image;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$title_en(String title_en) {
        this.title_en = title_en;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }

    @Override
    public void realmSet$usingDefaultTitle(boolean usingDefaultTitle) {
        this.usingDefaultTitle = usingDefaultTitle;
    }

    @Override
    public void realmSet$videoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    @Override
    public void realmSet$videoPreviewUrl(String videoPreviewUrl) {
        this.videoPreviewUrl = videoPreviewUrl;
    }

    @Override
    public void realmSet$videoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    @Override
    public void realmSet$visit_count(long visit_count) {
        this.visit_count = visit_count;
    }

    /**
     * Like the other cover values, yfov is meaningful only when hasCoverData is true, so a caller
     * setting it directly should keep that flag in step.
     */
    @Override
    public void realmSet$yfov(double yfov) {
        this.yfov = yfov;
    }
}
