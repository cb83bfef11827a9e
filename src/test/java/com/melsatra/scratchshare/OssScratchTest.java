package com.melsatra.scratchshare;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.AppendObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.server.InstaServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class OssScratchTest {
    @Test
    public void put() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out; com.alibaba.sdk.android.oss.common.OSSLog.enableLog();
        String base = InstaServer.start(0);
        HttpURLConnection c = (HttpURLConnection) new URL(base + "share/v1/creation/generateUploadKey").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream o = c.getOutputStream()) { o.write("{\"md5\":[\"abc\"]}".getBytes()); }
        String body = new String(c.getInputStream().readAllBytes());
        System.out.println("KEY " + body);
        JSONObject data = JSON.parseObject(body);
        JSONObject st = data.containsKey("data") ? data.getJSONObject("data").getJSONObject("storage") : data.getJSONObject("storage");
        com.alibaba.sdk.android.oss.ClientConfiguration conf = new com.alibaba.sdk.android.oss.ClientConfiguration(); conf.setIpWithHeader(android.net.Uri.parse(base).getAuthority());
        OSSClient client = new OSSClient(RuntimeEnvironment.getApplication(), base, new OSSStsTokenCredentialProvider(st.getString("appKey"), st.getString("secretKey"), st.getString("securityToken")), conf);
        System.out.println("PUT " + client.putObject(new PutObjectRequest(st.getString("bucket"), "works/x/origin_image.jpg", new byte[]{1, 2, 3})).getStatusCode());
        HttpURLConnection p = (HttpURLConnection) new URL(base + "insta-share/works/x/v.mp4?append=&position=0").openConnection();
        p.setDoOutput(true); p.setRequestMethod("POST"); p.setRequestProperty("Authorization", "OSS " + st.getString("appKey") + ":x");
        try (OutputStream o = p.getOutputStream()) { o.write(new byte[]{1,2}); }
        System.out.println("RAW " + p.getResponseCode() + " " + p.getHeaderFields() + " " + new String((p.getResponseCode() < 400 ? p.getInputStream() : p.getErrorStream()).readAllBytes()));
        AppendObjectRequest a = new AppendObjectRequest(st.getString("bucket"), "works/x/origin_video.mp4", new byte[]{1, 2, 3});
        a.setPosition(0);
        com.alibaba.sdk.android.oss.model.AppendObjectResult ar = client.appendObject(a); System.out.println("APPEND " + ar.getNextPosition() + " " + ar.getResponseHeader());
    }
}
