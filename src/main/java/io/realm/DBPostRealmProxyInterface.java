/*
 * Realm accessor pairs for a post record, the widest model here: display strings, counters, flags,
 * five double view values, image and URL strings, and links to DBUser, DBAccessory, DBCampaignTag
 * and a list of DBComment. Each pair maps to one persisted field, and setters on a managed object
 * need an open Realm write transaction.
 */
package io.realm;

import com.melsatra.insta360.community.model.dbstruct.DBAccessory;
import com.melsatra.insta360.community.model.dbstruct.DBCampaignTag;
import com.melsatra.insta360.community.model.dbstruct.DBComment;
import com.melsatra.insta360.community.model.dbstruct.DBUser;

public interface DBPostRealmProxyInterface {
    public String realmGet$postId();
    public void realmSet$postId(String value);
    public String realmGet$cover();
    public void realmSet$cover(String value);
    /**
     * type and ext_post_type are both plain ints, and nothing here bounds their values.
     */
    public int realmGet$type();
    public void realmSet$type(int value);
    /**
     * creatTime is a long and keeps its spelling as it stands; renaming it means renaming the
     * model field, which changes the stored schema.
     */
    public long realmGet$creatTime();
    public void realmSet$creatTime(long value);
    public long realmGet$visit_count();
    public void realmSet$visit_count(long value);
    public String realmGet$title();
    public void realmSet$title(String value);
    /**
     * Booleans such as liking, isPublic and hasCoverData are primitives, so they read as false
     * rather than null when never set.
     */
    public boolean realmGet$liking();
    public void realmSet$liking(boolean value);
    public long realmGet$likes();
    public void realmSet$likes(long value);
    public long realmGet$commentCount();
    public void realmSet$commentCount(long value);
    public boolean realmGet$isPublic();
    public void realmSet$isPublic(boolean value);
    public boolean realmGet$hasCoverData();
    public void realmSet$hasCoverData(boolean value);
    public boolean realmGet$usingDefaultTitle();
    public void realmSet$usingDefaultTitle(boolean value);
    /**
     * The five view values eulerx, eulery, eulerz, distance and yfov are doubles, and no range is
     * stated for them.
     */
    public double realmGet$eulerx();
    public void realmSet$eulerx(double value);
    public double realmGet$eulery();
    public void realmSet$eulery(double value);
    public double realmGet$eulerz();
    public void realmSet$eulerz(double value);
    public double realmGet$distance();
    public void realmSet$distance(double value);
    public double realmGet$yfov();
    public void realmSet$yfov(double value);
    /**
     * dbComments is a to-many link; on a managed object the returned RealmList is live, so changes
     * made to it inside a write transaction are stored.
     */
    public RealmList<DBComment> realmGet$dbComments();
    public void realmSet$dbComments(RealmList<DBComment> value);
    /**
     * dbUser, dbAccessory and dbCampaignTag are to-one links that can be null when unset.
     */
    public DBUser realmGet$dbUser();
    public void realmSet$dbUser(DBUser value);
    public DBAccessory realmGet$dbAccessory();
    public void realmSet$dbAccessory(DBAccessory value);
    public String realmGet$ball_image();
    public void realmSet$ball_image(String value);
    public String realmGet$star_image();
    public void realmSet$star_image(String value);
    public String realmGet$thumb_2d_image();
    public void realmSet$thumb_2d_image(String value);
    public String realmGet$cover_shape();
    public void realmSet$cover_shape(String value);
    public String realmGet$originUrl();
    public void realmSet$originUrl(String value);
    public String realmGet$shareUrl();
    public void realmSet$shareUrl(String value);
    public String realmGet$videoPreviewUrl();
    public void realmSet$videoPreviewUrl(String value);
    public String realmGet$share_source();
    public void realmSet$share_source(String value);
    public String realmGet$shareSourceIcon();
    public void realmSet$shareSourceIcon(String value);
    public long realmGet$size();
    public void realmSet$size(long value);
    public String realmGet$title_en();
    public void realmSet$title_en(String value);
    public String realmGet$location();
    public void realmSet$location(String value);
    public String realmGet$locationEn();
    public void realmSet$locationEn(String value);
    public String realmGet$location_flag();
    public void realmSet$location_flag(String value);
    public boolean realmGet$editors_choice();
    public void realmSet$editors_choice(boolean value);
    public boolean realmGet$popular_flag();
    public void realmSet$popular_flag(boolean value);
    public DBCampaignTag realmGet$dbCampaignTag();
    public void realmSet$dbCampaignTag(DBCampaignTag value);
    public int realmGet$ext_post_type();
    public void realmSet$ext_post_type(int value);
    public int realmGet$videoWidth();
    public void realmSet$videoWidth(int value);
    public int realmGet$videoHeight();
    public void realmSet$videoHeight(int value);
}
