/*
 * Stands in for the app's backend, which can't be reached: the app endpoints (IP, location,
 * splash, web pages, upgrade info of the app, the camera firmware and the BLE remote with their
 * downloads, translation, samples, functions), the statistics it collects, and camera activation.
 */
package com.melsatra.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.melsatra.server.InstaServer.ApiError;
import static com.melsatra.server.InstaServer.Req;
import static com.melsatra.server.InstaServer.obj;

class AppInfo {

    private final InstaServer mServer;
    private final JSONObject mSeed;
    /** serial -> its activation. */
    final Map<String, JSONObject> activations = new LinkedHashMap<>();
    private final Set<String> mIllegal = new HashSet<>();
    /** phone id -> the local id given to that install. */
    private final Map<String, String> mLocalIds = new HashMap<>();
    final List<JSONObject> launches = new ArrayList<>();
    final List<JSONObject> collected = new ArrayList<>();
    final List<JSONObject> captureItems = new ArrayList<>();

    AppInfo(InstaServer server, JSONObject seed) {
        mServer = server;
        mSeed = seed;
        JSONObject devices = seed.getJSONObject("devices");
        JSONArray activated = devices.getJSONArray("activated");
        for (int i = 0; activated != null && i < activated.size(); i++) {
            JSONObject a = activated.getJSONObject(i);
            activate(a.getString("serial"), a.getString("device_type"), a.getLongValue("create_time"), "127.0.0.1");
        }
        JSONArray illegal = devices.getJSONArray("illegal");
        for (int i = 0; illegal != null && i < illegal.size(); i++) {
            mIllegal.add(illegal.getString(i));
        }
        // Each published download is a file in the store, so its size and MD5 are what a download gets.
        JSONArray versions = seed.getJSONArray("app_versions");
        for (int i = 0; versions != null && i < versions.size(); i++) {
            JSONObject v = versions.getJSONObject(i);
            JSONObject file = v.getJSONObject("file");
            if (file != null) {
                byte[] bytes = content(v.getString("app") + " " + v.getString("version"), file.getIntValue("size"));
                String key = file.getString("key");
                mServer.storage.put(key, bytes, "application/octet-stream");
                v.remove("file");
                v.put("download_url", mServer.storage.urlOf(key));
                v.put("file_size", bytes.length);
                v.put("file_md5", InstaServer.md5Hex(bytes));
            }
        }
        JSONArray samples = seed.getJSONArray("samples");
        for (int i = 0; samples != null && i < samples.size(); i++) {
            JSONObject sample = samples.getJSONObject(i);
            String key = (String) sample.remove("media_key");
            byte[] bytes = mServer.storage.objects.get(key);
            sample.put("thumb", mServer.storage.urlOf(key));
            sample.put("origin", mServer.storage.urlOf(key));
            sample.put("size", bytes.length);
            sample.put("md5", InstaServer.md5Hex(bytes));
        }
        // Each translation pack is a zip in the store holding <version>/<language file prefix>.json.
        JSONArray translations = seed.getJSONArray("translations");
        for (int i = 0; translations != null && i < translations.size(); i++) {
            JSONObject t = translations.getJSONObject(i);
            JSONObject texts = (JSONObject) t.remove("texts");
            Map<String, Object> files = new LinkedHashMap<>();
            for (String language : texts.keySet()) {
                files.put(t.getLongValue("version") + "/" + language + ".json", texts.getJSONObject(language));
            }
            String key = "translate/" + t.getString("app") + "-" + t.getLongValue("version") + ".zip";
            mServer.storage.put(key, zip(files), "application/zip");
            t.put("url", mServer.storage.urlOf(key));
        }
        // Each splash is a zip in the store holding its files by path: the app shows splash/index.html of it.
        JSONArray splashes = seed.getJSONArray("splashes");
        for (int i = 0; splashes != null && i < splashes.size(); i++) {
            JSONObject splash = splashes.getJSONObject(i);
            String key = "splash/" + splash.getString("app") + "-" + splash.getIntValue("id") + ".zip";
            mServer.storage.put(key, zip((JSONObject) splash.remove("files")), "application/zip");
            splash.put("url", mServer.storage.urlOf(key));
        }
    }

    void routes() {
        InstaServer s = mServer;
        s.route("GET", "util/v1/fetchIP", r -> obj("ip", r.ex.getRemoteAddress().getAddress().getHostAddress()));
        s.route("GET", "util/v1/fetchLocation", r -> obj("location", mSeed.getJSONObject("location")));
        s.route("GET", "app/v1/common/splash/{app}", r -> obj("splash", latest("splashes", r.p("app"), "id", null)));
        s.route("GET", "app/v1/common/webPage/{app}", r -> mSeed.getJSONObject("web_pages"));
        s.route("GET", "app/v1/common/upgrade/{app}", this::upgrade);
        s.route("GET", "app/v1/common/translation/{app}", this::translation);
        s.route("GET", "app/v1/common/sample/{app}", this::samples);
        s.route("GET", "app/v1/function", this::function);
        s.route("POST", "app/v1/common/launch/record", this::launch);
        s.route("POST", "data_collection/v1/collect", this::collect);
        s.route("POST", "app/v1/common/record/uploadCaptureItems", this::uploadCaptureItems);
        s.route("POST", "device/v1/common/activate", this::activate);
        s.route("GET", "device/v1/common/isActivated", r -> obj("activated", isActivated(r.need("serial"))));
    }

    // ---------------------------------------------------------------- for the other parts

    boolean isActivated(String serial) {
        return activations.containsKey(serial) && !mIllegal.contains(serial);
    }

    boolean isMainland() {
        return "CN".equalsIgnoreCase(mSeed.getJSONObject("location").getString("country_code"));
    }

    void addIllegalSerial(String serial) {
        mIllegal.add(serial);
    }

    // ---------------------------------------------------------------- endpoints

    /** Upgrade info of the app, the camera firmware or the BLE remote, by the name in the path. */
    private Object upgrade(Req r) {
        JSONObject v = latest("app_versions", r.p("app"), "version_code", r.p("channel"));
        return v == null ? new JSONObject() : obj("appVersion", v);
    }

    private Object translation(Req r) {
        JSONObject t = latest("translations", r.p("app"), "version", null);
        return t == null ? new JSONObject() : obj("translation", t);
    }

    private Object samples(Req r) {
        JSONArray out = new JSONArray();
        JSONArray all = mSeed.getJSONArray("samples");
        for (int i = 0; all != null && i < all.size(); i++) {
            if (r.p("app").equals(all.getJSONObject(i).getString("app"))) {
                out.add(all.getJSONObject(i));
            }
        }
        return obj("samples", out);
    }

    private Object function(Req r) {
        JSONObject f = mSeed.getJSONObject("functions");
        JSONObject out = f.getJSONObject("default").clone();
        JSONObject byModel = f.getJSONObject("models");
        String model = r.p("model");
        if (byModel != null && model != null && byModel.containsKey(model)) {
            out.putAll(byModel.getJSONObject(model));
        }
        return out;
    }

    private Object launch(Req r) {
        String phone = r.p("phone_uuid") == null ? "" : r.p("phone_uuid");
        String localId = mLocalIds.computeIfAbsent(phone, k -> InstaServer.randomHex(8));
        launches.add(obj("app", r.need("app"), "serial", r.p("serial"), "firmware_version", r.p("firmware_version"),
                "app_version", r.p("app_verison"), "phone_uuid", phone, "phone_model", r.p("phone_model"),
                "phone_os", r.p("phone_os"), "app_local_id", localId, "time", System.currentTimeMillis()));
        return obj("app_local_id", localId);
    }

    private Object collect(Req r) {
        JSONObject body = r.jsonBody();
        JSONArray records = body.getJSONArray("records");
        if (records == null) {
            throw new ApiError(400, "missing parameter records");
        }
        for (int i = 0; i < records.size(); i++) {
            JSONObject record = records.getJSONObject(i).clone();
            record.put("app", body.getString("app"));
            collected.add(record);
        }
        return obj("count", records.size());
    }

    private Object uploadCaptureItems(Req r) {
        JSONObject body = r.jsonBody();
        JSONArray files = body.getJSONArray("files");
        if (files == null || files.size() > 20) {
            throw new ApiError(400, "between 0 and 20 files a request");
        }
        captureItems.add(body);
        return obj("count", files.size());
    }

    private Object activate(Req r) {
        String serial = r.need("serial");
        String type = r.need("device_type");
        if (mIllegal.contains(serial)) {
            throw new ApiError(3003, "this camera may not be activated here");
        }
        JSONObject existing = activations.get(serial);
        if (existing != null) {
            throw new ApiError(3002, "activated already", obj("activation", existing));
        }
        return obj("activation", activate(serial, type, System.currentTimeMillis(),
                r.ex.getRemoteAddress().getAddress().getHostAddress()));
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject activate(String serial, String type, long time, String ip) {
        JSONObject location = mSeed.getJSONObject("location");
        JSONObject a = obj("serial", serial, "device_type", type, "create_time", time, "create_timestamp", time,
                "equipment_code", InstaServer.md5Hex(serial).substring(0, 12), "ip", ip,
                "location", location.getString("country") + " " + location.getString("city"));
        activations.put(serial, a);
        return a;
    }

    /** The seed entry of this app with the highest value of the key (matching the channel when it names one). */
    private JSONObject latest(String list, String app, String key, String channel) {
        JSONArray all = mSeed.getJSONArray(list);
        JSONObject best = null;
        for (int i = 0; all != null && i < all.size(); i++) {
            JSONObject o = all.getJSONObject(i);
            String ch = o.getString("channel");
            if (app.equals(o.getString("app")) && (ch == null || ch.equals(channel))
                    && (best == null || o.getLongValue(key) > best.getLongValue(key))) {
                best = o;
            }
        }
        return best;
    }

    /** A zip of the given files: path to content (a text, or a JSON object written as JSON). */
    private static byte[] zip(Map<String, Object> files) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, Object> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue().toString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The bytes of a published download: its name repeated to the size given. */
    private static byte[] content(String name, int size) {
        byte[] text = (name + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[size];
        for (int i = 0; i < size; i++) {
            out[i] = text[i % text.length];
        }
        return out;
    }
}
