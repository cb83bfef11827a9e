/*
 * Stands in for the cloud object store (OSS) that the app's backend hands out upload keys for,
 * which can't be reached: path-style PUT/append/HEAD/GET/DELETE of objects in one bucket, with
 * the access keys this server issued. Seed media are plain one-colour JPEGs made at start.
 */
package com.melsatra.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.melsatra.server.InstaServer.ApiError;
import static com.melsatra.server.InstaServer.Reply;
import static com.melsatra.server.InstaServer.Req;
import static com.melsatra.server.InstaServer.obj;

class Storage {

    static final String BUCKET = "insta-share";
    static final String REGION = "oss-local";

    private final InstaServer mServer;
    final Map<String, byte[]> objects = new LinkedHashMap<>();
    private final Map<String, String> mTypes = new HashMap<>();
    /** access key id -> secret, as handed out with upload keys. */
    private final Map<String, String> mKeys = new HashMap<>();

    Storage(InstaServer server, JSONObject seed) throws IOException {
        mServer = server;
        JSONArray media = seed.getJSONArray("media");
        for (int i = 0; media != null && i < media.size(); i++) {
            JSONObject m = media.getJSONObject(i);
            BufferedImage image = new BufferedImage(m.getIntValue("w"), m.getIntValue("h"), BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(Color.decode(m.getString("color")));
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            put(m.getString("key"), out.toByteArray(), "image/jpeg");
        }
    }

    void routes() {
        mServer.route("*", BUCKET + "/**", r -> object(r, r.vars.get("**")));
        // Virtual-host style (bucket in the host name); anything else is no endpoint of ours.
        mServer.route("*", "**", r -> {
            if (r.host().startsWith(BUCKET + ".")) {
                return object(r, r.vars.get("**"));
            }
            throw new ApiError(404, "no such endpoint: " + r.method + " " + r.path);
        });
    }

    String urlOf(String key) {
        return mServer.mBaseUrl + BUCKET + "/" + key;
    }

    /** New upload credentials: an access key pair and a token, like a short-lived STS grant. */
    JSONObject issueCredentials() {
        String id = "LTAI" + InstaServer.randomHex(8);
        String secret = InstaServer.randomHex(15);
        // Unlike a real STS grant, these keys never expire, and the security token is not stored.
        mKeys.put(id, secret);
        return obj("appKey", id, "secretKey", secret, "securityToken", InstaServer.randomHex(24));
    }

    boolean has(String key) {
        return key != null && objects.containsKey(key);
    }

    void put(String key, byte[] bytes, String type) {
        objects.put(key, bytes);
        mTypes.put(key, type == null ? "application/octet-stream" : type);
    }

    private Object object(Req r, String key) {
        if (key.isEmpty()) {
            return error(400, "InvalidObjectName", "no object key");
        }
        String m = r.method;
        if (!m.equals("GET") && !m.equals("HEAD")) {
            // Writes need one of the access keys this server gave out ("OSS <id>:<signature>").
            String auth = r.header("Authorization");
            String id = auth != null && auth.startsWith("OSS ") && auth.contains(":")
                    ? auth.substring(4, auth.indexOf(':')).trim() : null;
            // Only the access key id before the colon is checked. Real OSS also verifies the
            // signature after the colon against the request, using the key's secret. It also
            // checks the STS security token sent with temporary credentials. This stub looks at
            // neither, so any signature and no token pass.
            if (id == null || !mKeys.containsKey(id)) {
                return error(403, "InvalidAccessKeyId", "the access key is not one of ours");
            }
        }
        byte[] have = objects.get(key);
        switch (m) {
            case "PUT":
                put(key, r.body, r.header("Content-Type"));
                return stored(key);
            case "POST":
                if (!r.query.containsKey("append")) {
                    return error(400, "InvalidArgument", "only append is served");
                }
                long position = r.l("position", 0);
                long length = have == null ? 0 : have.length;
                if (position != length) {
                    return error(409, "PositionNotEqualToLength", "position is " + length).header("x-oss-next-append-position", String.valueOf(length));
                }
                byte[] joined = new byte[(int) length + r.body.length];
                if (have != null) {
                    System.arraycopy(have, 0, joined, 0, have.length);
                }
                System.arraycopy(r.body, 0, joined, (int) length, r.body.length);
                put(key, joined, have == null ? r.header("Content-Type") : mTypes.get(key));
                return stored(key).header("x-oss-next-append-position", String.valueOf(joined.length));
            case "DELETE":
                objects.remove(key);
                return new Reply(204, "application/xml", new byte[0]).header("x-oss-request-id", InstaServer.randomHex(12));
            case "GET":
            case "HEAD":
                if (have == null) {
                    return error(404, "NoSuchKey", "The specified key does not exist.");
                }
                Reply reply = new Reply(200, mTypes.get(key), m.equals("HEAD") ? new byte[0] : have);
                reply.header("Content-Length", String.valueOf(have.length));
                return describe(reply, key);
            default:
                return error(405, "MethodNotAllowed", m);
        }
    }

    private Reply stored(String key) {
        return describe(new Reply(200, "application/xml", new byte[0]), key);
    }

    private Reply describe(Reply reply, String key) {
        byte[] bytes = objects.get(key);
        return reply.header("ETag", "\"" + InstaServer.md5Hex(bytes).toUpperCase() + "\"")
                .header("x-oss-request-id", InstaServer.randomHex(12))
                .header("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(bytes)));
    }

    private Reply error(int status, String code, String message) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>"
                + InstaServer.escape(message) + "</Message><RequestId>" + InstaServer.randomHex(12)
                + "</RequestId><HostId>127.0.0.1</HostId></Error>";
        return new Reply(status, "application/xml", xml.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** CRC-64/XZ (ECMA-182 polynomial, reflected), the checksum the store reports. */
    static long crc64(byte[] bytes) {
        long crc = -1L;
        for (byte b : bytes) {
            crc ^= b & 0xff;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
            }
        }
        return ~crc;
    }
}
