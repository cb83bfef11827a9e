/*
 * Stands in for the web APIs of other services that the live and share code call and that can't
 * be reached here: Facebook Graph (profile, live videos with their comments, reactions and views,
 * photo and video uploads), YouTube live (broadcasts and streams), Weibo (user info, chunked
 * picture upload, live rooms), Street View Publish (resumable upload, photo and sequence) and
 * WeChat's sign-in (the code the WeChat app hands over for a token, the token for the profile).
 * Each answers in its service's own format from state kept here; a token seen for the first time
 * stands for a user who has signed in to that service (WeChat's tokens and codes are its own, and
 * a Weibo sign-in's token is that of the seeded Weibo user signed in on the phone).
 *
 * Paths: the services' own paths on this host ("/v3.2/me", "/youtube/v3/liveBroadcasts",
 * "/2/users/show.json", "/v1/photo:startUpload", "/sns/userinfo"), or the same after a prefix
 * "graph/", "weibo/", "streetview/".
 */
package com.melsatra.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static com.melsatra.server.InstaServer.PASS;
import static com.melsatra.server.InstaServer.Reply;
import static com.melsatra.server.InstaServer.Req;
import static com.melsatra.server.InstaServer.arr;
import static com.melsatra.server.InstaServer.obj;

class WebApis {

    private final InstaServer mServer;
    private int mNextId = 1;

    // Graph: token -> user; id -> object (users, live videos, photos, videos, comments).
    private final Map<String, JSONObject> mGraphUsers = new HashMap<>();
    final Map<String, JSONObject> graphObjects = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> mComments = new HashMap<>();
    private final Map<String, List<JSONObject>> mReactions = new HashMap<>();
    final Map<String, byte[]> graphFiles = new HashMap<>();

    // YouTube: token -> channel id; broadcasts and streams by id, each with its owner.
    private final Map<String, String> mChannels = new HashMap<>();
    final Map<String, JSONObject> broadcasts = new LinkedHashMap<>();
    final Map<String, JSONObject> streams = new LinkedHashMap<>();

    // Weibo: its seeded users (the first is signed in on the phone); token -> user; file token -> upload in progress; live rooms by id.
    private final List<JSONObject> mWeiboSeeded = new ArrayList<>();
    private final Map<String, JSONObject> mWeiboUsers = new HashMap<>();
    final Map<String, JSONObject> weiboUploads = new HashMap<>();
    final Map<String, JSONObject> weiboLives = new LinkedHashMap<>();

    // Street View: upload reference -> bytes received, finished or not; published photos.
    final Map<String, JSONObject> streetUploads = new HashMap<>();
    final List<JSONObject> streetPhotos = new ArrayList<>();

    // WeChat: the key its codes and tokens are checked with.
    private final String mWechatKey = InstaServer.randomHex(16);

    WebApis(InstaServer server, JSONObject seed) {
        mServer = server;
        JSONArray users = seed.getJSONArray("weibo_users");
        for (int i = 0; users != null && i < users.size(); i++) {
            JSONObject u = users.getJSONObject(i);
            mWeiboSeeded.add(weiboUser(u.getString("id"), u.getString("name"), u.getString("avatar")));
        }
    }

    void routes() {
        mServer.route("*", "graph/**", r -> graph(r, InstaServer.split(r.vars.get("**"))));
        mServer.route("*", "{version}/**", r -> {
            if (!r.vars.get("version").matches("v\\d+\\.\\d+")) {
                throw PASS;
            }
            return graph(r, InstaServer.split(r.vars.get("**")));
        });
        mServer.route("*", "youtube/v3/**", this::youtube);
        mServer.route("*", "weibo/2/**", r -> weibo(r, r.vars.get("**")));
        mServer.route("*", "2/**", r -> weibo(r, r.vars.get("**")));
        mServer.route("*", "streetview/**", r -> streetView(r, r.vars.get("**")));
        mServer.route("*", "v1/**", r -> streetView(r, "v1/" + r.vars.get("**")));
        mServer.route("GET", "sns/oauth2/access_token", this::wechatToken);
        mServer.route("GET", "sns/userinfo", this::wechatUser);
    }

    private String nextId() {
        return String.valueOf(1000000000L + mNextId++);
    }

    private static String token(Req r) {
        String t = r.p("access_token");
        String auth = r.header("Authorization");
        if ((t == null || t.isEmpty()) && auth != null && auth.contains(" ")) {
            t = auth.substring(auth.indexOf(' ') + 1).trim();
        }
        return t == null || t.isEmpty() ? null : t;
    }

    // ================================================================ Facebook Graph

    private static Reply graphError(int status, int code, String message) {
        return Reply.json(status, obj("error", obj("message", message, "type", code == 190 ? "OAuthException" : "GraphMethodException",
                "code", code, "fbtrace_id", InstaServer.randomHex(6))));
    }

    private Object graph(Req r, String[] path) {
        String token = token(r);
        if (token == null) {
            return graphError(400, 2500, "An active access token must be used to query information about the current user.");
        }
        // A token not seen before becomes a new user with a fresh id, so a present token is never
        // refused here, unlike Facebook Graph, which answers an invalid or expired token with an
        // OAuthException of code 190.
        JSONObject me = mGraphUsers.get(token);
        if (me == null) {
            String id = nextId();
            me = obj("id", id, "name", "Facebook user " + id.substring(id.length() - 3), "kind", "user");
            mGraphUsers.put(token, me);
            graphObjects.put(id, me);
        }
        if (path.length == 0) {
            return graphError(400, 100, "Unknown path components");
        }
        String id = path[0].equals("me") ? me.getString("id") : path[0];
        JSONObject node = graphObjects.get(id);
        if (node == null) {
            return graphError(400, 100, "Unsupported " + r.method.toLowerCase() + " request. Object with ID '" + id + "' does not exist");
        }
        String edge = path.length > 1 ? path[1] : "";
        String m = r.method;
        switch (edge) {
            case "":
                if (m.equals("GET")) {
                    // The fields parameter is ignored and every stored field comes back, unlike
                    // Graph, which returns only id and name for a user unless other fields are
                    // asked for.
                    return Reply.json(200, graphNode(node));
                }
                if (m.equals("POST") && "live_video".equals(node.getString("kind"))) {
                    if (r.b("end_live_video", false)) {
                        node.put("status", "VOD");
                    }
                    if (r.p("description") != null) {
                        node.put("description", r.p("description"));
                    }
                    return Reply.json(200, obj("id", id));
                }
                break;
            case "permissions":
                // Revoking drops only the token's mapping, so the same token used again makes a
                // new user with a new id, whereas Graph treats a token whose permissions were
                // revoked as invalid.
                if (m.equals("DELETE") && node == me) {
                    mGraphUsers.remove(token);
                    return Reply.json(200, obj("success", true));
                }
                // The list is fixed and does not change with what was granted or revoked, unlike
                // Graph, which lists the permissions the user actually gave the app.
                if (m.equals("GET")) {
                    return Reply.json(200, obj("data", arr(java.util.Arrays.asList(
                            obj("permission", "publish_video", "status", "granted"),
                            obj("permission", "public_profile", "status", "granted")))));
                }
                break;
            case "picture":
                // Every user here has the plain placeholder picture of the store.
                String url = mServer.storage.urlOf("seed/avatar.jpg");
                if (!r.b("redirect", true)) {
                    return Reply.json(200, obj("data", obj("url", url, "width", r.i("width", 50), "height", r.i("width", 50), "is_silhouette", true)));
                }
                return new Reply(302, "text/plain", new byte[0]).header("Location", url);
            case "groups":
            case "accounts":
                // The signed-in user here belongs to no groups and runs no pages.
                return Reply.json(200, obj("data", new JSONArray()));
            case "live_videos":
                if (m.equals("POST") && node == me) {
                    String live = nextId();
                    String key = InstaServer.randomHex(12);
                    JSONObject video = obj("id", live, "kind", "live_video", "status", "LIVE", "owner", me.getString("id"),
                            "description", r.p("description"), "privacy", r.p("privacy"), "is_spherical", r.b("is_spherical", false),
                            "stream_url", "rtmp://127.0.0.1:1935/rtmp/" + key, "secure_stream_url", "rtmps://127.0.0.1:443/rtmp/" + key,
                            "live_views", 0, "total_views", 0);
                    graphObjects.put(live, video);
                    return Reply.json(200, obj("id", live, "stream_url", video.get("stream_url"), "secure_stream_url", video.get("secure_stream_url")));
                }
                if (m.equals("POST")) {
                    return graphError(400, 200, "Permissions error");
                }
                break;
            case "comments":
                if (m.equals("POST")) {
                    return Reply.json(200, obj("id", comment(id, me, r.p("message"))));
                }
                return Reply.json(200, cursorPage(mComments.get(id), r.p("after"), true, r.i("limit", 25)));
            case "reactions":
                if (m.equals("POST")) {
                    // How a viewer's reaction reaches this server (the Graph API itself takes none).
                    react(id, me, r.p("type") == null ? "LIKE" : r.p("type"));
                    return Reply.json(200, obj("success", true));
                }
                return Reply.json(200, cursorPage(mReactions.get(id), r.p("before"), false, r.i("limit", 25)));
            case "photos":
            case "videos":
                if (m.equals("POST") && node == me) {
                    if (r.files.isEmpty() && r.p("url") == null) {
                        return graphError(400, 324, "Requires upload file");
                    }
                    String media = nextId();
                    JSONObject o = obj("id", media, "kind", edge.equals("photos") ? "photo" : "video", "owner", me.getString("id"),
                            "name", r.p("caption") != null ? r.p("caption") : r.p("description"), "created_time", graphTime(System.currentTimeMillis()));
                    graphObjects.put(media, o);
                    for (byte[] bytes : r.files.values()) {
                        graphFiles.put(media, bytes);
                    }
                    return Reply.json(200, edge.equals("photos") ? obj("id", media, "post_id", me.getString("id") + "_" + media) : obj("id", media));
                }
                if (m.equals("POST")) {
                    return graphError(400, 200, "Permissions error");
                }
                break;
            default:
                break;
        }
        return graphError(400, 100, "Unsupported " + m.toLowerCase() + " request on " + String.join("/", path));
    }

    /** A comment by the user on the object; returns its id. */
    String comment(String id, JSONObject user, String message) {
        JSONObject c = obj("id", id + "_" + nextId(), "message", message, "created_time", graphTime(System.currentTimeMillis()),
                "from", obj("id", user.getString("id"), "name", user.getString("name")));
        mComments.computeIfAbsent(id, k -> new ArrayList<>()).add(c);
        graphObjects.put(c.getString("id"), obj("id", c.getString("id"), "kind", "comment"));
        return c.getString("id");
    }

    /** A Facebook user who watches (a test's viewer), known by name only. */
    JSONObject viewer(String name) {
        return obj("id", nextId(), "name", name);
    }

    void react(String id, JSONObject user, String type) {
        mReactions.computeIfAbsent(id, k -> new ArrayList<>()).add(obj("id", user.getString("id"), "name", user.getString("name"), "type", type));
    }

    private JSONObject graphNode(JSONObject node) {
        JSONObject out = node.clone();
        out.remove("kind");
        out.remove("owner");
        if ("user".equals(node.getString("kind"))) {
            String[] names = node.getString("name").split(" ", 2);
            out.put("first_name", names[0]);
            out.put("last_name", names.length > 1 ? names[1] : "");
            out.put("token_for_business", InstaServer.md5Hex("business " + node.getString("id")));
            out.put("picture", obj("data", obj("url", mServer.storage.urlOf("seed/avatar.jpg"), "is_silhouette", true)));
            out.put("link", "https://www.facebook.com/app_scoped_user_id/" + node.getString("id"));
            out.put("age_range", obj("min", 21));
            out.put("locale", "en_US");
            out.put("timezone", 0);
            out.put("verified", true);
        }
        return out;
    }

    /**
     * A page of comments (oldest first, "after" moves to newer) or reactions (newest first,
     * "before" moves to newer), with the cursors Graph gives.
     */
    private static JSONObject cursorPage(List<JSONObject> all, String cursor, boolean forward, int limit) {
        List<JSONObject> list = all == null ? new ArrayList<>() : all;
        int from = 0;
        if (cursor != null && !cursor.isEmpty()) {
            from = list.size();
            for (int i = 0; i < list.size(); i++) {
                if (cursorOf(list.get(i), i).equals(cursor)) {
                    from = i + 1;
                    break;
                }
            }
        }
        List<JSONObject> page = new ArrayList<>();
        List<Integer> at = new ArrayList<>();
        if (forward) {
            for (int i = from; i < list.size() && page.size() < limit; i++) {
                page.add(list.get(i));
                at.add(i);
            }
        } else {
            for (int i = list.size() - 1; i >= from && page.size() < limit; i--) {
                page.add(list.get(i));
                at.add(i);
            }
        }
        JSONObject out = obj("data", arr(page));
        if (!page.isEmpty()) {
            String first = cursorOf(page.get(0), at.get(0));
            String last = cursorOf(page.get(page.size() - 1), at.get(at.size() - 1));
            out.put("paging", obj("cursors", obj("before", first, "after", last)));
        } else if (cursor != null && !cursor.isEmpty()) {
            out.put("paging", obj("cursors", obj("before", cursor, "after", cursor)));
        }
        return out;
    }

    private static String cursorOf(JSONObject o, int index) {
        return java.util.Base64.getEncoder().encodeToString((index + ":" + o.getString("id")).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static String graphTime(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    // ================================================================ YouTube live

    private static Reply googleError(int status, String reason, String message) {
        return Reply.json(status, obj("error", obj("code", status, "message", message,
                "errors", arr(java.util.Collections.singletonList(obj("domain", "youtube.liveBroadcast", "reason", reason, "message", message))))));
    }

    private Object youtube(Req r) {
        String token = token(r);
        if (token == null) {
            return googleError(401, "authError", "Login Required");
        }
        // Any token gets a channel here, made the first time it is seen, while YouTube answers an
        // invalid token with 401.
        String channel = mChannels.computeIfAbsent(token, k -> "UC" + InstaServer.randomHex(11));
        String[] path = InstaServer.split(r.vars.get("**"));
        String what = path.length > 0 ? path[0] : "";
        String action = path.length > 1 ? path[1] : "";
        Map<String, JSONObject> store = what.equals("liveBroadcasts") ? broadcasts : what.equals("liveStreams") ? streams : null;
        if (store == null) {
            return googleError(404, "notFound", "Not Found");
        }
        String kind = what.equals("liveBroadcasts") ? "youtube#liveBroadcast" : "youtube#liveStream";
        String m = r.method;
        // The part, maxResults and pageToken parameters are ignored, and every match comes in one
        // page with no nextPageToken, unlike YouTube, which requires part and pages its results.
        if (action.isEmpty() && m.equals("GET")) {
            List<String> ids = r.p("id") == null ? null : java.util.Arrays.asList(r.p("id").split(","));
            String status = r.p("broadcastStatus");
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject o : store.values()) {
                boolean mine = channel.equals(o.getString("owner"));
                boolean wanted = ids != null ? ids.contains(o.getString("id")) : mine;
                if (wanted && mine && (status == null || status.equals("all") || statusMatches(o, status))) {
                    items.add(youtubeView(o));
                }
            }
            return Reply.json(200, obj("kind", kind + "ListResponse", "pageInfo", obj("totalResults", items.size(), "resultsPerPage", items.size()),
                    "items", arr(items)));
        }
        if (action.isEmpty() && m.equals("POST")) {
            JSONObject o = r.jsonBody();
            o.put("id", InstaServer.randomHex(6));
            o.put("kind", kind);
            o.put("owner", channel);
            JSONObject snippet = o.getJSONObject("snippet") == null ? new JSONObject() : o.getJSONObject("snippet");
            snippet.put("channelId", channel);
            snippet.put("publishedAt", googleTime(System.currentTimeMillis()));
            o.put("snippet", snippet);
            if (kind.equals("youtube#liveStream")) {
                JSONObject cdn = o.getJSONObject("cdn") == null ? new JSONObject() : o.getJSONObject("cdn");
                cdn.put("ingestionInfo", obj("ingestionAddress", "rtmp://127.0.0.1:1935/live2", "streamName", InstaServer.randomHex(8),
                        "backupIngestionAddress", "rtmp://127.0.0.1:1935/live2?backup=1"));
                o.put("cdn", cdn);
            } else {
                JSONObject status = o.getJSONObject("status") == null ? new JSONObject() : o.getJSONObject("status");
                status.put("lifeCycleStatus", "created");
                status.put("recordingStatus", "notRecording");
                o.put("status", status);
                if (o.getJSONObject("contentDetails") == null) {
                    o.put("contentDetails", new JSONObject());
                }
            }
            store.put(o.getString("id"), o);
            return Reply.json(200, youtubeView(o));
        }
        JSONObject o = store.get(m.equals("PUT") ? r.jsonBody().getString("id") : r.p("id"));
        if (o == null || !channel.equals(o.getString("owner"))) {
            return googleError(404, what.equals("liveBroadcasts") ? "liveBroadcastNotFound" : "liveStreamNotFound", "not found");
        }
        if (action.isEmpty() && m.equals("PUT")) {
            JSONObject body = r.jsonBody();
            for (String part : String.valueOf(r.p("part")).split(",")) {
                if (body.containsKey(part.trim()) && !part.trim().equals("id")) {
                    o.put(part.trim(), body.get(part.trim()));
                }
            }
            return Reply.json(200, youtubeView(o));
        }
        if (action.isEmpty() && m.equals("DELETE")) {
            store.remove(o.getString("id"));
            return new Reply(204, "application/json", new byte[0]);
        }
        if (kind.equals("youtube#liveBroadcast") && m.equals("POST")) {
            JSONObject status = o.getJSONObject("status");
            String life = status.getString("lifeCycleStatus");
            switch (action) {
                case "bind":
                    JSONObject stream = streams.get(r.p("streamId"));
                    if (r.p("streamId") != null && stream == null) {
                        return googleError(404, "liveStreamNotFound", "stream not found");
                    }
                    o.getJSONObject("contentDetails").put("boundStreamId", r.p("streamId"));
                    if (life.equals("created")) {
                        status.put("lifeCycleStatus", r.p("streamId") == null ? "created" : "ready");
                    }
                    return Reply.json(200, youtubeView(o));
                case "control":
                    o.getJSONObject("contentDetails").put("displaySlate", r.b("displaySlate", false));
                    return Reply.json(200, youtubeView(o));
                case "transition":
                    String to = r.p("broadcastStatus");
                    boolean ok = ("testing".equals(to) && life.equals("ready"))
                            || ("live".equals(to) && (life.equals("testing") || life.equals("ready")))
                            || ("complete".equals(to) && (life.equals("live") || life.equals("testing")));
                    JSONObject bound = streams.get(o.getJSONObject("contentDetails").getString("boundStreamId"));
                    // The status jumps straight to the one asked for, and the bound stream need
                    // only exist. YouTube first passes through testStarting or liveStarting, and
                    // it refuses the transition while the bound stream is not active.
                    if (!ok || bound == null) {
                        return googleError(403, "invalidTransition", "the broadcast cannot go from " + life + " to " + to);
                    }
                    status.put("lifeCycleStatus", to);
                    if (!"complete".equals(to)) {
                        status.put("recordingStatus", "live".equals(to) ? "recording" : "notRecording");
                    } else {
                        status.put("recordingStatus", "recorded");
                    }
                    return Reply.json(200, youtubeView(o));
                default:
                    break;
            }
        }
        return googleError(400, "badRequest", "unsupported " + m + " " + r.path);
    }

    private boolean statusMatches(JSONObject broadcast, String wanted) {
        String life = broadcast.getJSONObject("status") == null ? "" : broadcast.getJSONObject("status").getString("lifeCycleStatus");
        switch (wanted) {
            case "active":
                return "live".equals(life) || "testing".equals(life);
            case "upcoming":
                return "created".equals(life) || "ready".equals(life);
            case "completed":
                return "complete".equals(life);
            default:
                return true;
        }
    }

    /** What the API shows of a broadcast or stream; a stream is active while a bound broadcast runs. */
    private JSONObject youtubeView(JSONObject o) {
        JSONObject out = o.clone();
        out.remove("owner");
        out.put("etag", InstaServer.md5Hex(o.toJSONString()));
        if ("youtube#liveStream".equals(o.getString("kind"))) {
            String state = "ready";
            for (JSONObject b : broadcasts.values()) {
                String life = b.getJSONObject("status").getString("lifeCycleStatus");
                if (o.getString("id").equals(b.getJSONObject("contentDetails").getString("boundStreamId"))
                        && !life.equals("created") && !life.equals("complete")) {
                    state = "active";
                }
            }
            out.put("status", obj("streamStatus", state, "healthStatus", obj("status", state.equals("active") ? "good" : "noData")));
        }
        return out;
    }

    private static String googleTime(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    // ================================================================ Weibo

    private static JSONObject weiboUser(String id, String name, String avatar) {
        return obj("id", Long.parseLong(id), "idstr", id, "screen_name", name, "name", name, "profile_image_url", avatar, "avatar_large", avatar);
    }

    /** The sign-in of Weibo's user on the phone (the first seeded one): uid, name and the tokens made for the user. */
    JSONObject weiboSignIn() {
        JSONObject user = mWeiboSeeded.get(0);
        String token = "2.00" + InstaServer.randomHex(16);
        mWeiboUsers.put(token, user);
        return obj("uid", user.getString("idstr"), "userName", user.getString("name"), "access_token", token,
                "refresh_token", "2.00" + InstaServer.randomHex(16), "expires_in", String.valueOf(30L * 24 * 3600));
    }

    private Object weibo(Req r, String path) {
        String token = token(r);
        if (token == null) {
            return Reply.json(400, obj("error", "invalid_access_token", "error_code", 21332, "request", "/2/" + path));
        }
        // A token not seen before becomes a new Weibo user here, while Weibo itself answers an
        // unknown token with error 21332.
        JSONObject me = mWeiboUsers.computeIfAbsent(token, k -> {
            String id = nextId();
            return weiboUser(id, "weibo_" + id.substring(id.length() - 3), mServer.storage.urlOf("seed/avatar.jpg"));
        });
        switch (path) {
            case "users/show.json":
                // Only the token's own uid is answered here, while Weibo's users/show returns the
                // public profile of any existing user.
                if (r.p("uid") != null && !r.p("uid").equals(me.getString("idstr"))) {
                    return Reply.json(400, obj("error", "User does not exists!", "error_code", 20003, "request", "/2/" + path));
                }
                return Reply.json(200, me);
            case "multimedia/open_init.json": {
                int length = r.i("length", -1);
                if (length <= 0 || r.p("check") == null) {
                    return Reply.json(400, obj("error", "miss required parameter", "error_code", 10016, "request", "/2/" + path));
                }
                String fileToken = InstaServer.randomHex(10);
                weiboUploads.put(fileToken, obj("owner", me.getString("idstr"), "length", length, "check", r.p("check"),
                        "status_text", r.p("status_text"), "visible", r.p("status_visible"), "data", new byte[0]));
                return Reply.json(200, obj("fileToken", fileToken, "length", 512));
            }
            case "multimedia/open_upload.json": {
                JSONObject up = weiboUploads.get(r.p("filetoken"));
                if (up == null || !up.getString("owner").equals(me.getString("idstr"))) {
                    return Reply.json(400, obj("error", "invalid filetoken", "error_code", 21501, "request", "/2/" + path));
                }
                byte[] have = (byte[]) up.get("data");
                int start = r.i("startloc", 0);
                byte[] joined = java.util.Arrays.copyOf(have, Math.max(have.length, start + r.body.length));
                System.arraycopy(r.body, 0, joined, start, r.body.length);
                up.put("data", joined);
                if (joined.length < up.getIntValue("length")) {
                    return Reply.json(200, obj("succ", true));
                }
                if (!InstaServer.md5Hex(joined).equalsIgnoreCase(up.getString("check"))) {
                    return Reply.json(400, obj("error", "file check failed", "error_code", 21502, "request", "/2/" + path));
                }
                String fid = nextId();
                up.put("fid", fid);
                return Reply.json(200, obj("fid", fid, "succ", true));
            }
            case "proxy/live/create": {
                if (r.p("title") == null || r.p("width") == null || r.p("height") == null) {
                    return Reply.json(400, obj("error", "miss required parameter", "error_code", 10016, "request", "/2/" + path));
                }
                String id = nextId();
                String url = "rtmp://127.0.0.1:1935/weibo/" + InstaServer.randomHex(12);
                weiboLives.put(id, obj("id", id, "room_id", "1022:" + id, "url", url, "owner", me.getString("idstr"),
                        "title", r.p("title"), "summary", r.p("summary"), "image", r.p("image"), "status", 1,
                        "create_time", String.valueOf(System.currentTimeMillis() / 1000), "live_views", 0, "total_views", 0, "total_stars", 0));
                return Reply.json(200, obj("id", id, "room_id", "1022:" + id, "url", url));
            }
            case "proxy/live/update":
            case "proxy/live/show": {
                JSONObject live = weiboLives.get(r.p("id"));
                if (live == null || !live.getString("owner").equals(me.getString("idstr"))) {
                    return Reply.json(400, obj("error", "live does not exist", "error_code", 10008, "request", "/2/" + path));
                }
                if (path.endsWith("show")) {
                    JSONObject out = live.clone();
                    out.remove("owner");
                    out.put("uid", me.getString("idstr"));
                    return Reply.json(200, out);
                }
                // stop=1 ends the live (status 3: over); other fields change as sent.
                for (String key : new String[]{"title", "summary", "image"}) {
                    if (r.p(key) != null) {
                        live.put(key, r.p(key));
                    }
                }
                if (r.b("stop", false)) {
                    live.put("status", 3);
                }
                return Reply.json(200, obj("id", live.getString("id")));
            }
            default:
                return Reply.json(404, obj("error", "Request Api not found!", "error_code", 10014, "request", "/2/" + path));
        }
    }

    // ================================================================ Street View Publish

    private static Reply streetError(int status, String message) {
        return Reply.json(status, obj("error", obj("code", status, "message", message, "status", status == 401 ? "UNAUTHENTICATED" : "INVALID_ARGUMENT")));
    }

    private Object streetView(Req r, String path) {
        String token = token(r);
        String command = r.header("X-Goog-Upload-Command");
        if (path.startsWith("upload/")) {
            // The upload URL and the resumable session it opens.
            JSONObject up = streetUploads.get(path.substring(7));
            if (up == null) {
                return streetError(404, "no such upload");
            }
            if ("start".equals(command)) {
                return new Reply(200, "application/json", new byte[0])
                        .header("X-Goog-Upload-URL", mServer.mBaseUrl + "streetview/upload/" + path.substring(7))
                        .header("X-Goog-Upload-Status", "active");
            }
            byte[] have = (byte[]) up.get("data");
            if (command == null) {
                return streetError(400, "upload command needed");
            }
            String offsetHeader = r.header("X-Goog-Upload-Offset");
            long offset = offsetHeader == null ? have.length : Long.parseLong(offsetHeader.trim());
            if (offset != have.length) {
                return streetError(400, "offset " + offset + " but " + have.length + " bytes received");
            }
            byte[] joined = java.util.Arrays.copyOf(have, have.length + r.body.length);
            System.arraycopy(r.body, 0, joined, have.length, r.body.length);
            up.put("data", joined);
            boolean last = command.contains("finalize");
            up.put("final", last);
            return new Reply(200, "application/json", new byte[0]).header("X-Goog-Upload-Status", last ? "final" : "active");
        }
        if (token == null) {
            return streetError(401, "Request is missing required authentication credential.");
        }
        switch (path) {
            case "v1/photo:startUpload":
            case "v1/photoSequence:startUpload": {
                String ref = InstaServer.randomHex(10);
                streetUploads.put(ref, obj("owner", token, "data", new byte[0], "final", false));
                return Reply.json(200, obj("uploadUrl", mServer.mBaseUrl + "streetview/upload/" + ref));
            }
            case "v1/photo":
            case "v1/photoSequence": {
                JSONObject body = r.jsonBody();
                String url = body.getJSONObject("uploadReference") == null ? null : body.getJSONObject("uploadReference").getString("uploadUrl");
                String ref = url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
                JSONObject up = streetUploads.get(ref);
                if (up == null || !up.getBooleanValue("final")) {
                    return streetError(400, "the upload reference is not a finished upload");
                }
                String id = InstaServer.randomHex(8);
                JSONObject published = body.clone();
                if (path.equals("v1/photo")) {
                    published.put("photoId", obj("id", id));
                    published.put("shareLink", mServer.mBaseUrl + "streetview/photo/" + id);
                    published.put("mapsPublishStatus", "PUBLISHED");
                    streetPhotos.add(published);
                    return Reply.json(200, published);
                }
                published.put("id", id);
                streetPhotos.add(published);
                return Reply.json(200, obj("name", "photoSequence/" + id, "done", false));
            }
            default:
                return streetError(404, "Not Found: " + path);
        }
    }

    // ================================================================ WeChat

    /** The code WeChat gives an app for its user who agrees to sign in: the user, and WeChat's check of it. */
    String wechatCode(String id, String nickname) {
        String user = java.util.Base64.getUrlEncoder().withoutPadding()
                .encodeToString((id + "\n" + nickname).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return user + "." + wechatCheck("code", user);
    }

    private String wechatCheck(String kind, String user) {
        return InstaServer.md5Hex(kind + "." + user + "." + mWechatKey);
    }

    /** The user a code or token names, or null when WeChat did not make it. */
    private String wechatMade(String kind, String made) {
        int dot = made == null ? -1 : made.lastIndexOf('.');
        return dot > 0 && made.substring(dot + 1).equals(wechatCheck(kind, made.substring(0, dot))) ? made.substring(0, dot) : null;
    }

    /** WeChat answers with status 200 and plain text, an error as {errcode, errmsg}. */
    private static Reply wechatReply(JSONObject o) {
        return new Reply(200, "text/plain", o.toJSONString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private Object wechatToken(Req r) {
        // The appid and secret parameters are ignored, and a code stays valid for any number of
        // uses with no time limit. WeChat's code works once and only for minutes, and its exchange
        // needs the app's appid and secret.
        String user = wechatMade("code", r.p("code"));
        if (user == null || !"authorization_code".equals(r.p("grant_type"))) {
            return wechatReply(obj("errcode", 40029, "errmsg", "invalid code"));
        }
        return wechatReply(obj("access_token", user + "." + wechatCheck("token", user), "expires_in", 7200,
                "refresh_token", user + "." + wechatCheck("refresh", user), "openid", "o" + wechatCheck("openid", user),
                "scope", "snsapi_userinfo", "unionid", "u" + wechatCheck("unionid", user)));
    }

    private Object wechatUser(Req r) {
        // The token is checked only against the key, so it never expires despite the expires_in of
        // 7200 seconds it was issued with, while WeChat refuses a token after that time.
        String user = wechatMade("token", r.p("access_token"));
        if (user == null) {
            return wechatReply(obj("errcode", 40001, "errmsg", "invalid credential, access_token is invalid or not latest"));
        }
        if (!("o" + wechatCheck("openid", user)).equals(r.p("openid"))) {
            return wechatReply(obj("errcode", 40003, "errmsg", "invalid openid"));
        }
        String[] idAndName = new String(java.util.Base64.getUrlDecoder().decode(user), java.nio.charset.StandardCharsets.UTF_8).split("\n", 2);
        return wechatReply(obj("openid", r.p("openid"), "nickname", idAndName[1], "sex", 0, "province", "", "city", "",
                "country", "", "headimgurl", mServer.storage.urlOf("seed/avatar.jpg"), "privilege", new JSONArray(),
                "unionid", "u" + wechatCheck("unionid", user)));
    }
}
