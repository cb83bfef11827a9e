// Stand-in for the Kakao SDK's com.kakao.message.template.ContentObject (not served): the title,
// picture and link of a KakaoLink card.
package com.kakao.message.template;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentObject {
    private final String mTitle;
    private final String mImageUrl;
    private final LinkObject mLink;

    private ContentObject(String title, String imageUrl, LinkObject link) {
        mTitle = title;
        mImageUrl = imageUrl;
        mLink = link;
    }

    public static Builder newBuilder(String title, String imageUrl, LinkObject link) {
        return new Builder(title, imageUrl, link);
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().putOpt("title", mTitle).putOpt("image_url", mImageUrl).put("link", mLink.toJson());
    }

    public static class Builder {
        private final String mTitle;
        private final String mImageUrl;
        private final LinkObject mLink;

        Builder(String title, String imageUrl, LinkObject link) {
            mTitle = title;
            mImageUrl = imageUrl;
            mLink = link;
        }

        public ContentObject build() {
            return new ContentObject(mTitle, mImageUrl, mLink);
        }
    }
}
