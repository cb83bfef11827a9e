// Stand-in for the Kakao SDK's com.kakao.message.template.LinkObject (not served): where a
// KakaoLink card or button leads, on the web and the mobile web.
package com.kakao.message.template;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkObject {
    private final String mWebUrl;
    private final String mMobileWebUrl;

    private LinkObject(Builder builder) {
        mWebUrl = builder.mWebUrl;
        mMobileWebUrl = builder.mMobileWebUrl;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().putOpt("web_url", mWebUrl).putOpt("mobile_web_url", mMobileWebUrl);
    }

    public static class Builder {
        private String mWebUrl;
        private String mMobileWebUrl;

        public Builder setWebUrl(String url) {
            mWebUrl = url;
            return this;
        }

        public Builder setMobileWebUrl(String url) {
            mMobileWebUrl = url;
            return this;
        }

        public LinkObject build() {
            return new LinkObject(this);
        }
    }
}
