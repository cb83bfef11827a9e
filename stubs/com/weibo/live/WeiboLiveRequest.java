// Stand-in for the Weibo live SDK (com.weibo.live, not served): the common part of its requests.
// Each request is a form POST of the given parameters plus the access token to the Weibo open API
// live endpoints (2/proxy/live/create, update, show). The API host is read from the system
// property "weibo.api.base" (runs and tests point it at the server replacement on 127.0.0.1);
// the reply body goes to the RequestListener on the main thread, as the SDK does.
package com.weibo.live;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

abstract class WeiboLiveRequest {
    private static final String DEFAULT_API_BASE = "https://api.weibo.com";

    protected final Context mContext;
    protected final String mAppKey;
    protected final Oauth2AccessToken mAccessToken;
    protected final Map<String, String> mParams = new LinkedHashMap<>();

    WeiboLiveRequest(Context context, String appKey, Oauth2AccessToken accessToken) {
        mContext = context;
        mAppKey = appKey;
        mAccessToken = accessToken;
    }

    void request(final String path, final RequestListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String reply = post(path);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(reply);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onWeiboException(new WeiboException(e.getMessage()));
                        }
                    });
                }
            }
        }, "weibo-live").start();
    }

    private String post(String path) throws Exception {
        StringBuilder body = new StringBuilder();
        body.append("access_token=").append(URLEncoder.encode(mAccessToken == null || mAccessToken.getToken() == null ? "" : mAccessToken.getToken(), "UTF-8"));
        if (mAppKey != null) {
            body.append("&source=").append(URLEncoder.encode(mAppKey, "UTF-8"));
        }
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            if (entry.getValue() != null) {
                body.append('&').append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("weibo.api.base", DEFAULT_API_BASE) + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // With a status of 400 or more, the error body still goes to onComplete as the reply
            // here. The Weibo SDK's network layer instead raises a WeiboHttpException for a status
            // other than 200, and that reaches onWeiboException.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    reply.write(buffer, 0, n);
                }
                in.close();
            }
            return reply.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
