/*
 * Realm-persisted campaign tag record, keyed by its integer id and copied field by field from an
 * ApiCampaignTag. The realmGet$ and realmSet$ pairs read and write the matching public fields
 * directly.
 */
package com.melsatra.insta360.community.model.dbstruct;

import com.melsatra.insta360.community.model.network.result.struct.ApiCampaignTag;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DBCampaignTag extends RealmObject {
    @PrimaryKey
    public int id;
    public String tag;
    /**
     * A primitive boolean, so it defaults to false when the no-argument constructor is used.
     */
    public boolean enabled;
    public String text;
    public String link;
    public String handle_type;

    public DBCampaignTag() {
    }

    /**
     * apiCampaignTag must be non-null. All six values are copied as they are, nulls included, with
     * no validation or defaults added.
     */
    public DBCampaignTag(ApiCampaignTag apiCampaignTag) {
        this.link = apiCampaignTag.link;
        this.id = apiCampaignTag.id;
        this.tag = apiCampaignTag.tag;
        this.enabled = apiCampaignTag.enabled;
        this.text = apiCampaignTag.text;
        this.handle_type = apiCampaignTag.handle_type;
    }

    public boolean realmGet$enabled() {
        return enabled;
    }

    public String realmGet$handle_type() {
        return handle_type;
    }

    public int realmGet$id() {
        return id;
    }

    public String realmGet$link() {
        return link;
    }

    public String realmGet$tag() {
        return tag;
    }

    public String realmGet$text() {
        return text;
    }

    public void realmSet$enabled(boolean value) {
        enabled = value;
    }

    public void realmSet$handle_type(String value) {
        handle_type = value;
    }

    public void realmSet$id(int value) {
        id = value;
    }

    public void realmSet$link(String value) {
        link = value;
    }

    public void realmSet$tag(String value) {
        tag = value;
    }

    public void realmSet$text(String value) {
        text = value;
    }
}
