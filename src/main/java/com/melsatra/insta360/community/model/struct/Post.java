/*
 * Turns a community post into one plain object for the UI, always by way of a DBPost row so that
 * network and stored posts share one mapping. The Api constructor wraps the record in a new
 * DBPost, delegates, and then adds the photo count the row lacks. Nested rows become Comment,
 * User, Accessory and CampaignTag objects. The cover pose becomes an ApiCoverData only when the
 * row says it has one. Setters change only this object's fields and write nothing back to any row.
 */
package com.melsatra.insta360.community.model.struct;

import com.melsatra.insta360.community.model.dbstruct.DBAccessory;
import com.melsatra.insta360.community.model.dbstruct.DBComment;
import com.melsatra.insta360.community.model.dbstruct.DBPost;
import com.melsatra.insta360.community.model.network.result.struct.ApiCoverData;
import com.melsatra.insta360.community.model.network.result.struct.ApiPost;

import java.util.ArrayList;
import java.util.List;

/**
 * View model of a community post, read from a stored row; a network post goes through the same
 * mapping as the row (DBPost), so both give the same type, media URLs and sizes.
 * type: 1 photo, 2 video, 3 photo2d, 4 other work type, 5 no work type.
 */
public class Post {

    private String id;
    private User user;
    private String thumb_2d_image;
    private String star_image;
    private String ball_image;
    private String title;
    private String title_en;
    private long timestamp;
    private String location;
    private String locationEn;
    private String location_flag;
    private List<Comment> comments;
    private int likeCount;
    private int commentCount;
    private boolean isPublic;
    private String originUrl;
    /**
     * One of the codes listed above, copied from the row without a check.
     */
    private int type;
    private String videoPreviewUrl;
    private int videoWidth;
    private int videoHeight;
    private boolean liking;
    private boolean hasBadge;
    private long visit_count;
    private String shareUrl;
    private String shareSource;
    private String shareSourceIcon;
    private String cover;
    private String cover_shape;
    private boolean usingDefaultTitle;
    private Accessory accessory;
    private CampaignTag campaignTag;
    private ApiCoverData coverData;
    private boolean popular_flag;
    /**
     * Stays 0 for a post built from a stored row.
     */
    private int photoCount;
    private int extPostType;

    public Post(ApiPost apiPost) {
        // Delegating to the DBPost mapping keeps both constructors' results the same, apart from
        // photoCount.
        this(new DBPost(apiPost));
        // The stored row keeps no photo count.
        this.photoCount = apiPost.photo_count;
    }

    public Post(DBPost dbPost) {
        this.id = dbPost.realmGet$postId();
        // The author row is optional; without one, getUser() returns null.
        if (dbPost.realmGet$dbUser() != null) {
            this.user = new User(dbPost.realmGet$dbUser());
        }
        this.thumb_2d_image = dbPost.realmGet$thumb_2d_image();
        this.star_image = dbPost.realmGet$star_image();
        this.ball_image = dbPost.realmGet$ball_image();
        this.title = dbPost.realmGet$title();
        this.title_en = dbPost.realmGet$title_en();
        this.timestamp = dbPost.realmGet$creatTime();
        this.location = dbPost.realmGet$location();
        this.locationEn = dbPost.realmGet$locationEn();
        this.location_flag = dbPost.realmGet$location_flag();
        // Comments is never null after construction; a missing list gives an empty one.
        this.comments = new ArrayList<>();
        if (dbPost.realmGet$dbComments() != null) {
            // The list is walked as Object and cast, so an element that is not a DBComment throws
            // ClassCastException.
            for (Object dbComment : dbPost.realmGet$dbComments()) {
                comments.add(new Comment((DBComment) dbComment));
            }
        }
        this.likeCount = (int) dbPost.realmGet$likes();
        this.commentCount = (int) dbPost.realmGet$commentCount();
        this.isPublic = dbPost.realmGet$isPublic();
        this.originUrl = dbPost.realmGet$originUrl();
        this.type = dbPost.realmGet$type();
        this.videoPreviewUrl = dbPost.realmGet$videoPreviewUrl();
        this.videoWidth = dbPost.realmGet$videoWidth();
        this.videoHeight = dbPost.realmGet$videoHeight();
        this.liking = dbPost.realmGet$liking();
        this.hasBadge = dbPost.realmGet$editors_choice();
        this.visit_count = dbPost.realmGet$visit_count();
        this.shareUrl = dbPost.realmGet$shareUrl();
        this.shareSource = dbPost.realmGet$share_source();
        this.shareSourceIcon = dbPost.realmGet$shareSourceIcon();
        this.cover = dbPost.realmGet$cover();
        this.cover_shape = dbPost.realmGet$cover_shape();
        this.usingDefaultTitle = dbPost.realmGet$usingDefaultTitle();
        // Accessory and campaign tag likewise stay null when their rows are missing. A campaign
        // tag built from a row has no banner content.
        if (dbPost.realmGet$dbAccessory() != null) {
            this.accessory = new Accessory(dbPost.realmGet$dbAccessory());
        }
        if (dbPost.realmGet$dbCampaignTag() != null) {
            this.campaignTag = new CampaignTag(dbPost.realmGet$dbCampaignTag());
        }
        // Without this flag coverData stays null, even if the pose columns hold values. With it,
        // all five values are copied into a new ApiCoverData.
        if (dbPost.realmGet$hasCoverData()) {
            coverData = new ApiCoverData();
            coverData.distance = dbPost.realmGet$distance();
            coverData.yfov = dbPost.realmGet$yfov();
            coverData.eulerx = dbPost.realmGet$eulerx();
            coverData.eulery = dbPost.realmGet$eulery();
            coverData.eulerz = dbPost.realmGet$eulerz();
        }
        this.popular_flag = dbPost.realmGet$popular_flag();
        this.extPostType = dbPost.realmGet$ext_post_type();
    }

    public String getId() {
        return id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getThumb_2d_image() {
        return thumb_2d_image;
    }

    public String getStar_image() {
        return star_image;
    }

    public String getBall_image() {
        return ball_image;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle_en() {
        return title_en;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getLocation() {
        return location;
    }

    public String getLocationEn() {
        return locationEn;
    }

    public String getLocation_flag() {
        return location_flag;
    }

    public List<Comment> getComments() {
        return comments;
    }

    /**
     * Stores the list as given, without copying. A null passed here is kept, unlike after
     * construction.
     */
    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * Updates only the in-memory count. Neither the comment list nor the source row changes with
     * it.
     */
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public int getType() {
        return type;
    }

    public String getVideoPreviewUrl() {
        return videoPreviewUrl;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public boolean isLiking() {
        return liking;
    }

    /**
     * Setting it leaves likeCount as it is, so the two are changed separately.
     */
    public void setLiking(boolean liking) {
        this.liking = liking;
    }

    /**
     * An editors' choice post carries a badge.
     */
    public boolean isHasBadge() {
        return hasBadge;
    }

    public long getVisit_count() {
        return visit_count;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareSource() {
        return shareSource;
    }

    public String getShareSourceIcon() {
        return shareSourceIcon;
    }

    public String getCover() {
        return cover;
    }

    public String getCover_shape() {
        return cover_shape;
    }

    /**
     * Overrides the shape read from the row, on this object only.
     */
    public void setCover_shape(String cover_shape) {
        this.cover_shape = cover_shape;
    }

    public boolean isUsingDefaultTitle() {
        return usingDefaultTitle;
    }

    public Accessory getAccessory() {
        return accessory;
    }

    public void setAccessory(Accessory accessory) {
        this.accessory = accessory;
    }

    public CampaignTag getCampaignTag() {
        return campaignTag;
    }

    /**
     * Null when the post has no saved cover pose.
     */
    public ApiCoverData getCoverData() {
        return coverData;
    }

    public boolean isPopular_flag() {
        return popular_flag;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public int getExtPostType() {
        return extPostType;
    }

    /**
     * A link attached to a post: its name, icon and the web address (data) it opens.
     */
    public static class Accessory {
        /**
         * Post creates an Accessory only when its row has one; the fields are copied once, on
         * construction.
         */
        private String name;
        private String icon;
        private String data;

        public Accessory(DBAccessory dbAccessory) {
            this.name = dbAccessory.realmGet$name();
            this.icon = dbAccessory.realmGet$icon();
            this.data = dbAccessory.realmGet$data();
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getData() {
            return data;
        }
    }
}
