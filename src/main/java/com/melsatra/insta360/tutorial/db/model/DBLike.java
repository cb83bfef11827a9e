/*
 * Realm-persisted record linking a liked item to its category.
 */
package com.melsatra.insta360.tutorial.db.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DBLike extends RealmObject {

    private long categoryId;

    /**
     * The key is itemId, not categoryId, so the table holds at most one row per item, whatever its
     * category.
     */
    @PrimaryKey
    private long itemId;

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }
}
