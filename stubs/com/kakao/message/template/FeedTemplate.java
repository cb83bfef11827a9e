// Stand-in for the Kakao SDK's com.kakao.message.template.FeedTemplate (not served): the "feed"
// KakaoLink card (content, social counts, buttons) as the template JSON KakaoTalk takes.
package com.kakao.message.template;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FeedTemplate extends TemplateParams {
    private final ContentObject mContent;
    private final SocialObject mSocial;
    private final List<ButtonObject> mButtons;

    private FeedTemplate(Builder builder) {
        mContent = builder.mContent;
        mSocial = builder.mSocial;
        mButtons = builder.mButtons;
    }

    public static Builder newBuilder(ContentObject content) {
        return new Builder(content);
    }

    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject json = new JSONObject().put("object_type", "feed").put("content", mContent.toJson());
            if (mSocial != null) {
                json.put("social", mSocial.toJson());
            }
            JSONArray buttons = new JSONArray();
            for (ButtonObject button : mButtons) {
                buttons.put(button.toJson());
            }
            return json.put("buttons", buttons);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private final ContentObject mContent;
        private SocialObject mSocial;
        private final List<ButtonObject> mButtons = new ArrayList<>();

        Builder(ContentObject content) {
            mContent = content;
        }

        public Builder setSocial(SocialObject social) {
            mSocial = social;
            return this;
        }

        public Builder addButton(ButtonObject button) {
            mButtons.add(button);
            return this;
        }

        public FeedTemplate build() {
            return new FeedTemplate(this);
        }
    }
}
