/*
 * Stands in for the app's backend, which can't be reached: the tutorial tab (categories, pages of
 * items, each user's likes, the item pages the app opens in its web view).
 */
package com.melsatra.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.melsatra.server.Accounts.User;
import static com.melsatra.server.InstaServer.ApiError;
import static com.melsatra.server.InstaServer.Reply;
import static com.melsatra.server.InstaServer.Req;
import static com.melsatra.server.InstaServer.arr;
import static com.melsatra.server.InstaServer.obj;

class Tutorials {

    private final InstaServer mServer;
    private final JSONArray mCategories;
    private final JSONArray mItems;
    /** item id -> ids of the users who like it. */
    final Map<Long, Set<Integer>> likes = new HashMap<>();

    Tutorials(InstaServer server, JSONObject seed) {
        mServer = server;
        JSONObject t = seed.getJSONObject("tutorial");
        mCategories = t.getJSONArray("categories");
        mItems = t.getJSONArray("items");
    }

    void routes() {
        mServer.route("GET", "community/v1/tutorial/getTutorialCategory", this::categories);
        mServer.route("GET", "community/v1/tutorial/getTutorialItems", this::items);
        mServer.route("GET", "community/v1/tutorial/like", r -> like(r, true));
        mServer.route("GET", "community/v1/tutorial/undoLike", r -> like(r, false));
        mServer.route("GET", "tutorial/page/{id}", this::page);
    }

    private Object categories(Req r) {
        boolean withItems = r.b("with_items", false);
        User viewer = mServer.accounts.viewer(r);
        long modified = 0;
        List<JSONObject> tabs = new ArrayList<>();
        for (int i = 0; i < mCategories.size(); i++) {
            JSONObject c = mCategories.getJSONObject(i).clone();
            modified = Math.max(modified, c.getLongValue("modified_time"));
            if (withItems) {
                c.put("items", arr(itemsOf(c.getLongValue("id"), viewer)));
            }
            tabs.add(c);
        }
        tabs.sort(java.util.Comparator.comparingInt((JSONObject c) -> c.getIntValue("order_index")));
        return obj("modified_time", modified, "tab_list", arr(tabs));
    }

    private Object items(Req r) {
        long category = category(r.l("category_id", -1)).getLongValue("id");
        List<JSONObject> all = itemsOf(category, mServer.accounts.viewer(r));
        JSONObject page = InstaServer.page(all, r.i("page_number", 1), r.i("page_size", 10), o -> o);
        return obj("total_page", page.get("total_page"), "list", page.get("list"));
    }

    private Object like(Req r, boolean like) {
        User viewer = mServer.accounts.need(r);
        long category = category(r.l("category_id", -1)).getLongValue("id");
        JSONObject item = item(r.l("item_id", -1));
        if (item.getLongValue("category_id") != category) {
            throw new ApiError(404, "the item is not in this category");
        }
        Set<Integer> users = likes.computeIfAbsent(item.getLongValue("id"), k -> new HashSet<>());
        if (like) {
            users.add(viewer.id);
        } else {
            users.remove(viewer.id);
        }
        return obj("like_count", users.size());
    }

    private Object page(Req r) {
        JSONObject item = item(r.l("id", -1));
        return Reply.html(item.getString("title"), "<h1>" + InstaServer.escape(item.getString("title")) + "</h1><p>"
                + InstaServer.escape(item.getString("subtitle")) + "</p><img src=\"" + InstaServer.escape(item.getString("cover")) + "\">");
    }

    private List<JSONObject> itemsOf(long category, User viewer) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < mItems.size(); i++) {
            JSONObject it = mItems.getJSONObject(i);
            if (it.getLongValue("category_id") == category) {
                long id = it.getLongValue("id");
                Set<Integer> users = likes.get(id);
                out.add(obj("id", id, "cover", it.getString("cover"), "title", it.getString("title"),
                        "subtitle", it.getString("subtitle"), "new", it.getBooleanValue("new"),
                        "like", viewer != null && users != null && users.contains(viewer.id),
                        "type", it.getString("type"), "url", it.getString("url"),
                        "webview", mServer.mBaseUrl + "tutorial/page/" + id));
            }
        }
        return out;
    }

    private JSONObject category(long id) {
        for (int i = 0; i < mCategories.size(); i++) {
            if (mCategories.getJSONObject(i).getLongValue("id") == id) {
                return mCategories.getJSONObject(i);
            }
        }
        throw new ApiError(404, "no such category: " + id);
    }

    private JSONObject item(long id) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.getJSONObject(i).getLongValue("id") == id) {
                return mItems.getJSONObject(i);
            }
        }
        throw new ApiError(404, "no such item: " + id);
    }
}
