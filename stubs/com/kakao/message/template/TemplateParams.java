// Stand-in for the Kakao SDK's com.kakao.message.template.TemplateParams (not served): a message
// template, sent as its JSON.
package com.kakao.message.template;

import org.json.JSONObject;

public abstract class TemplateParams {
    public abstract JSONObject toJSONObject();
}
