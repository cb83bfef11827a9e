/*
 * A plain holder for one tutorial item. Each private field has a setter and a getter that do no
 * checks and no conversion, so whatever the parser sets is returned unchanged. An item built
 * without setters holds 0, null or false.
 */
package com.melsatra.insta360.tutorial.request.model;

/**
 * One tutorial item of a getTutorialItems page, as the server sends it ("new" is the JSON name of isNew).
 */
public class ItemDto {
    private long id;
    private String title;
    private String subtitle;
    private String cover;
    private String type;
    private String url;
    private String webview;
    /**
     * The field is read and written through setNew and getNew, not isNew-style accessors. Under
     * bean naming, those accessor names are what give the property its JSON name; renaming them
     * changes that name.
     */
    private boolean isNew;
    /**
     * This stays false unless setLike is called.
     */
    private boolean like;

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCover() {
        return cover;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setWebview(String webview) {
        this.webview = webview;
    }

    public String getWebview() {
        return webview;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean getNew() {
        return isNew;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public boolean getLike() {
        return like;
    }
}
