/*
 * Stands in for the app's backend, which can't be reached: the community (posts, likes, comments,
 * follows, feeds, tags, searches, notices, reports, banners, accessories, bonus points).
 */
package com.melsatra.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.LocalNimServer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.melsatra.server.Accounts.User;
import static com.melsatra.server.InstaServer.ApiError;
import static com.melsatra.server.InstaServer.Req;
import static com.melsatra.server.InstaServer.arr;
import static com.melsatra.server.InstaServer.obj;
import static com.melsatra.server.InstaServer.page;

class Community {

    static class Post {
        String id;
        int uid;
        String title;
        String titleEn;
        String workType;
        JSONArray works = new JSONArray();
        JSONObject thumb;
        String cover;
        String coverShape;
        JSONObject coverData;
        JSONObject location;
        String shareSource;
        String platform;
        String serial;
        Integer bgm;
        boolean isPublic = true;
        boolean recommend;
        boolean popular;
        boolean deleted;
        boolean defaultTitle;
        int sortFactor;
        long createTime;
        long visits;
        long clicks;
        long peeks;
        final Map<String, Integer> shareOuts = new HashMap<>();
        final LinkedHashMap<Integer, Long> likes = new LinkedHashMap<>();
    }

    static class Comment {
        int id;
        String postId;
        int uid;
        Integer toUid;
        long createTime;
        String content;
        boolean deleted;
    }

    static class Tag {
        int id;
        String value;
        int initiator;
        String initiatorType;
        long createTime;
        Integer group;
        String location;
        JSONObject campaign;
    }

    static class Notice {
        int id;
        int uid;
        int actor;
        String action;
        String postId;
        Integer commentId;
        long createTime;
        boolean read;
    }

    /** What the users someone follows did: the source of their feed. */
    static class Event {
        String action;
        int actor;
        String postId;
        Integer targetUid;
        long time;
    }

    private final InstaServer mServer;
    final Map<String, Post> posts = new LinkedHashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Tag> tags = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final List<Event> events = new ArrayList<>();
    final List<JSONObject> reports = new ArrayList<>();
    final List<JSONObject> searches = new ArrayList<>();
    final List<JSONObject> tagEntries = new ArrayList<>();
    /** follower -> (followed -> since). */
    private final Map<Integer, LinkedHashMap<Integer, Long>> mFollowing = new HashMap<>();
    /** A snapshot of the recent posts per refresh, so paging stays stable while new posts come. */
    private final Map<String, List<String>> mQueues = new HashMap<>();
    private final JSONArray mBanners;
    private final JSONArray mAccessories;
    private int mNextComment = 1;
    private int mNextNotice = 1;
    private int mNextTag = 1;
    private int mNextPost = 1;

    Community(InstaServer server, JSONObject seed) {
        mServer = server;
        mBanners = seed.getJSONArray("banners") != null ? seed.getJSONArray("banners") : new JSONArray();
        mAccessories = seed.getJSONArray("accessories") != null ? seed.getJSONArray("accessories") : new JSONArray();
        JSONArray seedTags = seed.getJSONArray("tags");
        for (int i = 0; seedTags != null && i < seedTags.size(); i++) {
            JSONObject t = seedTags.getJSONObject(i);
            Tag tag = newTag(t.getString("value"), t.getIntValue("initiator"), t.getString("initiator_type"), t.getLongValue("create_time"));
            tag.group = t.getInteger("group");
            tag.location = t.getString("location");
            tag.campaign = t.getJSONObject("campaign_tag");
        }
        JSONArray follows = seed.getJSONArray("follows");
        for (int i = 0; follows != null && i < follows.size(); i++) {
            JSONArray f = follows.getJSONArray(i);
            follow(f.getIntValue(0), f.getIntValue(1), f.getLongValue(2));
        }
        JSONArray seedPosts = seed.getJSONArray("posts");
        for (int i = 0; seedPosts != null && i < seedPosts.size(); i++) {
            JSONObject p = seedPosts.getJSONObject(i);
            Post post = new Post();
            post.id = p.getString("id");
            post.uid = p.getIntValue("uid");
            post.title = p.getString("title");
            post.titleEn = p.getString("title_en");
            post.workType = p.getString("work_type");
            post.works = p.getJSONArray("works");
            post.thumb = p.getJSONObject("thumb");
            post.cover = p.getString("cover");
            post.coverShape = p.getString("app_cover_shape");
            post.location = p.getJSONObject("location");
            post.shareSource = p.getString("share_source");
            post.serial = p.getString("serial");
            post.deleted = p.getBooleanValue("deleted");
            post.recommend = p.getBooleanValue("recommend");
            post.popular = p.getBooleanValue("popular_flag");
            post.sortFactor = p.getIntValue("sort_factor");
            post.visits = p.getLongValue("visit_count");
            addPost(post, p.getLongValue("create_time"));
            JSONArray likes = p.getJSONArray("likes");
            for (int k = 0; likes != null && k < likes.size(); k++) {
                post.likes.put(likes.getIntValue(k), post.createTime + k + 1);
            }
            JSONArray cs = p.getJSONArray("comments");
            for (int k = 0; cs != null && k < cs.size(); k++) {
                JSONObject c = cs.getJSONObject(k);
                Comment comment = new Comment();
                comment.id = mNextComment++;
                comment.postId = post.id;
                comment.uid = c.getIntValue("uid");
                comment.content = c.getString("content");
                comment.createTime = post.createTime + 1000L * (k + 1);
                comments.add(comment);
            }
        }
    }

    void routes() {
        InstaServer s = mServer;
        s.route("GET", "community/v1/feeds", this::feeds);
        s.route("GET", "community/content/feature", this::feature);
        s.route("GET", "community/v1/content/recent", this::recent);
        s.route("GET", "follow/v1/getRecommend", r -> obj("accounts", arr(recommendUsers(r, 10))));
        s.route("GET", "follow/v1/followOfficial", this::followOfficial);
        s.route("POST", "follow/v1/doFollow", this::doFollow);
        s.route("POST", "follow/v1/undoFollow", this::undoFollow);
        s.route("GET", "follow/v1/getMyFollows", r -> followPage(r, mServer.accounts.need(r).id, true));
        s.route("GET", "follow/v1/getMyFollower", r -> followPage(r, mServer.accounts.need(r).id, false));
        s.route("GET", "follow/v1/getUserFollows", r -> followPage(r, mServer.accounts.user(r.i("user_id", -1)).id, true));
        s.route("GET", "follow/v1/getUserFollower", r -> followPage(r, mServer.accounts.user(r.i("user_id", -1)).id, false));
        s.route("GET", "share/v1/like/doLike/{post_id}", r -> like(r, true));
        s.route("GET", "share/v1/like/undoLike/{post_id}", r -> like(r, false));
        s.route("GET", "share/v1/info/{post_id}", this::info);
        s.route("GET", "share/v1/click/record/{post_id}", r -> obj("count", ++post(r.p("post_id")).clicks));
        s.route("GET", "share/v1/peek/record/{post_id}", r -> obj("count", ++post(r.p("post_id")).peeks));
        s.route("GET", "share/v1/shareOut/record/{post_id}", this::shareOut);
        s.route("GET", "share/v1/checkRecoverCount", r -> obj("count", deletedOf(mServer.accounts.need(r).id, r.need("serial")).size()));
        s.route("POST", "share/v1/recover", this::recover);
        s.route("POST", "share/v1/delete", this::delete);
        s.route("POST", "share/v1/setPublic", this::setPublic);
        s.route("GET", "share/v1/listMyShare", r -> postPage(r, postsOf(mServer.accounts.need(r).id, true)));
        s.route("GET", "share/v1/listMyUnlistShare", this::listMyUnlist);
        s.route("GET", "share/v1/listUserShare", r -> postPage(r, postsOf(mServer.accounts.user(r.i("user_id", -1)).id, false)));
        s.route("GET", "share/v1/listUserLikeShare", this::listUserLike);
        s.route("GET", "share/v1/getUserPopularShare", this::userPopular);
        s.route("GET", "share/v1/comment/getComments", this::getComments);
        s.route("POST", "share/v1/comment/create", this::createComment);
        s.route("POST", "share/v1/comment/delete", this::deleteComment);
        s.route("GET", "account/v1/search", this::searchUsers);
        s.route("GET", "account/v1/search/getRecommend", r -> obj("accounts", arr(recommendUsers(r, r.i("size", 10)))));
        s.route("GET", "share/v1/tag/search", this::searchTags);
        s.route("GET", "share/v1/tag/search/getRecommend", r -> obj("tags", arr(recommendTags(r.i("size", 10)))));
        s.route("GET", "share/v1/tag/info", this::tagInfo);
        s.route("GET", "share/v1/tag/getPopularPosts", r -> tagPosts(r, true));
        s.route("GET", "share/v1/tag/getRecentPosts", r -> tagPosts(r, false));
        s.route("POST", "app/v1/common/record/enterTagResult", this::enterTag);
        s.route("POST", "operation/v1/report", this::report);
        s.route("POST", "account/v1/setProfile", this::setProfile);
        s.route("GET", "account/v1/getProfile", this::getProfile);
        s.route("GET", "account/v1/getAvatarUploadInfo", this::avatarUploadInfo);
        s.route("GET", "community/v1/accessory/get", this::accessory);
        s.route("GET", "community/v1/banner", this::banner);
        s.route("GET", "notice/v1/getUnreadCount", this::unreadCount);
        s.route("GET", "notice/v1/listUserNotice", this::listNotices);
        s.route("POST", "notice/v1/setRead", this::setRead);
        s.route("GET", "credit/account/getTotalPoints", r -> obj("total_points", mServer.accounts.need(r).points));
    }

    // ---------------------------------------------------------------- for the other parts

    /** Publishes a post (shares and seed): gives it an id when it has none, finds its tags. */
    Post addPost(Post post, long time) {
        if (post.id == null) {
            do {
                post.id = String.valueOf(100000 + mNextPost++);
            } while (posts.containsKey(post.id));
        }
        post.createTime = time;
        posts.put(post.id, post);
        for (String value : tagsIn(post)) {
            if (tag(value) == null) {
                newTag(value, post.uid, "user", time);
            }
        }
        event("publish_post", post.uid, post.id, null, time);
        return post;
    }

    boolean follows(int uid, int other) {
        LinkedHashMap<Integer, Long> f = mFollowing.get(uid);
        return f != null && f.containsKey(other);
    }

    List<Integer> followers(int uid) {
        List<Integer> out = new ArrayList<>();
        for (Map.Entry<Integer, LinkedHashMap<Integer, Long>> e : mFollowing.entrySet()) {
            if (e.getValue().containsKey(uid)) {
                out.add(e.getKey());
            }
        }
        return out;
    }

    /** A user's posts, newest first: with or without the unlisted ones; never deleted ones. */
    List<Post> postsOf(int uid, boolean withUnlisted) {
        List<Post> out = new ArrayList<>();
        for (Post p : posts.values()) {
            if (p.uid == uid && !p.deleted && (withUnlisted || p.isPublic)) {
                out.add(p);
            }
        }
        out.sort(NEWEST);
        return out;
    }

    JSONObject json(Post p, User viewer) {
        Accounts accounts = mServer.accounts;
        JSONObject o = obj("id", p.id, "title", p.title, "title_en", p.titleEn, "type", "share",
                "work_type", p.workType,
                "works", p.works, "thumb", p.thumb, "cover", p.cover, "app_cover_shape", p.coverShape,
                "like", viewer != null && p.likes.containsKey(viewer.id), "like_count", p.likes.size(),
                "visit_count", p.visits, "public", p.isPublic, "self_share", viewer != null && viewer.id == p.uid,
                "recommend", p.recommend, "popular_flag", p.popular, "delete", p.deleted,
                "share_source", p.shareSource, "platform", p.platform, "bgm", p.bgm,
                "url", mServer.mBaseUrl + "s/" + p.id, "sort_factor", p.sortFactor,
                "using_default_title", p.defaultTitle, "create_time", p.createTime,
                "photo_count", p.works == null ? 0 : p.works.size());
        User owner = accounts.users.get(p.uid);
        if (owner != null) {
            // A link shared by no signed-in user has no account.
            o.put("account", accounts.json(owner, viewer));
        }
        if (p.location != null) {
            o.put("location", p.location);
        }
        if (p.coverData != null) {
            o.put("cover_data", p.coverData);
        }
        for (String value : tagsIn(p)) {
            Tag t = tag(value);
            if (t != null && t.campaign != null) {
                o.put("campaign_tag", t.campaign);
                break;
            }
        }
        List<Comment> cs = commentsOf(p.id);
        o.put("comment_count", cs.size());
        List<JSONObject> latest = new ArrayList<>();
        for (int i = cs.size() - 1; i >= 0 && latest.size() < 3; i--) {
            latest.add(json(cs.get(i), viewer));
        }
        o.put("comments", arr(latest));
        return o;
    }

    // ---------------------------------------------------------------- feeds and lists

    private Object feeds(Req r) {
        User viewer = mServer.accounts.need(r);
        long before = r.l("feeds_time", Long.MAX_VALUE);
        int size = r.i("page_size", 20);
        List<JSONObject> list = new ArrayList<>();
        long last = 0;
        for (int i = events.size() - 1; i >= 0 && list.size() < size; i--) {
            Event e = events.get(i);
            if (e.time >= before || !follows(viewer.id, e.actor)) {
                continue;
            }
            JSONObject actor = mServer.accounts.json(mServer.accounts.users.get(e.actor), viewer);
            JSONObject feed = obj("action", e.action, "key", e.action + "_" + e.actor + "_" + e.time, "feed_time", e.time);
            if (e.postId != null) {
                Post p = posts.get(e.postId);
                if (p == null || p.deleted || !p.isPublic) {
                    continue;
                }
                feed.put("target", json(p, viewer));
            } else {
                feed.put("target", mServer.accounts.json(mServer.accounts.users.get(e.targetUid), viewer));
            }
            feed.put("subject", e.action.equals("publish_post") ? actor : arr(java.util.Collections.singletonList(actor)));
            list.add(feed);
            last = e.time;
        }
        return obj("feeds_time", last, "list", arr(list));
    }

    private Object feature(Req r) {
        List<Post> list = new ArrayList<>();
        for (Post p : posts.values()) {
            if (visible(p) && (p.recommend || p.popular)) {
                list.add(p);
            }
        }
        list.sort(Comparator.comparingInt((Post p) -> -p.sortFactor).thenComparing(NEWEST));
        return obj("shares", arr(jsonList(after(list, r.p("post_id"), r.i("page_size", 20)), mServer.accounts.viewer(r))));
    }

    private Object recent(Req r) {
        int size = r.i("page_size", 20);
        String cursor = r.p("post_id");
        String queue = r.p("queue");
        List<String> ids = queue == null ? null : mQueues.get(queue);
        if (cursor == null || ids == null) {
            // A refresh: a new snapshot of the public posts, newest first.
            List<Post> all = new ArrayList<>();
            for (Post p : posts.values()) {
                if (visible(p)) {
                    all.add(p);
                }
            }
            all.sort(NEWEST);
            ids = new ArrayList<>();
            for (Post p : all) {
                ids.add(p.id);
            }
            queue = "q" + r.i("queue_index", 0) + "-" + InstaServer.randomHex(4);
            mQueues.put(queue, ids);
        }
        List<Post> list = new ArrayList<>();
        for (String id : ids) {
            Post p = posts.get(id);
            if (p != null && visible(p)) {
                list.add(p);
            }
        }
        return obj("shares", arr(jsonList(after(list, cursor, size), mServer.accounts.viewer(r))), "queue", queue);
    }

    private Object postPage(Req r, List<Post> list) {
        User viewer = mServer.accounts.viewer(r);
        return page(list, r.i("page_number", 1), r.i("page_size", 20), p -> json(p, viewer));
    }

    private Object listMyUnlist(Req r) {
        List<Post> list = new ArrayList<>();
        for (Post p : postsOf(mServer.accounts.need(r).id, true)) {
            if (!p.isPublic) {
                list.add(p);
            }
        }
        return postPage(r, list);
    }

    private Object listUserLike(Req r) {
        int uid = mServer.accounts.user(r.i("user_id", -1)).id;
        List<Post> list = new ArrayList<>();
        for (Post p : posts.values()) {
            if (visible(p) && p.likes.containsKey(uid)) {
                list.add(p);
            }
        }
        list.sort(Comparator.comparingLong((Post p) -> -p.likes.get(uid)));
        return postPage(r, list);
    }

    private Object userPopular(Req r) {
        List<Post> list = postsOf(mServer.accounts.user(r.i("user_id", -1)).id, false);
        list.sort(Comparator.comparingInt((Post p) -> -p.likes.size()).thenComparing(NEWEST));
        return obj("list", arr(jsonList(list.subList(0, Math.min(10, list.size())), mServer.accounts.viewer(r))));
    }

    private Object info(Req r) {
        Post p = post(r.p("post_id"));
        User viewer = mServer.accounts.viewer(r);
        if (!p.isPublic && (viewer == null || viewer.id != p.uid)) {
            throw new ApiError(404, "no such post");
        }
        p.visits++;
        return obj("share", json(p, viewer));
    }

    private Object shareOut(Req r) {
        Post p = post(r.p("post_id"));
        String platform = r.p("platform") == null ? "" : r.p("platform");
        p.shareOuts.merge(platform, 1, Integer::sum);
        return obj("count", p.shareOuts.get(platform));
    }

    // ---------------------------------------------------------------- own posts

    private List<Post> deletedOf(int uid, String serial) {
        List<Post> out = new ArrayList<>();
        for (Post p : posts.values()) {
            if (p.uid == uid && p.deleted && serial.equals(p.serial)) {
                out.add(p);
            }
        }
        return out;
    }

    private Object recover(Req r) {
        List<Post> list = deletedOf(mServer.accounts.need(r).id, r.need("serial"));
        // They come back unlisted, into the user's published content (as the app's success message says).
        for (Post p : list) {
            p.deleted = false;
            p.isPublic = false;
        }
        return obj("recover_count", list.size());
    }

    private List<Post> ownPosts(Req r) {
        User viewer = mServer.accounts.need(r);
        List<Post> list = new ArrayList<>();
        for (String id : r.need("post_id").split(",")) {
            Post p = post(id.trim());
            if (p.uid != viewer.id) {
                throw new ApiError(403, "not your post: " + p.id);
            }
            list.add(p);
        }
        return list;
    }

    private Object delete(Req r) {
        for (Post p : ownPosts(r)) {
            p.deleted = true;
        }
        return new JSONObject();
    }

    private Object setPublic(Req r) {
        boolean isPublic = r.b("public", true);
        for (Post p : ownPosts(r)) {
            p.isPublic = isPublic;
        }
        return new JSONObject();
    }

    // ---------------------------------------------------------------- likes, follows, comments

    private Object like(Req r, boolean like) {
        User viewer = mServer.accounts.need(r);
        Post p = post(r.p("post_id"));
        if (like) {
            if (!p.likes.containsKey(viewer.id)) {
                long now = System.currentTimeMillis();
                p.likes.put(viewer.id, now);
                notice(p.uid, viewer.id, "like_post", p.id, null);
                event("like_post", viewer.id, p.id, null, now);
            }
        } else {
            p.likes.remove(viewer.id);
        }
        return obj("count", p.likes.size());
    }

    private Object doFollow(Req r) {
        User viewer = mServer.accounts.need(r);
        User other = mServer.accounts.user(r.i("user_id", -1));
        if (other.id == viewer.id) {
            throw new ApiError(400, "cannot follow oneself");
        }
        long since;
        if (follows(viewer.id, other.id)) {
            since = mFollowing.get(viewer.id).get(other.id);
        } else {
            since = System.currentTimeMillis();
            follow(viewer.id, other.id, since);
            notice(other.id, viewer.id, "follow_user", null, null);
        }
        return obj("follow", obj("follow_uid", other.id, "uid", viewer.id, "create_time", since));
    }

    private Object undoFollow(Req r) {
        User viewer = mServer.accounts.need(r);
        User other = mServer.accounts.user(r.i("user_id", -1));
        LinkedHashMap<Integer, Long> f = mFollowing.get(viewer.id);
        return obj("flag", f != null && f.remove(other.id) != null);
    }

    private Object followOfficial(Req r) {
        User viewer = mServer.accounts.need(r);
        for (User u : mServer.accounts.users.values()) {
            if (u.official && u.id != viewer.id && !follows(viewer.id, u.id)) {
                follow(viewer.id, u.id, System.currentTimeMillis());
                notice(u.id, viewer.id, "follow_user", null, null);
            }
        }
        return new JSONObject();
    }

    private Object followPage(Req r, int uid, boolean follows) {
        User viewer = mServer.accounts.viewer(r);
        List<JSONObject> list = new ArrayList<>();
        if (follows) {
            LinkedHashMap<Integer, Long> f = mFollowing.getOrDefault(uid, new LinkedHashMap<>());
            for (Map.Entry<Integer, Long> e : f.entrySet()) {
                list.add(0, obj("account", mServer.accounts.json(mServer.accounts.users.get(e.getKey()), viewer), "create_time", e.getValue()));
            }
        } else {
            for (Integer follower : followers(uid)) {
                list.add(obj("account", mServer.accounts.json(mServer.accounts.users.get(follower), viewer),
                        "create_time", mFollowing.get(follower).get(uid)));
            }
            list.sort(Comparator.comparingLong((JSONObject o) -> -o.getLongValue("create_time")));
        }
        return page(list, r.i("page_number", 1), r.i("page_size", 20), o -> o);
    }

    private Object getComments(Req r) {
        Post p = post(r.need("post_id"));
        User viewer = mServer.accounts.viewer(r);
        List<Comment> list = commentsOf(p.id);
        if (r.b("desc", true)) {
            java.util.Collections.reverse(list);
        }
        return page(list, r.i("page_number", 1), r.i("page_size", 20), c -> json(c, viewer));
    }

    private Object createComment(Req r) {
        User viewer = mServer.accounts.need(r);
        Post p = post(r.need("post_id"));
        // The app URL-encodes the text itself before the form encoding.
        String content = InstaServer.decode(r.need("content"));
        Comment c = new Comment();
        c.id = mNextComment++;
        c.postId = p.id;
        c.uid = viewer.id;
        c.content = content;
        c.createTime = System.currentTimeMillis();
        int parent = r.i("parent_id", -1);
        if (parent > 0) {
            c.toUid = comment(parent).uid;
        }
        comments.add(c);
        notice(p.uid, viewer.id, "comment_post", p.id, c.id);
        if (c.toUid != null && c.toUid != p.uid) {
            notice(c.toUid, viewer.id, "comment_response", p.id, c.id);
        }
        event("comment_post", viewer.id, p.id, null, c.createTime);
        return obj("comment", json(c, viewer));
    }

    private Object deleteComment(Req r) {
        User viewer = mServer.accounts.need(r);
        Comment c = comment(r.i("comment_id", -1));
        if (c.uid != viewer.id && posts.get(c.postId).uid != viewer.id) {
            throw new ApiError(403, "not your comment");
        }
        c.deleted = true;
        return obj("flag", true);
    }

    // ---------------------------------------------------------------- search and tags

    private Object searchUsers(Req r) {
        String value = r.need("value").toLowerCase();
        User viewer = mServer.accounts.viewer(r);
        searches.add(obj("uid", viewer == null ? null : viewer.id, "kind", "account", "value", value, "time", System.currentTimeMillis()));
        List<JSONObject> out = new ArrayList<>();
        for (User u : mServer.accounts.users.values()) {
            if (out.size() < r.i("size", 20) && u.nickname != null && u.nickname.toLowerCase().contains(value)) {
                out.add(mServer.accounts.json(u, viewer));
            }
        }
        return obj("accounts", arr(out));
    }

    private List<JSONObject> recommendUsers(Req r, int size) {
        User viewer = mServer.accounts.viewer(r);
        List<User> list = new ArrayList<>();
        for (User u : mServer.accounts.users.values()) {
            if (viewer == null || (u.id != viewer.id && !follows(viewer.id, u.id))) {
                list.add(u);
            }
        }
        list.sort(Comparator.comparingInt((User u) -> -followers(u.id).size()));
        List<JSONObject> out = new ArrayList<>();
        for (User u : list.subList(0, Math.min(size, list.size()))) {
            out.add(mServer.accounts.json(u, viewer));
        }
        return out;
    }

    private Object searchTags(Req r) {
        String value = r.need("value").toLowerCase();
        User viewer = mServer.accounts.viewer(r);
        searches.add(obj("uid", viewer == null ? null : viewer.id, "kind", "tag", "value", value, "time", System.currentTimeMillis()));
        List<JSONObject> out = new ArrayList<>();
        for (Tag t : tags) {
            if (out.size() < r.i("size", 20) && t.value.toLowerCase().contains(value)) {
                out.add(json(t));
            }
        }
        return obj("tags", arr(out));
    }

    private List<JSONObject> recommendTags(int size) {
        List<Tag> list = new ArrayList<>(tags);
        list.sort(Comparator.comparingInt((Tag t) -> -postsWith(t.value).size()));
        List<JSONObject> out = new ArrayList<>();
        for (Tag t : list.subList(0, Math.min(size, list.size()))) {
            out.add(json(t));
        }
        return out;
    }

    private Object tagInfo(Req r) {
        Tag t = tag(r.need("tag"));
        if (t == null) {
            throw new ApiError(404, "no such tag");
        }
        User initiator = mServer.accounts.users.get(t.initiator);
        return obj("tag", json(t), "campaign_tag", t.campaign,
                "initiator", initiator == null ? null : mServer.accounts.json(initiator, mServer.accounts.viewer(r)));
    }

    private Object tagPosts(Req r, boolean popular) {
        String value = r.p("tag") != null ? r.p("tag") : r.need("value");
        List<Post> list = postsWith(value);
        if (popular) {
            list.sort(Comparator.comparingInt((Post p) -> -p.likes.size()).thenComparing(NEWEST));
        }
        return obj("shares", arr(jsonList(after(list, r.p("post_id"), r.i("page_size", 20)), mServer.accounts.viewer(r))));
    }

    private Object enterTag(Req r) {
        User viewer = mServer.accounts.viewer(r);
        tagEntries.add(obj("uid", viewer == null ? null : viewer.id, "app", r.p("app"), "tag", r.need("tag"),
                "entry_type", r.p("entry_type"), "entry", r.p("entry"), "time", System.currentTimeMillis()));
        return new JSONObject();
    }

    private Object report(Req r) {
        User viewer = mServer.accounts.need(r);
        String type = r.need("type");
        String target = r.need("target");
        if (type.equals("post")) {
            post(target);
        } else if (type.equals("post_comment")) {
            comment(Integer.parseInt(target));
        } else if (!type.equals("chat")) {
            throw new ApiError(400, "unknown report type " + type);
        }
        reports.add(obj("id", reports.size() + 1, "uid", viewer.id, "type", type, "target", target,
                "content", r.p("content"), "time", System.currentTimeMillis()));
        return new JSONObject();
    }

    // ---------------------------------------------------------------- profile

    private Object setProfile(Req r) {
        User u = mServer.accounts.need(r);
        if (r.p("gender") != null) {
            u.gender = r.i("gender", -1);
        }
        if (r.p("nickname") != null) {
            u.nickname = InstaServer.decode(r.p("nickname"));
            LocalNimServer.putAccount(Accounts.accid(u), u.nickname);
        }
        if (r.p("description") != null) {
            u.description = InstaServer.decode(r.p("description"));
        }
        if (r.p("avatar") != null) {
            u.avatar = r.p("avatar");
        }
        if (r.p("email") != null) {
            // The app sends the Facebook page under this name.
            u.fbPage = r.p("email");
        }
        return obj("account", mServer.accounts.json(u, u));
    }

    private Object getProfile(Req r) {
        User viewer = mServer.accounts.viewer(r);
        User u = mServer.accounts.user(r.i("user_id", viewer == null ? -1 : viewer.id));
        int gotLike = 0;
        int like = 0;
        for (Post p : posts.values()) {
            if (p.uid == u.id && !p.deleted) {
                gotLike += p.likes.size();
            }
            if (p.likes.containsKey(u.id)) {
                like++;
            }
        }
        JSONObject o = obj("account", mServer.accounts.json(u, viewer),
                "counts", obj("follower", followers(u.id).size(), "post", postsOf(u.id, viewer != null && viewer.id == u.id).size(),
                        "like", like, "got_like", gotLike, "follows", mFollowing.getOrDefault(u.id, new LinkedHashMap<>()).size()),
                "followed", viewer != null && follows(viewer.id, u.id));
        if (viewer != null && viewer.id == u.id && !mServer.accounts.bindsOf(u.id).isEmpty()) {
            o.put("bind", Accounts.bindJson(mServer.accounts.bindsOf(u.id).get(0)));
        }
        return o;
    }

    private Object avatarUploadInfo(Req r) {
        User u = mServer.accounts.need(r);
        Storage st = mServer.storage;
        String key = "avatar/" + u.id + "/" + InstaServer.randomHex(6) + ".jpg";
        JSONObject credentials = st.issueCredentials();
        return obj("info", obj("bucket", Storage.BUCKET, "accessKeyId", credentials.getString("appKey"),
                "accessKeySecret", credentials.getString("secretKey"), "securityToken", credentials.getString("securityToken"),
                "endpoint", mServer.mBaseUrl, "region", Storage.REGION, "key", key, "url", st.urlOf(key)));
    }

    // ---------------------------------------------------------------- banners, accessories

    private Object banner(Req r) {
        User viewer = mServer.accounts.viewer(r);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < mBanners.size(); i++) {
            JSONObject b = mBanners.getJSONObject(i).clone();
            JSONObject d = b.getJSONObject("detail");
            String type = b.getString("type");
            if ("share_post".equals(type)) {
                Post p = posts.get(d.getString("post_id"));
                if (p == null || !visible(p)) {
                    continue;
                }
                b.put("detail", obj("share_post", json(p, viewer)));
            } else if ("account".equals(type)) {
                b.put("detail", obj("account", mServer.accounts.json(mServer.accounts.user(d.getIntValue("user_id")), viewer)));
            } else if ("share_tag".equals(type)) {
                Tag t = tag(d.getString("tag"));
                if (t == null) {
                    continue;
                }
                b.put("detail", obj("tag", json(t)));
            }
            out.add(b);
        }
        return obj("banners", arr(out));
    }

    private Object accessory(Req r) {
        String postId = r.need("post_id");
        String app = r.p("app");
        for (int i = 0; i < mAccessories.size(); i++) {
            JSONObject a = mAccessories.getJSONObject(i);
            if (postId.equals(a.getString("post_id")) && (app == null || a.getString("app") == null || app.equals(a.getString("app")))) {
                return obj("entry", a);
            }
        }
        return new JSONObject();
    }

    // ---------------------------------------------------------------- notices

    private Object unreadCount(Req r) {
        int uid = mServer.accounts.need(r).id;
        int count = 0;
        for (Notice n : notices) {
            if (n.uid == uid && !n.read) {
                count++;
            }
        }
        return obj("count", count);
    }

    private Object listNotices(Req r) {
        User viewer = mServer.accounts.need(r);
        long before = r.l("timestamp", Long.MAX_VALUE);
        int size = r.i("page_size", 20);
        List<JSONObject> out = new ArrayList<>();
        for (int i = notices.size() - 1; i >= 0 && out.size() < size; i--) {
            Notice n = notices.get(i);
            if (n.uid != viewer.id || n.createTime >= before) {
                continue;
            }
            JSONObject data = obj("account", mServer.accounts.json(mServer.accounts.users.get(n.actor), viewer));
            if (n.postId != null) {
                data.put("share", json(posts.get(n.postId), viewer));
            }
            if (n.commentId != null) {
                Comment c = comment(n.commentId);
                // A comment that was taken back leaves an empty notice (the app skips those).
                data = c.deleted ? new JSONObject() : data;
                if (!c.deleted) {
                    data.put("comment", json(c, viewer));
                }
            }
            out.add(obj("id", n.id, "action", n.action, "target", n.postId != null ? n.postId : String.valueOf(n.actor),
                    "data", data, "create_time", n.createTime, "read", n.read));
        }
        return obj("notices", arr(out));
    }

    private Object setRead(Req r) {
        int uid = mServer.accounts.need(r).id;
        String ids = r.need("notice_ids");
        List<String> list = java.util.Arrays.asList(ids.split(","));
        for (Notice n : notices) {
            if (n.uid == uid && (ids.equals("all") || list.contains(String.valueOf(n.id)))) {
                n.read = true;
            }
        }
        return new JSONObject();
    }

    // ---------------------------------------------------------------- helpers

    private static final Comparator<Post> NEWEST = Comparator.comparingLong((Post p) -> -p.createTime);

    private boolean visible(Post p) {
        return p.isPublic && !p.deleted;
    }

    Post post(String id) {
        Post p = id == null ? null : posts.get(id);
        if (p == null) {
            throw new ApiError(404, "no such post: " + id);
        }
        return p;
    }

    private Comment comment(int id) {
        for (Comment c : comments) {
            if (c.id == id) {
                return c;
            }
        }
        throw new ApiError(404, "no such comment: " + id);
    }

    private List<Comment> commentsOf(String postId) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : comments) {
            if (c.postId.equals(postId) && !c.deleted) {
                out.add(c);
            }
        }
        return out;
    }

    private JSONObject json(Comment c, User viewer) {
        Accounts a = mServer.accounts;
        return obj("id", c.id, "post_id", c.postId, "content", c.content, "create_time", c.createTime,
                "account", a.json(a.users.get(c.uid), viewer),
                "to_account", c.toUid == null ? null : a.json(a.users.get(c.toUid), viewer));
    }

    private List<JSONObject> jsonList(List<Post> list, User viewer) {
        List<JSONObject> out = new ArrayList<>();
        for (Post p : list) {
            out.add(json(p, viewer));
        }
        return out;
    }

    /** The page after the post with this id (from the start when the id is null, empty or gone). */
    private static List<Post> after(List<Post> list, String postId, int size) {
        int from = 0;
        for (int i = 0; postId != null && !postId.isEmpty() && i < list.size(); i++) {
            if (list.get(i).id.equals(postId)) {
                from = i + 1;
                break;
            }
        }
        return list.subList(Math.min(from, list.size()), Math.min(list.size(), from + Math.max(1, size)));
    }

    private Tag newTag(String value, int initiator, String initiatorType, long time) {
        Tag t = new Tag();
        t.id = mNextTag++;
        t.value = value;
        t.initiator = initiator;
        t.initiatorType = initiatorType;
        t.createTime = time;
        tags.add(t);
        return t;
    }

    private Tag tag(String value) {
        for (Tag t : tags) {
            if (t.value.equalsIgnoreCase(value)) {
                return t;
            }
        }
        return null;
    }

    /** The "#tag" words of a post's titles. */
    private static List<String> tagsIn(Post p) {
        List<String> out = new ArrayList<>();
        for (String title : new String[]{p.title, p.titleEn}) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("#([^\\s#]+)").matcher(title == null ? "" : title);
            while (m.find()) {
                if (!out.contains(m.group(1))) {
                    out.add(m.group(1));
                }
            }
        }
        return out;
    }

    private List<Post> postsWith(String value) {
        List<Post> out = new ArrayList<>();
        for (Post p : posts.values()) {
            if (visible(p)) {
                for (String v : tagsIn(p)) {
                    if (v.equalsIgnoreCase(value)) {
                        out.add(p);
                        break;
                    }
                }
            }
        }
        out.sort(NEWEST);
        return out;
    }

    private JSONObject json(Tag t) {
        List<Post> list = postsWith(t.value);
        java.util.Set<Integer> users = new java.util.HashSet<>();
        for (Post p : list) {
            users.add(p.uid);
        }
        return obj("id", t.id, "value", t.value, "post_count", list.size(), "user_count", users.size(),
                "initiator", t.initiator, "initiator_type", t.initiatorType, "location", t.location,
                "group", t.group, "create_time", t.createTime);
    }

    private void follow(int uid, int other, long since) {
        mFollowing.computeIfAbsent(uid, k -> new LinkedHashMap<>()).put(other, since);
        event("follow_user", uid, null, other, since);
    }

    private void notice(int uid, int actor, String action, String postId, Integer commentId) {
        if (uid == actor) {
            return;
        }
        Notice n = new Notice();
        n.id = mNextNotice++;
        n.uid = uid;
        n.actor = actor;
        n.action = action;
        n.postId = postId;
        n.commentId = commentId;
        n.createTime = System.currentTimeMillis();
        notices.add(n);
    }

    private void event(String action, int actor, String postId, Integer targetUid, long time) {
        Event e = new Event();
        e.action = action;
        e.actor = actor;
        e.postId = postId;
        e.targetUid = targetUid;
        e.time = time;
        // Kept in time order: the seed and new actions may come in any order.
        int i = events.size();
        while (i > 0 && events.get(i - 1).time > time) {
            i--;
        }
        events.add(i, e);
    }
}
