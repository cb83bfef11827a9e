/*
 * Stands in for the app's backend, which can't be reached: accounts (email + the MD5 password the
 * app sends), sign-in tokens, captchas, third-party binds and the IM account of each user.
 */
package com.melsatra.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.LocalNimServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.melsatra.server.InstaServer.ApiError;
import static com.melsatra.server.InstaServer.Req;
import static com.melsatra.server.InstaServer.obj;

class Accounts {

    static class User {
        int id;
        String username;
        String password;
        String passwordTag;
        String nickname;
        String description;
        String avatar;
        String source;
        String fbPage;
        Integer gender;
        boolean official;
        long createTime;
        int points;
        String imToken;
    }

    static class Bind {
        String platform;
        String openId;
        String bindName;
        int uid;
        long createTime;
    }

    private final InstaServer mServer;
    final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> mTokens = new HashMap<>();
    private final Map<String, String> mCaptchas = new HashMap<>();
    private final List<Bind> mBinds = new ArrayList<>();
    private int mNextId = 1;

    Accounts(InstaServer server, JSONObject seed) {
        mServer = server;
        JSONArray list = seed.getJSONArray("accounts");
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject a = list.getJSONObject(i);
            User u = new User();
            u.id = a.getIntValue("id");
            u.username = a.getString("username");
            u.password = a.getString("password_md5");
            u.passwordTag = InstaServer.randomHex(4);
            u.nickname = a.getString("nickname");
            u.description = a.getString("description");
            u.avatar = a.getString("avatar");
            u.source = a.getString("source");
            u.gender = a.getInteger("gender");
            u.official = a.getBooleanValue("is_official");
            u.createTime = a.getLongValue("create_time");
            u.points = a.getIntValue("points");
            u.imToken = InstaServer.randomHex(16);
            LocalNimServer.putAccount(accid(u), u.nickname);
            users.put(u.id, u);
            mNextId = Math.max(mNextId, u.id + 1);
        }
    }

    void routes() {
        mServer.route("GET", "account/v1/checkType", this::checkType);
        mServer.route("POST", "account/v1/signin", this::signin);
        mServer.route("POST", "account/v1/signup", this::signup);
        mServer.route("POST", "account/v1/signout", this::signout);
        mServer.route("GET", "account/v1/checkToken", r -> obj("account", json(need(r), need(r))));
        mServer.route("GET", "account/v1/refreshToken", this::refreshToken);
        mServer.route("POST", "auth/v1/captcha/send", this::sendCaptcha);
        mServer.route("POST", "account/v1/resetPassword", this::resetPassword);
        mServer.route("POST", "account/v1/bind/signin", this::bindSignin);
        mServer.route("POST", "account/v1/bind/doBind", this::doBind);
        mServer.route("GET", "user/account/checkSignupDeviceSerial",
                r -> obj("ok", mServer.appInfo.isActivated(r.need("device_serial"))));
        mServer.route("GET", "user/v1/checkLocation", r -> obj("is_mainland", mServer.appInfo.isMainland()));
        mServer.route("GET", "im/v1/getIMUserInfo", this::imUserInfo);
        mServer.route("GET", "im/v1/getProfile", this::imProfile);
    }

    // ---------------------------------------------------------------- for the other parts

    /** The signed-in user of the request (X-User-Token), or null. */
    User viewer(Req r) {
        String token = r.header("X-User-Token");
        Integer uid = token == null ? null : mTokens.get(token);
        return uid == null ? null : users.get(uid);
    }

    User need(Req r) {
        User u = viewer(r);
        if (u == null) {
            throw new ApiError(1003, "sign in first");
        }
        return u;
    }

    User user(int id) {
        User u = users.get(id);
        if (u == null) {
            throw new ApiError(1001, "account not exist");
        }
        return u;
    }

    /** The account as the viewer (may be null) sees it. */
    JSONObject json(User u, User viewer) {
        JSONObject o = obj("id", u.id, "nickname", u.nickname, "description", u.description,
                "avatar", u.avatar, "gender", u.gender, "source", u.source, "is_official", u.official,
                "create_time", u.createTime, "fb_page", u.fbPage, "username", u.username);
        if (viewer != null && viewer.id == u.id) {
            o.put("email", u.username);
            o.put("password_tag", u.passwordTag);
        }
        Community c = mServer.community;
        boolean iFollow = viewer != null && c.follows(viewer.id, u.id);
        boolean followsMe = viewer != null && c.follows(u.id, viewer.id);
        o.put("followed", iFollow);
        o.put("follow_state", (iFollow ? 1 : 0) + (followsMe ? 2 : 0));
        o.put("counts", obj("follower", c.followers(u.id).size(), "post", c.postsOf(u.id, true).size(),
                "public_post", c.postsOf(u.id, false).size()));
        return o;
    }

    List<Bind> bindsOf(int uid) {
        List<Bind> out = new ArrayList<>();
        for (Bind b : mBinds) {
            if (b.uid == uid) {
                out.add(b);
            }
        }
        return out;
    }

    static JSONObject bindJson(Bind b) {
        return obj("platform", b.platform, "account", b.uid, "bind_name", b.bindName, "create_time", b.createTime);
    }

    String sentCaptcha(String email) {
        return mCaptchas.get(key(email));
    }

    // ---------------------------------------------------------------- endpoints

    private Object checkType(Req r) {
        User u = byName(r.need("username"));
        if (u == null) {
            throw new ApiError(1001, "account not exist");
        }
        if (u.password != null) {
            return obj("type", "signup");
        }
        List<Bind> binds = bindsOf(u.id);
        return obj("type", "bind", "bind", binds.isEmpty() ? null : bindJson(binds.get(0)));
    }

    private Object signin(Req r) {
        User u = byName(r.need("username"));
        if (u == null) {
            throw new ApiError(1001, "account not exist");
        }
        if (u.password == null || !u.password.equalsIgnoreCase(r.need("password"))) {
            throw new ApiError(1002, "wrong password");
        }
        return signedIn(u);
    }

    private Object signup(Req r) {
        String name = r.need("username");
        String password = r.need("password");
        if (!name.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(400, "not an email address");
        }
        if (byName(name) != null) {
            throw new ApiError(1000, "account exists");
        }
        User u = create(name, password, r.p("source"), nameOf(name), null);
        return signedIn(u);
    }

    private Object signout(Req r) {
        String token = r.header("X-User-Token");
        if (token == null || mTokens.remove(token) == null) {
            throw new ApiError(1003, "not signed in");
        }
        return new JSONObject();
    }

    private Object refreshToken(Req r) {
        User u = need(r);
        if (!u.passwordTag.equals(r.p("password_tag"))) {
            // The password changed since this token was given out.
            mTokens.remove(r.header("X-User-Token"));
            throw new ApiError(1003, "password changed, sign in again");
        }
        mTokens.remove(r.header("X-User-Token"));
        return signedIn(u);
    }

    private Object sendCaptcha(Req r) {
        String email = r.need("email");
        if ("forgetAccountPassword".equals(r.p("type")) && byName(email) == null) {
            throw new ApiError(1001, "account not exist");
        }
        String code = String.format("%06d", InstaServer.randomInt(1000000));
        mCaptchas.put(key(email), code);
        return new JSONObject();
    }

    private Object resetPassword(Req r) {
        String name = r.need("username");
        User u = byName(name);
        if (u == null) {
            throw new ApiError(1001, "account not exist");
        }
        String sent = mCaptchas.get(key(name));
        if (sent == null) {
            throw new ApiError(2001, "no captcha was sent");
        }
        if (!sent.equals(r.p("captcha"))) {
            throw new ApiError(1004, "wrong captcha");
        }
        mCaptchas.remove(key(name));
        u.password = r.need("password");
        u.passwordTag = InstaServer.randomHex(4);
        // Every sign-in made with the old password ends.
        mTokens.values().removeIf(uid -> uid == u.id);
        return signedIn(u);
    }

    private Object bindSignin(Req r) {
        Bind b = bind(r.need("platform"), r.need("token"));
        if (b == null) {
            throw new ApiError(1001, "no account bound to this login");
        }
        return signedIn(users.get(b.uid));
    }

    private Object doBind(Req r) {
        String platform = r.need("platform");
        String openId = r.need("token");
        String name = r.need("username");
        String password = r.p("password");
        String bindName = r.p("bind_name");
        Bind existing = bind(platform, openId);
        if (existing != null) {
            throw new ApiError(1009, "this login is bound already", obj("bind", bindJson(existing)));
        }
        User u = byName(name);
        if (u != null) {
            for (Bind b : bindsOf(u.id)) {
                if (b.platform.equals(platform)) {
                    throw new ApiError(1009, "the account is bound to another login", obj("bind", bindJson(b)));
                }
            }
            if (u.password != null && (password == null || !u.password.equalsIgnoreCase(password))) {
                throw new ApiError(1002, "wrong password");
            }
        } else {
            u = create(name, password, r.p("source"), bindName != null ? bindName : nameOf(name), r.p("avatar"));
        }
        Bind b = new Bind();
        b.platform = platform;
        b.openId = openId;
        b.bindName = bindName;
        b.uid = u.id;
        b.createTime = System.currentTimeMillis();
        mBinds.add(b);
        return signedIn(u);
    }

    private Object imUserInfo(Req r) {
        User viewer = need(r);
        User u = user(r.i("user_id", viewer.id));
        // Only the user's own IM token is handed out; of others just the IM account.
        return obj("accid", accid(u), "token", u.id == viewer.id ? u.imToken : null);
    }

    private Object imProfile(Req r) {
        String accid = r.need("accid");
        User viewer = viewer(r);
        for (User u : users.values()) {
            if (accid(u).equals(accid)) {
                return obj("account", json(u, viewer), "followed",
                        viewer != null && mServer.community.follows(viewer.id, u.id));
            }
        }
        throw new ApiError(1001, "account not exist");
    }

    // ---------------------------------------------------------------- helpers

    static String accid(User u) {
        return "insta_" + u.id;
    }

    private JSONObject signedIn(User u) {
        String token = InstaServer.randomHex(20);
        mTokens.put(token, u.id);
        return obj("token", token, "account", json(u, u));
    }

    private User create(String name, String password, String source, String nickname, String avatar) {
        User u = new User();
        u.id = mNextId++;
        u.username = name;
        u.password = password;
        u.passwordTag = InstaServer.randomHex(4);
        u.nickname = nickname;
        u.avatar = avatar;
        u.source = source;
        u.createTime = System.currentTimeMillis();
        u.imToken = InstaServer.randomHex(16);
        LocalNimServer.putAccount(accid(u), u.nickname);
        users.put(u.id, u);
        return u;
    }

    private Bind bind(String platform, String openId) {
        for (Iterator<Bind> it = mBinds.iterator(); it.hasNext(); ) {
            Bind b = it.next();
            if (b.platform.equalsIgnoreCase(platform) && b.openId.equals(openId)) {
                return b;
            }
        }
        return null;
    }

    private User byName(String name) {
        for (User u : users.values()) {
            if (u.username != null && key(u.username).equals(key(name))) {
                return u;
            }
        }
        return null;
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase();
    }

    private static String nameOf(String email) {
        int at = email.indexOf('@');
        return at > 0 ? email.substring(0, at) : email;
    }
}
