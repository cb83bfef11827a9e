/*
 * Data record for one tutorial entry; getType names a kind such as TYPE_PHOTO or TYPE_VIDEO, and
 * the like flag can be written.
 */
package com.melsatra.insta360.tutorial.mvp.model;

public interface ITutorialItem {
    String TYPE_PHOTO = "photo";
    String TYPE_VIDEO = "video";

    String getCoverImageUrl();

    String getTitle();

    String getSubTitle();

    boolean isNew();

    boolean isLike();

    void setLike(boolean like);

    long getId();

    String getWebView();

    String getUrl();

    String getType();
}
