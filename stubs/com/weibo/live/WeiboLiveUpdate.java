// Stand-in for the Weibo live SDK's com.weibo.live.WeiboLiveUpdate (not served): updates or stops
// a live room (POST 2/proxy/live/update, see WeiboLiveRequest). Only the members the app calls.
package com.weibo.live;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class WeiboLiveUpdate extends WeiboLiveRequest {

    public WeiboLiveUpdate(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    public void setId(String id) {
        mParams.put("id", id);
    }

    public void setStop(String stop) {
        mParams.put("stop", stop);
    }

    public void updateLive(RequestListener listener) {
        request("/2/proxy/live/update", listener);
    }
}
