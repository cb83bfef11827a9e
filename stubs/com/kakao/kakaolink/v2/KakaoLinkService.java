// Stand-in for the Kakao SDK's com.kakao.kakaolink.v2.KakaoLinkService (not served): sends a
// KakaoLink template to KakaoTalk (a "kakaolink://send" intent with the template JSON). Without
// KakaoTalk installed the send fails, as the SDK reports it.
package com.kakao.kakaolink.v2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.kakao.message.template.TemplateParams;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

import org.json.JSONObject;

public class KakaoLinkService {
    private static final String TALK_PACKAGE = "com.kakao.talk";
    private static KakaoLinkService sInstance;

    public static synchronized KakaoLinkService getInstance() {
        if (sInstance == null) {
            sInstance = new KakaoLinkService();
        }
        return sInstance;
    }

    public void sendDefault(Context context, TemplateParams params, ResponseCallback<KakaoLinkResponse> callback) {
        try {
            context.getPackageManager().getPackageInfo(TALK_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            callback.onFailure(new ErrorResult(-777, "KakaoTalk is not installed"));
            return;
        }
        JSONObject template = params.toJSONObject();
        Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("kakaolink://send?template_json=" + Uri.encode(template.toString())));
        intent.setPackage(TALK_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        callback.onSuccess(new KakaoLinkResponse(template));
    }
}
