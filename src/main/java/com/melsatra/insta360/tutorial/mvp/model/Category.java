package com.melsatra.insta360.tutorial.mvp.model;

/**
 * One tutorial tab. modifyTime is the server's last change of the category; lastModifyTime is the change the user
 * has seen, so the tab shows a red dot while the two differ.
 */
public class Category {

    private long id;
    private String categoryName;
    private long modifyTime;
    private long lastModifyTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public boolean hasNew() {
        return modifyTime > lastModifyTime;
    }

    /**
     * The user has seen the category as it is now.
     */
    public void read() {
        lastModifyTime = modifyTime;
    }
}
