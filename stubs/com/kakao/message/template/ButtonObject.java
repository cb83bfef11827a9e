// Stand-in for the Kakao SDK's com.kakao.message.template.ButtonObject (not served): a button of
// a KakaoLink card.
package com.kakao.message.template;

import org.json.JSONException;
import org.json.JSONObject;

public class ButtonObject {
    private final String mTitle;
    private final LinkObject mLink;

    public ButtonObject(String title, LinkObject link) {
        mTitle = title;
        mLink = link;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().putOpt("title", mTitle).put("link", mLink.toJson());
    }
}
