/*
 * Realm-persisted tutorial entry keyed by id. Its text fields are links to TutorialDBString
 * objects rather than plain strings. It also holds flags for new and liked state, plus the id of
 * the category it belongs to.
 */
package com.melsatra.insta360.tutorial.db.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DBTutorial extends RealmObject {

    @PrimaryKey
    private long id;

    /**
     * Each TutorialDBString is keyed by its own string value. Tutorials holding identical text
     * therefore point to the same stored string row rather than separate copies.
     */
    private TutorialDBString title;

    private TutorialDBString subTitle;

    private TutorialDBString coverImage;

    private TutorialDBString webView;

    private TutorialDBString type;

    private TutorialDBString url;

    /**
     * Read through isNew() and written through setNew(), following the usual boolean accessor
     * naming.
     */
    private boolean isNew;

    private boolean like;

    /**
     * A plain id rather than a link to DBCategory, so Realm does not check that the category
     * exists.
     */
    private long categoryId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public TutorialDBString getTitle() {
        return title;
    }

    public void setTitle(TutorialDBString title) {
        this.title = title;
    }

    public TutorialDBString getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(TutorialDBString subTitle) {
        this.subTitle = subTitle;
    }

    public TutorialDBString getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(TutorialDBString coverImage) {
        this.coverImage = coverImage;
    }

    public TutorialDBString getWebView() {
        return webView;
    }

    public void setWebView(TutorialDBString webView) {
        this.webView = webView;
    }

    public TutorialDBString getType() {
        return type;
    }

    public void setType(TutorialDBString type) {
        this.type = type;
    }

    public TutorialDBString getUrl() {
        return url;
    }

    public void setUrl(TutorialDBString url) {
        this.url = url;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }
}
