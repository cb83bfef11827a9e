/*
 * Holds a tag read either from the network or from a stored row, copying the same three fields
 * from each.
 */
package com.melsatra.insta360.community.model.struct;

import com.melsatra.insta360.community.model.dbstruct.DBTag;
import com.melsatra.insta360.community.model.network.result.struct.ApiTag;

/**
 * A search or banner tag: its text and how many posts carry it.
 */
public class Tag {

    /**
     * The fields are public and can be written directly. id has no getter and is reached only
     * through the field.
     */
    public int id;
    public String value;
    public int post_count;

    public Tag(ApiTag apiTag) {
        this.id = apiTag.id;
        this.value = apiTag.value;
        this.post_count = apiTag.post_count;
    }

    public Tag(DBTag dbTag) {
        this.id = dbTag.realmGet$id();
        this.value = dbTag.realmGet$value();
        this.post_count = dbTag.realmGet$post_count();
    }

    public String getValue() {
        return value;
    }

    public int getPost_count() {
        return post_count;
    }
}
