// Stand-in for the Weibo live SDK's com.weibo.live.WeiboLiveCreate (not served): creates a live
// room (POST 2/proxy/live/create, see WeiboLiveRequest). Only the members the app calls.
package com.weibo.live;

import android.app.Activity;
import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class WeiboLiveCreate extends WeiboLiveRequest {
    private Activity mActivity;

    public WeiboLiveCreate(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    public void setAc(Activity activity) {
        mActivity = activity;
    }

    public void setTitle(String title) {
        mParams.put("title", title);
    }

    public void setSummary(String summary) {
        mParams.put("summary", summary);
    }

    public void setWidth(String width) {
        mParams.put("width", width);
    }

    public void setHeight(String height) {
        mParams.put("height", height);
    }

    public void setImage(String image) {
        mParams.put("image", image);
    }

    public void setPanoLive(String panoLive) {
        mParams.put("is_panolive", panoLive);
    }

    public void setPublished(String published) {
        mParams.put("published", published);
    }

    public void setReplay(String replay) {
        mParams.put("replay", replay);
    }

    public void createLive(RequestListener listener) {
        request("/2/proxy/live/create", listener);
    }
}
