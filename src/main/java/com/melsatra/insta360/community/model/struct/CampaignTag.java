package com.melsatra.insta360.community.model.struct;

import com.melsatra.insta360.community.model.dbstruct.DBCampaignTag;
import com.melsatra.insta360.community.model.network.result.struct.ApiCampaignTag;
import com.melsatra.insta360.community.model.network.result.struct.ApiContent;

/**
 * The campaign behind a tag: its button text, where the button leads (handle_type "share_tag" opens
 * the tag page, anything else the link) and, from the tag info only, the banner content.
 */
public class CampaignTag {

    private String tagValue;
    private String text;
    private String link;
    private String handle_type;
    private Content content;

    public CampaignTag(ApiCampaignTag apiCampaignTag) {
        this.tagValue = apiCampaignTag.tag;
        this.text = apiCampaignTag.text;
        this.link = apiCampaignTag.link;
        this.handle_type = apiCampaignTag.handle_type;
        if (apiCampaignTag.apiContent != null) {
            this.content = new Content(apiCampaignTag.apiContent);
        }
    }

    /**
     * Stored rows keep no banner content, so getContent is null here.
     */
    public CampaignTag(DBCampaignTag dbCampaignTag) {
        this.tagValue = dbCampaignTag.realmGet$tag();
        this.text = dbCampaignTag.realmGet$text();
        this.link = dbCampaignTag.realmGet$link();
        this.handle_type = dbCampaignTag.realmGet$handle_type();
    }

    public String getTagValue() {
        return tagValue;
    }

    public String getText() {
        return text;
    }

    /**
     * The button's title is its text.
     */
    public String getTitle() {
        return text;
    }

    public String getLink() {
        return link;
    }

    public String getHandle_type() {
        return handle_type;
    }

    public Content getContent() {
        return content;
    }

    /**
     * The banner shown on the tag page: cover, description and a link with its text.
     */
    public static class Content {
        private String cover;
        private String description;
        private String text;
        private String link;

        public Content(ApiContent apiContent) {
            this.cover = apiContent.cover;
            this.description = apiContent.description;
            this.text = apiContent.text;
            this.link = apiContent.link;
        }

        public String getCover() {
            return cover;
        }

        public String getDescription() {
            return description;
        }

        public String getText() {
            return text;
        }

        public String getLink() {
            return link;
        }
    }
}
