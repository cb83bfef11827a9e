// Stand-in for the Weibo live SDK's com.weibo.live.WeiboLiveGetInfo (not served): reads a live
// room and its counts (POST 2/proxy/live/show, see WeiboLiveRequest). Only the members the app
// calls.
package com.weibo.live;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class WeiboLiveGetInfo extends WeiboLiveRequest {

    public WeiboLiveGetInfo(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    public void setId(String id) {
        mParams.put("id", id);
    }

    public void setDetail(String detail) {
        mParams.put("detail", detail);
    }

    public void getInfoLive(RequestListener listener) {
        request("/2/proxy/live/show", listener);
    }
}
