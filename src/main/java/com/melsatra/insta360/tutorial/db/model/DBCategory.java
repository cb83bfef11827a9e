/*
 * Realm-persisted category row keyed by id, carrying a name and two long timestamps that callers
 * read and write through plain accessors.
 */
package com.melsatra.insta360.tutorial.db.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DBCategory extends RealmObject {

    /**
     * Realm requires id to be unique within the category table.
     */
    @PrimaryKey
    private long id;

    private String name;

    private long modifyTime;

    private long lastModifyTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}
