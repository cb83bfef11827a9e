// Stand-in for the Kakao SDK's com.kakao.kakaolink.v2.KakaoLinkResponse (not served): what was
// sent to KakaoTalk.
package com.kakao.kakaolink.v2;

import org.json.JSONObject;

public class KakaoLinkResponse {
    private final JSONObject mTemplateArgs;

    KakaoLinkResponse(JSONObject templateArgs) {
        mTemplateArgs = templateArgs;
    }

    public JSONObject getTemplateMsg() {
        return mTemplateArgs;
    }

    @Override
    public String toString() {
        return "KakaoLinkResponse{template_msg=" + mTemplateArgs + "}";
    }
}
