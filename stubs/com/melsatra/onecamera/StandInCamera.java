/*
 * Stand-in for the camera itself, the device that the maker's camera SDK (OneCamera, OneBle)
 * drives; it is not an SDK class. One simulated camera sits behind both stand-ins: it reports
 * itself (serial, firmware, battery, storage), keeps the options it is given, asks for the phone's
 * authorization and waits for its button (answerAuthorization, pressed by a test or the start as a
 * user would), writes a small file to its card (a temporary folder) for each photo or video, with
 * the file's metadata (the app's, with what the camera adds: how the file was taken, the group of
 * shots it belongs to, a video's length), gyro and GPS tracks inside it (through the extra-data
 * stand-in), lists, reads and deletes its files, and serves them over HTTP on 127.0.0.1 (a HEAD
 * gives a file's length), where it also takes firmware uploads (POST /upload_fw). Its Wi-Fi
 * address is the "camera.host" setting (host or host:port,
 * e.g. -Dcamera.host=127.0.0.1:18080); without it the camera answers only through the USB
 * adapter's tunnel, which is 127.0.0.1 as well.
 */
package com.melsatra.onecamera;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.extradata.protobuf.ExtraMetadata.SubMediaType;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okio.ByteString;

public class StandInCamera {

    public static final String SERIAL = "SIM00000001";
    public static final String FIRMWARE_VERSION = "v1.18.20";
    /** The camera's Bluetooth address and the name it advertises. */
    public static final String BLE_ADDRESS = "0C:1A:2B:3C:4D:5E";
    public static final String BLE_NAME = "ONE X 3C4D5E";
    /** The Bluetooth remote lying beside the camera: the name and address it advertises. */
    public static final String REMOTE_NAME = "Remote 3C4D60";
    public static final String REMOTE_ADDRESS = "0C:1A:2B:3C:4D:60";
    public static final short SOCKET_PORT = 6666;
    /** Vendor id of the camera's USB adapter, as listed in res/xml/device_filter.xml. */
    public static final int USB_VENDOR_ID = 4660;
    static final String CARD_FOLDER = "/DCIM/Camera01/";
    private static final long CARD_SIZE = 64L * 1024 * 1024 * 1024;
    /** What a second of video takes on the card (a small stream: the stand-in's videos are short). */
    private static final int VIDEO_BYTES_PER_SECOND = 64 * 1024;
    /**
     * The stitching offset the camera leaves the factory with: two lenses (centre x, y, radius, yaw, pitch, roll
     * each), one to each half of its 3040x1520 frame, then the frame size and the lens type.
     */
    public static final String FACTORY_MEDIA_OFFSET =
            "2_760.000_760.000_760.000_0.000_0.000_0.000_2280.000_760.000_760.000_180.000_0.000_0.000_3040_1520_3";

    public interface AuthorizationListener {
        void onAnswered(boolean allowed);
    }

    private static StandInCamera sInstance;

    private final Map<String, Object> mOptions = new HashMap<>();
    private final Map<Integer, Map<String, Object>> mPhotoOptions = new HashMap<>();
    private final Map<Integer, int[]> mTimelapseOptions = new HashMap<>();
    private final List<AuthorizationListener> mPendingAuthorizations = new ArrayList<>();
    private final Set<String> mCardFiles = new HashSet<>();
    private File mCard;
    private int mFileIndex;
    private int mCaptureState;
    private long mCaptureStartMillis;
    private byte[] mGpsData;
    private File mUploadedFirmware;
    private ServerSocket mHttpServer;

    public static synchronized StandInCamera getInstance() {
        if (sInstance == null) {
            sInstance = new StandInCamera();
        }
        return sInstance;
    }

    private StandInCamera() {
        mOptions.put("serial_number", SERIAL);
        mOptions.put("firmware_version", FIRMWARE_VERSION);
        mOptions.put("media_offset", FACTORY_MEDIA_OFFSET);
        mOptions.put("battery_level", 80);
        mOptions.put("storage_state", 0);
        mOptions.put("video_width", 3040);
        mOptions.put("video_height", 1520);
        mOptions.put("video_fps", 30);
        mOptions.put("second_stream_resolution", 0);
        mOptions.put("wifi_enabled", true);
        mOptions.put("wifi_mode", 0);
        mOptions.put("wifi_channel", 6);
        mOptions.put("wifi_ssid", BLE_NAME + ".OSC");
        mOptions.put("wifi_password", "88888888");
        for (int mode : new int[]{1, 2, 3, 4, 6, 7, 8, 9}) {
            Map<String, Object> photo = new HashMap<>();
            photo.put("still_exposure_program", 0);
            photo.put("still_exposure_iso", 100);
            photo.put("still_exposure_shutter", 1.0 / 60);
            mPhotoOptions.put(mode, photo);
        }
        mTimelapseOptions.put(1, new int[]{600, 2000});
        mTimelapseOptions.put(2, new int[]{0, 3000});
    }

    // ------------------------------------------------------------------ the setting

    /** The camera's Wi-Fi address from the "camera.host" setting, or null when it isn't set. */
    public static String getWifiHost() {
        String setting = System.getProperty("camera.host");
        if (setting == null || setting.isEmpty()) {
            return null;
        }
        int colon = setting.lastIndexOf(':');
        return colon > 0 ? setting.substring(0, colon) : setting;
    }

    private static int getSettingPort() {
        String setting = System.getProperty("camera.host");
        int colon = setting == null ? -1 : setting.lastIndexOf(':');
        return colon > 0 ? Integer.parseInt(setting.substring(colon + 1)) : 0;
    }

    // ------------------------------------------------------------------ options

    public synchronized Options readOptions(List<String> keys) {
        long used = getCardUsedBytes();
        mOptions.put("storage_total_space", CARD_SIZE);
        mOptions.put("storage_free_space", CARD_SIZE - used);
        // about 4 MB a photo and 60 MB a minute of video
        mOptions.put("remain_pictures", (CARD_SIZE - used) / (4L << 20));
        mOptions.put("remain_capture_time", (CARD_SIZE - used) / (1L << 20));
        Map<String, Object> values = new HashMap<>();
        for (Map.Entry<String, Object> entry : mOptions.entrySet()) {
            if (keys == null || keys.contains(entry.getKey())) {
                values.put(entry.getKey(), entry.getValue());
            }
        }
        return new Options(values);
    }

    public synchronized void writeOptions(Options options) {
        mOptions.putAll(options.mValues);
    }

    public synchronized Object getOption(String key) {
        return mOptions.get(key);
    }

    /** Null for a function mode the camera doesn't have. */
    public synchronized PhotoOptions readPhotoOptions(int funcMode) {
        Map<String, Object> photo = mPhotoOptions.get(funcMode);
        return photo == null ? null : new PhotoOptions(photo);
    }

    public synchronized boolean writePhotoOptions(int funcMode, PhotoOptions options) {
        Map<String, Object> photo = mPhotoOptions.get(funcMode);
        if (photo == null) {
            return false;
        }
        photo.putAll(options.mValues);
        return true;
    }

    public synchronized int[] readTimelapseOptions(int mode) {
        int[] values = mTimelapseOptions.get(mode);
        return values == null ? null : values.clone();
    }

    public synchronized boolean writeTimelapseOptions(int mode, int durationS, int lapseTimeMs) {
        if (!mTimelapseOptions.containsKey(mode) || lapseTimeMs <= 0) {
            return false;
        }
        mTimelapseOptions.put(mode, new int[]{durationS, lapseTimeMs});
        return true;
    }

    public synchronized void setWifiEnabled(boolean enabled) {
        mOptions.put("wifi_enabled", enabled);
    }

    public synchronized boolean isWifiEnabled() {
        return Boolean.TRUE.equals(mOptions.get("wifi_enabled"));
    }

    /** Pairs the camera with the remote beside it (type 1, which reports no version); false for any other address. */
    public synchronized boolean connectRemote(String address) {
        if (!REMOTE_ADDRESS.equals(address)) {
            return false;
        }
        mOptions.put("bt_remote_type", 1);
        return true;
    }

    // ------------------------------------------------------------------ authorization

    /**
     * A phone whose id the camera keeps (the "authorization_id" option) is let in at once: 0.
     * Otherwise the camera shows its prompt and the listener hears the answer given with the
     * camera's button: 1. While another prompt is open the camera is busy: 2.
     */
    public synchronized int requestAuthorization(String uniqueId, AuthorizationListener listener) {
        if (uniqueId != null && uniqueId.equals(mOptions.get("authorization_id"))) {
            return 0;
        }
        if (!mPendingAuthorizations.isEmpty()) {
            return 2;
        }
        mPendingAuthorizations.add(listener);
        return 1;
    }

    public synchronized void cancelAuthorization(AuthorizationListener listener) {
        mPendingAuthorizations.remove(listener);
    }

    public synchronized boolean hasPendingAuthorization() {
        return !mPendingAuthorizations.isEmpty();
    }

    /** The camera's button on its authorization prompt: allow or refuse the phone. */
    public void answerAuthorization(boolean allow) {
        List<AuthorizationListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(mPendingAuthorizations);
            mPendingAuthorizations.clear();
        }
        for (AuthorizationListener listener : listeners) {
            listener.onAnswered(allow);
        }
    }

    // ------------------------------------------------------------------ capture

    public synchronized int getCaptureState() {
        return mCaptureState;
    }

    /** Capture time: seconds since a recording started, or photos taken in interval shooting. */
    public synchronized int getCaptureTime() {
        return mCaptureStartMillis == 0 ? 0 : (int) ((System.currentTimeMillis() - mCaptureStartMillis) / 1000);
    }

    public synchronized void setCaptureState(int state) {
        mCaptureState = state;
        mCaptureStartMillis = state == 0 ? 0 : System.currentTimeMillis();
    }

    public synchronized void setGpsData(byte[] gpsData) {
        mGpsData = gpsData;
    }

    /** A photo taken with the camera's button (a normal photo); see the next. */
    public synchronized String takePhoto(byte[] extraMetadata, boolean raw) {
        return takePhoto(extraMetadata, raw, SubMediaType.PHOTO_NORMAL.getValue(), null, 0);
    }

    /**
     * Writes a photo to the card and returns its uri; the extra metadata with the camera's part (the sub-media type and
     * the group: the uri of its first photo, null for that photo itself, and this photo's place in it) and a gyro track
     * go into the file.
     */
    public synchronized String takePhoto(byte[] extraMetadata, boolean raw, int subMediaType, String group, int groupIndex) {
        String name = newFileName("IMG");
        String uri = CARD_FOLDER + name + ".insp";
        writeFile(uri, encodeImage(Color.rgb(90, 120, 160), 256, 128),
                cameraMetadata(extraMetadata, subMediaType, group == null ? uri : group, groupIndex, 0), true);
        if (raw) {
            writeFile(CARD_FOLDER + name + ".dng", encodeImage(Color.rgb(90, 120, 160), 256, 128), null, false);
        }
        return uri;
    }

    /** A video recorded with the camera's button (a normal video); see the next. */
    public synchronized String writeVideo(long durationMs, byte[] extraMetadata) {
        return writeVideo(durationMs, extraMetadata, SubMediaType.VIDEO_NORMAL.getValue());
    }

    /**
     * Writes a video of the given length to the card and returns its uri; its metadata is the extra metadata with the
     * camera's part (the sub-media type and the length in seconds).
     */
    public synchronized String writeVideo(long durationMs, byte[] extraMetadata, int subMediaType) {
        String uri = CARD_FOLDER + newFileName("VID") + ".insv";
        byte[] head = ("video " + durationMs + " ms\n").getBytes(StandardCharsets.UTF_8);
        byte[] content = Arrays.copyOf(head, (int) Math.max(head.length, durationMs * VIDEO_BYTES_PER_SECOND / 1000));
        writeFile(uri, content, cameraMetadata(extraMetadata, subMediaType, null, 0, (int) (durationMs / 1000)), false);
        return uri;
    }

    /** The app's extra metadata (an empty one when it gave none) with what the camera writes into it. */
    private static byte[] cameraMetadata(byte[] extraMetadata, int subMediaType, String group, int groupIndex, int totalTimeS) {
        ExtraMetadata metadata;
        try {
            metadata = ExtraMetadata.ADAPTER.decode(extraMetadata);
        } catch (IOException e) {
            metadata = new ExtraMetadata();
        }
        metadata.subMediaType = subMediaType;
        metadata.fileGroupIdentify = group;
        metadata.fileGroupIndex = groupIndex;
        metadata.totalTime = totalTimeS;
        return ExtraMetadata.ADAPTER.encode(metadata);
    }

    private String newFileName(String prefix) {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return prefix + "_" + time + "_00_" + String.format(Locale.US, "%03d", ++mFileIndex);
    }

    /** The file, then its extra data (metadata, the GPS track, a gyro track) written into it. */
    private void writeFile(String uri, byte[] content, byte[] extraMetadata, boolean gyro) {
        File file = new File(getCard(), uri);
        file.getParentFile().mkdirs();
        File gyroTrack = new File(file.getParentFile(), "." + file.getName() + ".gyro");
        try {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(content);
            }
            if (gyro) {
                Files.write(gyroTrack.toPath(), stillGyroTrack());
            }
        } catch (IOException e) {
            throw new IllegalStateException("camera card not writable: " + file, e);
        }
        mCardFiles.add(uri);
        if (extraMetadata != null || mGpsData != null || gyro) {
            ARObject.write(file.getPath(), extraMetadata, gyro ? gyroTrack.getPath() : null, null, null, null, null, mGpsData, 3);
        }
        gyroTrack.delete();
    }

    /** The gyro samples of a shot with the camera lying still: ms, three rates, three accelerations. */
    public static byte[] stillGyroTrack() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            for (int i = 0; i < 20; i++) {
                out.writeLong(i * 5L);
                out.writeDouble(0);
                out.writeDouble(0);
                out.writeDouble(0);
                out.writeDouble(0);
                out.writeDouble(0);
                out.writeDouble(9.8);
            }
        }
        return bytes.toByteArray();
    }

    private static byte[] encodeImage(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ files

    /** media type 1: photos, 2: videos, 3: RAW photos, anything else: all. */
    public synchronized List<String> listFiles(int mediaType) {
        List<String> uris = new ArrayList<>();
        for (String uri : mCardFiles) {
            boolean match;
            switch (mediaType) {
                case 1:
                    match = uri.endsWith(".insp");
                    break;
                case 2:
                    match = uri.endsWith(".insv");
                    break;
                case 3:
                    match = uri.endsWith(".dng");
                    break;
                default:
                    match = true;
                    break;
            }
            if (match) {
                uris.add(uri);
            }
        }
        uris.sort(null);
        return uris;
    }

    /** Extra types: 1 metadata, 2 thumbnail, 3 gyro, 5 external thumbnail, 7 GPS; others are empty. */
    public synchronized byte[] getFileExtra(String uri, int extraType) {
        if (!mCardFiles.contains(uri)) {
            return null;
        }
        if (extraType == 2 || extraType == 5) { // thumbnail, external thumbnail
            return encodeImage(Color.rgb(90, 120, 160), extraType == 2 ? 64 : 128, extraType == 2 ? 32 : 64);
        }
        ARObject extras = ARObject.create(new File(getCard(), uri).getPath());
        extras.syncParse();
        ByteString data = null;
        if (extraType == 1) {
            return extras.hasExtraMetaData() ? ExtraMetadata.ADAPTER.encode(ARObject.bundleToExtraMetadata(extras)) : new byte[0];
        } else if (extraType == 3) {
            data = extras.syncParseVideoGyroData();
        } else if (extraType == 7) {
            data = extras.syncParseGpsData();
        }
        return data == null ? new byte[0] : data.toByteArray();
    }

    public synchronized long getFileSize(String uri) {
        return mCardFiles.contains(uri) ? new File(getCard(), uri).length() : 0;
    }

    /** Only the metadata (extra type 1) is written. */
    public synchronized boolean setFileExtra(String uri, int extraType, byte[] data) {
        if (!mCardFiles.contains(uri) || extraType != 1) {
            return false;
        }
        ARObject.write(new File(getCard(), uri).getPath(), data, null, null, null, null, null, null, 1);
        return true;
    }

    /** False if any of the files isn't on the card; the others are deleted. */
    public synchronized boolean deleteFiles(List<String> uris) {
        boolean all = true;
        for (String uri : uris) {
            if (mCardFiles.remove(uri)) {
                File file = new File(getCard(), uri);
                file.delete();
                ARObject.destroy(ARObject.create(file.getPath()));
            } else {
                all = false;
            }
        }
        return all;
    }

    public synchronized void eraseCard() {
        deleteFiles(new ArrayList<>(mCardFiles));
    }

    private long getCardUsedBytes() {
        long used = 0;
        for (String uri : mCardFiles) {
            used += new File(getCard(), uri).length();
        }
        return used;
    }

    private synchronized File getCard() {
        if (mCard == null) {
            try {
                mCard = Files.createTempDirectory("standin-camera-card").toFile();
            } catch (IOException e) {
                throw new IllegalStateException("no folder for the camera card", e);
            }
        }
        return mCard;
    }

    public synchronized File getUploadedFirmware() {
        return mUploadedFirmware;
    }

    // ------------------------------------------------------------------ HTTP on 127.0.0.1

    /** Port of the camera's web server (files, firmware upload); it starts on first use. */
    public synchronized int getHttpPort() {
        if (mHttpServer == null) {
            try {
                mHttpServer = new ServerSocket(getSettingPort(), 8, InetAddress.getByName("127.0.0.1"));
            } catch (IOException e) {
                throw new IllegalStateException("camera web server can't listen", e);
            }
            Thread thread = new Thread(this::serve, "standin-camera-http");
            thread.setDaemon(true);
            thread.start();
        }
        return mHttpServer.getLocalPort();
    }

    private void serve() {
        while (true) {
            Socket socket;
            try {
                socket = mHttpServer.accept();
            } catch (IOException e) {
                return;
            }
            Thread thread = new Thread(() -> handle(socket), "standin-camera-http-request");
            thread.setDaemon(true);
            thread.start();
        }
    }

    private void handle(Socket socket) {
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            Map<String, String> headers = new HashMap<>();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                }
            }
            String[] parts = requestLine.split(" ");
            String method = parts[0];
            String path = parts.length > 1 ? parts[1].split("\\?")[0] : "/";
            if ("POST".equals(method) && "/upload_fw".equals(path)) {
                byte[] body = readBody(in, headers);
                respond(out, upload(body, headers.get("content-type")), null);
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                File file = null;
                synchronized (this) {
                    if (mCardFiles.contains(path)) {
                        file = new File(getCard(), path);
                    }
                }
                if (file == null) {
                    respond(out, "404 Not Found", null);
                } else {
                    respond(out, "200 OK", Files.readAllBytes(file.toPath()), "GET".equals(method));
                }
            } else {
                respond(out, "405 Method Not Allowed", null);
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    /**
     * Takes one multipart part named "file" holding a .bin firmware. Errors answer 400 with the
     * camera's numeric code as the reason phrase: 1002 a malformed form, 1003 a wrong file name,
     * 1004 an empty file.
     */
    private String upload(byte[] body, String contentType) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return "400 1002";
        }
        byte[] boundary = ("--" + contentType.substring(b + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        int partStart = indexOf(body, boundary, 0);
        int headerEnd = partStart < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
        int dataEnd = headerEnd < 0 ? -1 : indexOf(body, ("\r\n" + new String(boundary, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1), headerEnd + 4);
        if (dataEnd < 0) {
            return "400 1002";
        }
        String partHeaders = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
        int f = partHeaders.indexOf("filename=\"");
        String fileName = f < 0 ? "" : partHeaders.substring(f + 10, partHeaders.indexOf('"', f + 10));
        if (!fileName.endsWith(".bin")) {
            return "400 1003";
        }
        if (dataEnd == headerEnd + 4) {
            return "400 1004";
        }
        try {
            File firmware = new File(getCard().getParentFile(), "standin-camera-firmware-" + fileName);
            try (FileOutputStream out = new FileOutputStream(firmware)) {
                out.write(body, headerEnd + 4, dataEnd - headerEnd - 4);
            }
            synchronized (this) {
                mUploadedFirmware = firmware;
            }
        } catch (IOException e) {
            return "500 2004";
        }
        return "200 OK";
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
        byte[] body = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(body, read, length - read);
            if (n < 0) {
                throw new IOException("body cut short");
            }
            read += n;
        }
        return body;
    }

    private static void respond(OutputStream out, String status, byte[] content) throws IOException {
        respond(out, status, content, true);
    }

    /** Without the body (a HEAD), the length is still the content's. */
    private static void respond(OutputStream out, String status, byte[] content, boolean body) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\nConnection: close\r\nContent-Length: "
                + (content == null ? 0 : content.length) + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        if (content != null && body) {
            out.write(content);
        }
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return c < 0 && line.length() == 0 ? null : line.toString();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
