/*
 * Stands in for the app's backend, which can't be reached: sharing (upload keys for the object
 * store, created posts and their link pages, recommended tags, the service agreement and the
 * platform records).
 */
package com.melsatra.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.melsatra.server.Accounts.User;
import static com.melsatra.server.Community.Post;
import static com.melsatra.server.InstaServer.ApiError;
import static com.melsatra.server.InstaServer.Reply;
import static com.melsatra.server.InstaServer.Req;
import static com.melsatra.server.InstaServer.obj;

class Shares {

    private static final String[] KINDS = {"star_image", "little_star_image", "origin_image", "video_preview", "origin_video", "thumb2d_image"};

    /** What was handed out for one file (by the MD5 the app names it with). */
    static class Upload {
        String md5;
        String identifier;
        JSONObject keys;
        int uid;
    }

    private final InstaServer mServer;
    private final JSONObject mAgreement;
    final Map<String, Upload> uploads = new LinkedHashMap<>();
    /** camera serial -> agreement timestamp it agreed to. */
    final Map<String, Long> agreements = new HashMap<>();
    final List<JSONObject> platformRecords = new ArrayList<>();

    Shares(InstaServer server, JSONObject seed) {
        mServer = server;
        mAgreement = seed.getJSONObject("service_agreement");
    }

    void routes() {
        InstaServer s = mServer;
        s.route("POST", "share/v1/creation/generateUploadKey", this::generateUploadKey);
        s.route("POST", "share/v1/create", this::create);
        s.route("GET", "share/v1/meta/getRecommendTags", this::recommendTags);
        s.route("POST", "dev/v1/webPage/getLatestServiceAgreement", r -> mAgreement);
        s.route("POST", "dev/v1/webPage/recordServiceAgreement", this::recordAgreement);
        s.route("GET", "agreement/{lang}", this::agreementPage);
        s.route("POST", "share/v1/platforms/record", r -> record(r, "platform"));
        s.route("POST", "dev/v1/record/facebookBinding", r -> record(r, "facebook_account"));
        s.route("GET", "s/{post_id}", this::linkPage);
    }

    private Object generateUploadKey(Req r) {
        JSONArray md5s = r.jsonBody().getJSONArray("md5");
        if (md5s == null || md5s.isEmpty()) {
            throw new ApiError(400, "no md5 given");
        }
        User viewer = mServer.accounts.viewer(r);
        Storage st = mServer.storage;
        JSONObject results = new JSONObject(true);
        for (int i = 0; i < md5s.size(); i++) {
            String md5 = md5s.getString(i);
            Upload u = uploads.get(md5);
            // A file the store holds already is not uploaded again.
            boolean exist = u != null && st.has(source(u));
            if (u == null) {
                u = new Upload();
                u.md5 = md5;
                u.identifier = InstaServer.randomHex(12);
                u.keys = new JSONObject(true);
                for (String kind : KINDS) {
                    u.keys.put(kind, "works/" + u.identifier + "/" + kind + (kind.contains("video") ? ".mp4" : ".jpg"));
                }
                uploads.put(md5, u);
            }
            u.uid = viewer == null ? 0 : viewer.id;
            JSONObject item = obj("exist", exist, "identifier", u.identifier);
            if (!exist) {
                item.put("upload_keys", u.keys);
            }
            results.put(md5, item);
        }
        JSONObject storage = st.issueCredentials();
        storage.put("region", Storage.REGION);
        storage.put("storageType", "oss");
        storage.put("storageName", "oss-local");
        storage.put("baseUrl", st.urlOf(""));
        storage.put("bucket", Storage.BUCKET);
        String coverKey = "cover/" + InstaServer.randomHex(8) + ".jpg";
        return obj("storage", storage, "results", results, "cover", obj("url", st.urlOf(coverKey), "key", coverKey));
    }

    private Object create(Req r) {
        JSONObject body = r.jsonBody();
        User viewer = mServer.accounts.viewer(r);
        JSONArray items = body.getJSONArray("items");
        if (items == null || items.isEmpty()) {
            throw new ApiError(400, "a post needs items");
        }
        Storage st = mServer.storage;
        Post post = new Post();
        post.uid = viewer == null ? 0 : viewer.id;
        long now = System.currentTimeMillis();
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            Upload u = byIdentifier(item.getString("identifier"));
            if (u == null || !st.has(source(u))) {
                throw new ApiError(404, "nothing was uploaded for " + item.getString("identifier"));
            }
            String type = item.getString("type");
            boolean video = type != null && type.startsWith("video");
            JSONObject keys = u.keys;
            JSONObject urls = obj("source", st.urlOf(keys.getString(video ? "origin_video" : "origin_image")));
            if (video) {
                urls.put("video_preview", st.urlOf(keys.getString("video_preview")));
            }
            post.works.add(obj("id", u.identifier, "uid", post.uid, "type", type, "title", body.getString("title"),
                    "size", item.getIntValue("size"), "storage", item.getString("storage"), "app_urls", urls,
                    "source_device_type", item.getString("device_type"), "source_device_serial", item.getString("device_serial"),
                    "rotate_x", item.getIntValue("rotate_x"), "rotate_y", item.getIntValue("rotate_y"),
                    "transcode_state", 0, "create_time", now));
            if (i == 0) {
                post.workType = type;
                post.serial = item.getString("device_serial");
                post.thumb = obj("ball_image", st.urlOf(keys.getString("star_image")),
                        "star_image", st.urlOf(keys.getString("little_star_image")),
                        "thumb2d_image", st.urlOf(keys.getString("thumb2d_image")));
            }
        }
        post.title = body.getString("title");
        post.titleEn = post.title;
        post.defaultTitle = post.title == null || post.title.isEmpty();
        post.isPublic = body.getBooleanValue("public") && viewer != null;
        post.cover = body.getString("cover");
        post.coverShape = body.getString("cover_shape");
        post.platform = body.getString("platform");
        post.shareSource = body.getString("share_source");
        post.bgm = body.getInteger("bgm");
        JSONObject coverData = body.getJSONObject("cover_data");
        if (coverData != null && coverData.keySet().containsAll(java.util.Arrays.asList("distance", "yfov", "euler.x", "euler.y", "euler.z"))) {
            post.coverData = coverData;
        }
        mServer.community.addPost(post, now);
        return obj("share", mServer.community.json(post, viewer));
    }

    private Object recommendTags(Req r) {
        JSONArray values = new JSONArray();
        List<Community.Tag> tags = new ArrayList<>(mServer.community.tags);
        tags.sort(java.util.Comparator.comparingLong((Community.Tag t) -> -t.createTime));
        for (Community.Tag t : tags) {
            if (values.size() < 10 && "official".equals(t.initiatorType)) {
                values.add(t.value);
            }
        }
        return obj("tags", values);
    }

    private Object recordAgreement(Req r) {
        JSONObject body = r.jsonBody();
        long timestamp = body.getLongValue("timestamp");
        if (timestamp != mAgreement.getLongValue("timestamp")) {
            throw new ApiError(400, "not the latest agreement");
        }
        String serial = body.getString("serial");
        if (serial == null || serial.isEmpty()) {
            throw new ApiError(400, "missing parameter serial");
        }
        agreements.put(serial, timestamp);
        return new JSONObject();
    }

    private Object agreementPage(Req r) {
        JSONObject d = mAgreement.getJSONObject("description");
        String text = d.getString("en".equals(r.p("lang")) ? "service_agreement_en" : "service_agreement");
        return Reply.html("Service agreement", "<p>" + InstaServer.escape(text) + "</p>");
    }

    private Object record(Req r, String required) {
        JSONObject body = r.jsonBody();
        if (!body.containsKey(required)) {
            throw new ApiError(400, "missing parameter " + required);
        }
        User viewer = mServer.accounts.viewer(r);
        body.put("uid", viewer == null ? null : viewer.id);
        body.put("time", System.currentTimeMillis());
        platformRecords.add(body);
        return new JSONObject();
    }

    /** The web page a share link opens. */
    private Object linkPage(Req r) {
        Post p = mServer.community.post(r.p("post_id"));
        if (p.deleted) {
            throw new ApiError(404, "the post was deleted");
        }
        StringBuilder sb = new StringBuilder("<h1>" + InstaServer.escape(p.title) + "</h1>");
        for (int i = 0; i < p.works.size(); i++) {
            JSONObject urls = p.works.getJSONObject(i).getJSONObject("app_urls");
            sb.append("<p><a href=\"").append(InstaServer.escape(urls.getString("source"))).append("\">")
                    .append(InstaServer.escape(p.works.getJSONObject(i).getString("type"))).append("</a></p>");
        }
        return Reply.html(p.title, sb.toString());
    }

    private Upload byIdentifier(String identifier) {
        for (Upload u : uploads.values()) {
            if (u.identifier.equals(identifier)) {
                return u;
            }
        }
        return null;
    }

    /** The key whose object shows that a file was uploaded (the original, photo or video). */
    private String source(Upload u) {
        Storage st = mServer.storage;
        String image = u.keys.getString("origin_image");
        return st.has(image) ? image : u.keys.getString("origin_video");
    }
}
