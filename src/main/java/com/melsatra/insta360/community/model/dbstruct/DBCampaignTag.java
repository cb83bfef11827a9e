package com.melsatra.insta360.community.model.dbstruct;

import com.melsatra.insta360.community.model.network.result.struct.ApiCampaignTag;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm copy of an ApiCampaignTag keyed by server id; field names follow the API, including
 * handle_type.
 */
public class DBCampaignTag extends RealmObject {
    @PrimaryKey
    public int id;
    public String tag;
    public boolean enabled;
    public String text;
    public String link;
    public String handle_type;

    public DBCampaignTag() {
    }

    /**
     * A null apiCampaignTag throws NullPointerException.
     */
    public DBCampaignTag(ApiCampaignTag apiCampaignTag) {
        this.link = apiCampaignTag.link;
        this.id = apiCampaignTag.id;
        this.tag = apiCampaignTag.tag;
        this.enabled = apiCampaignTag.enabled;
        this.text = apiCampaignTag.text;
        this.handle_type = apiCampaignTag.handle_type;
    }
}
