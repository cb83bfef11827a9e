// Stand-in for the Kakao SDK's com.kakao.message.template.SocialObject (not served): the like,
// comment and share counts of a KakaoLink card (the app sets none).
package com.kakao.message.template;

import org.json.JSONObject;

public class SocialObject {
    public static Builder newBuilder() {
        return new Builder();
    }

    JSONObject toJson() {
        return new JSONObject();
    }

    public static class Builder {
        public SocialObject build() {
            return new SocialObject();
        }
    }
}
