// Stand-in for the maker's native extra-data library (com.melsatra.extradata.ARObject), which
// reads and writes the metadata, gyro, GPS, time-lapse and exposure tracks stored inside a
// camera file. This stand-in keeps them, as the real files do, in a trailer at the end of the
// media file itself (the media bytes, then the serialized data, its length and a marker), so a
// copy or download of the file carries them; of the media itself it reads only what Android can
// tell: its size in bytes, its time and its picture size. Of a file at an http address (the
// camera's) it reads the size the server gives (HEAD).
package com.melsatra.extradata;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.extradata.protobuf.PBUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

import okio.ByteString;

public class ARObject {

    public interface ParseVideoGyroDataCallback {
        /**
         * One chunk of the gyro track; returning false stops the parse.
         */
        boolean result(ByteString part, int currentProcessed, int totalProcessed);
    }

    public interface AsyncParseCallback {
        void onComplete();
    }

    public interface OnParseCallback {
        void onParse(ARObject object);
    }

    public interface OnDataCallback {
        void onData(ByteString data);
    }

    /** Ends a file that carries a trailer; the 4 bytes before it give the trailer's data length. */
    private static final byte[] MARKER = "XTRADATA".getBytes(StandardCharsets.US_ASCII);
    private static final String GYRO = "gyro";
    private static final String GPS = "gps";
    private static final String TIMELAPSE = "timelapse";
    private static final String EXPOSURE = "exposure";
    private static final String THUMBNAIL = "thumbnail";
    private static final String EXT_THUMBNAIL = "extThumbnail";
    private static final int GYRO_CHUNK_RECORDS = 1000;

    private static final Map<String, ARObject> sObjects = new HashMap<>();

    /**
     * What is kept in a file's trailer.
     */
    private static class Stored implements Serializable {
        private static final long serialVersionUID = 1L;
        ExtraMetadata metadata = new ExtraMetadata();
        HashMap<String, byte[]> tracks = new HashMap<>();
    }

    private final String mPath;
    private Stored mStored = new Stored();
    private boolean mParsed;
    private boolean mHasExtraMetaData;
    private long mFileSize;

    private ARObject(String path) {
        mPath = path;
    }

    /**
     * The object of the file at path (the same one for each call, until destroy), or a new empty
     * one for a null path.
     */
    public static ARObject create(String path) {
        if (path == null) {
            return new ARObject(null);
        }
        synchronized (sObjects) {
            ARObject object = sObjects.get(path);
            if (object == null) {
                object = new ARObject(path);
                sObjects.put(path, object);
            }
            return object;
        }
    }

    public static ARObject create(Context context, String path) {
        return create(path);
    }

    public static void destroy(ARObject object) {
        if (object != null && object.mPath != null) {
            synchronized (sObjects) {
                sObjects.remove(object.mPath);
            }
        }
    }

    public static ExtraMetadata bundleToExtraMetadata(ARObject object) {
        object.syncParse();
        try {
            return ExtraMetadata.ADAPTER.decode(ExtraMetadata.ADAPTER.encode(object.mStored.metadata));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void readFromExtraMetadata(ExtraMetadata metadata, ARObject object) {
        object.syncParse();
        try {
            object.mStored.metadata = ExtraMetadata.ADAPTER.decode(ExtraMetadata.ADAPTER.encode(metadata));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        object.mHasExtraMetaData = true;
    }

    /**
     * Stores metadata and tracks with the file at path: the gyro track is read from the file
     * gyroPath, the others are given as bytes (null ones are left out).
     */
    public static void write(String path, byte[] extraData, String gyroPath, byte[] thumbnail, byte[] exposure,
                             byte[] extThumbnail, byte[] timeLapse, byte[] gps, int flags) {
        ARObject object = create(path);
        object.syncParse();
        if (extraData != null) {
            try {
                readFromExtraMetadata(ExtraMetadata.ADAPTER.decode(extraData), object);
            } catch (IOException e) {
                // the metadata is left as it was
            }
        }
        if (gyroPath != null && new File(gyroPath).isFile()) {
            try {
                object.mStored.tracks.put(GYRO, Files.readAllBytes(new File(gyroPath).toPath()));
            } catch (IOException e) {
                // no gyro track
            }
        }
        object.putTrack(THUMBNAIL, thumbnail);
        object.putTrack(EXPOSURE, exposure);
        object.putTrack(EXT_THUMBNAIL, extThumbnail);
        object.putTrack(TIMELAPSE, timeLapse);
        object.putTrack(GPS, gps);
        object.commit(flags);
    }

    private void putTrack(String name, byte[] data) {
        if (data != null) {
            mStored.tracks.put(name, data);
        }
    }

    /**
     * Saves the metadata and tracks into the file's trailer, in place of any trailer it had. flags
     * say what was changed (1 metadata, 2 tracks); both are always saved together. A file that
     * isn't there gets nothing: the data stays with this object only.
     */
    public synchronized void commit(int flags) {
        if (mPath == null || !new File(mPath).isFile()) {
            return;
        }
        syncParse();
        try (RandomAccessFile file = new RandomAccessFile(mPath, "rw")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(mStored);
            }
            file.setLength(mediaLength(file));
            file.seek(file.length());
            file.write(bytes.toByteArray());
            file.writeInt(bytes.size());
            file.write(MARKER);
            mFileSize = file.length();
            mHasExtraMetaData = true;
        } catch (IOException e) {
            // the file is read-only: nothing is saved
        }
    }

    /**
     * Where the media ends: before the trailer when the file has one, else at its end.
     */
    private static long mediaLength(RandomAccessFile file) throws IOException {
        long length = file.length();
        if (length < MARKER.length + 4) {
            return length;
        }
        byte[] marker = new byte[MARKER.length];
        file.seek(length - MARKER.length);
        file.readFully(marker);
        if (!Arrays.equals(marker, MARKER)) {
            return length;
        }
        file.seek(length - MARKER.length - 4);
        long data = file.readInt() & 0xffffffffL;
        long start = length - MARKER.length - 4 - data;
        return start < 0 ? length : start;
    }

    public synchronized void syncParse() {
        if (mParsed || mPath == null) {
            return;
        }
        mParsed = true;
        if (mPath.startsWith("http://") || mPath.startsWith("https://")) {
            mFileSize = remoteSize(mPath);
            return;
        }
        File file = new File(mPath);
        if (!file.isFile()) {
            return;
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long start = mediaLength(in);
            long data = in.length() - MARKER.length - 4 - start;
            if (start < in.length() && data <= Integer.MAX_VALUE) {
                byte[] trailer = new byte[(int) data];
                in.seek(start);
                in.readFully(trailer);
                try (ObjectInputStream stored = new ObjectInputStream(new ByteArrayInputStream(trailer))) {
                    mStored = (Stored) stored.readObject();
                    mHasExtraMetaData = true;
                }
            }
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            // an unreadable trailer counts as none
        }
        mFileSize = file.length();
        if (mStored.metadata.creationTime == 0) {
            mStored.metadata.creationTime = file.lastModified();
        }
        readPictureSize(file);
    }

    /** The length the server gives for the file at url, or 0 when it can't be had. */
    private static long remoteSize(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            try {
                return connection.getResponseCode() == HttpURLConnection.HTTP_OK ? Math.max(connection.getContentLengthLong(), 0) : 0;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private void readPictureSize(File file) {
        ExtraMetadata m = mStored.metadata;
        if (m.width > 0) {
            return;
        }
        String lower = file.getName().toLowerCase();
        if (lower.endsWith(".mp4") || lower.endsWith(".insv")) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                m.width = w == null ? 0 : Integer.parseInt(w);
                m.height = h == null ? 0 : Integer.parseInt(h);
                if (d != null && m.totalTime == 0) {
                    m.totalTime = (int) (Long.parseLong(d) / 1000);
                }
            } catch (RuntimeException e) {
                // not a readable video
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (options.outWidth > 0) {
                m.width = options.outWidth;
                m.height = options.outHeight;
            }
        }
    }

    public void asyncParse(final OnParseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                syncParse();
                callback.onParse(ARObject.this);
            }
        }, "ARObject-parse").start();
    }

    private ByteString track(String name) {
        syncParse();
        byte[] data = mStored.tracks.get(name);
        return data == null ? null : ByteString.of(data);
    }

    private void asyncTrack(final String name, final OnDataCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onData(track(name));
            }
        }, "ARObject-" + name).start();
    }

    public ByteString syncParseVideoGyroData() {
        return track(GYRO);
    }

    /**
     * Hands the gyro track over in chunks of whole samples.
     */
    public void syncParseVideoGyroData(ParseVideoGyroDataCallback callback) {
        ByteString data = track(GYRO);
        if (data == null) {
            callback.result(ByteString.EMPTY, 0, 0);
            return;
        }
        int chunk = GYRO_CHUNK_RECORDS * PBUtils.GYRO_RECORD_SIZE;
        for (int start = 0; start < data.size(); start += chunk) {
            int end = Math.min(data.size(), start + chunk);
            if (!callback.result(data.substring(start, end), end, data.size())) {
                return;
            }
        }
    }

    public void asyncParseVideoGyroData(OnDataCallback callback) {
        asyncTrack(GYRO, callback);
    }

    public void asyncParseVideoGyroData(final ParseVideoGyroDataCallback callback, final AsyncParseCallback done) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                syncParseVideoGyroData(callback);
                done.onComplete();
            }
        }, "ARObject-gyro").start();
    }

    public ByteString syncParseGpsData() {
        return track(GPS);
    }

    public void asyncParseGpsData(OnDataCallback callback) {
        asyncTrack(GPS, callback);
    }

    public ByteString syncParseTimeLapseData() {
        return track(TIMELAPSE);
    }

    public void asyncParseTimeLapseData(OnDataCallback callback) {
        asyncTrack(TIMELAPSE, callback);
    }

    public void asyncParseThumbnailData(OnDataCallback callback) {
        asyncTrack(THUMBNAIL, callback);
    }

    public void asyncParseExtThumbnailData(OnDataCallback callback) {
        asyncTrack(EXT_THUMBNAIL, callback);
    }

    public void asyncParseExposureTimeData(OnDataCallback callback) {
        asyncTrack(EXPOSURE, callback);
    }

    /**
     * Reads of several tracks in a row; this stand-in reads each whole, so there is nothing to
     * hold open between them.
     */
    public void startSequenctialRead() {
    }

    public void stopSequenctialRead() {
    }

    public boolean isFreshFile() {
        return !mParsed;
    }

    public boolean isLocalFile() {
        return mPath != null && new File(mPath).isFile();
    }

    public boolean hasExtraMetaData() {
        return mHasExtraMetaData;
    }

    public boolean hasVideoGyroData() {
        return track(GYRO) != null;
    }

    public boolean hasGpsData() {
        return track(GPS) != null;
    }

    public boolean hasTimeLapseData() {
        return track(TIMELAPSE) != null;
    }

    public int getVideoGyroCount() {
        ByteString data = track(GYRO);
        return data == null ? 0 : data.size() / PBUtils.GYRO_RECORD_SIZE;
    }

    public long getVideoGyroLength() {
        ByteString data = track(GYRO);
        return data == null ? 0 : data.size();
    }

    public long getFileSize() {
        syncParse();
        return mFileSize;
    }

    private ExtraMetadata m() {
        syncParse();
        return mStored.metadata;
    }

    public int[] getDimension() {
        ExtraMetadata m = m();
        return m.width > 0 ? new int[]{m.width, m.height} : null;
    }

    public int getVersion() { return m().version; }
    public void setVersion(int version) { m().version = version; }
    public String getSerialNumber() { return m().serialNumber; }
    public void setSerialNumber(String serialNumber) { m().serialNumber = serialNumber; }
    public String getCameraType() { return m().cameraType; }
    public void setCameraType(String cameraType) { m().cameraType = cameraType; }
    public String getFWVersion() { return m().fwVersion; }
    public void setFWVersion(String fwVersion) { m().fwVersion = fwVersion; }
    public String getIp() { return m().ip; }
    public void setIp(String ip) { m().ip = ip; }
    public String getOffset() { return m().offset; }
    public String getMediaOffset() { return m().mediaOffset; }

    /**
     * Setting the media offset also makes it the offset the file is stitched with.
     */
    public void setMediaOffset(String mediaOffset) {
        m().mediaOffset = mediaOffset;
        m().offset = mediaOffset;
    }

    public String getOriginalOffset() { return m().originalOffset; }
    public void setOriginalOffset(String originalOffset) { m().originalOffset = originalOffset; }

    /**
     * The offset the file had before any shell or stitch conversion: the original offset when one
     * was kept, else the offset.
     */
    public String getConvertedOriginalOffset() {
        return m().originalOffset != null ? m().originalOffset : m().offset;
    }

    public ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> getOffsetConvertStates() {
        return new ArrayList<>(m().offsetConvertStates);
    }

    public void setOffsetConvertStates(List<ExtraMetadata.ExtraUserOptions.OffsetConvertState> states) {
        m().offsetConvertStates = states == null ? new ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState>() : new ArrayList<>(states);
    }

    public long getCreationTime() { return m().creationTime; }
    public void setCreationTime(long creationTime) { m().creationTime = creationTime; }
    public void setExportTime(long exportTime) { m().exportTime = exportTime; }
    public void setFileType(String fileType) { m().fileType = fileType; }
    public String getGammaMode() { return m().gammaMode; }
    public void setGammaMode(String gammaMode) { m().gammaMode = gammaMode; }
    public String getFilter() { return m().filter; }
    public void setFilter(String filter) { m().filter = filter; }
    public String getBeFilter() { return m().beFilter; }
    public void setBeFilter(String beFilter) { m().beFilter = beFilter; }
    public String getLutFilter() { return m().lutFilter; }
    public void setLutFilter(String lutFilter) { m().lutFilter = lutFilter; }
    public int getLogoType() { return m().logoType; }
    public void setLogoType(int logoType) { m().logoType = logoType; }
    public int getTriggerSource() { return m().triggerSource; }
    public int getSubMediaType() { return m().subMediaType; }
    public Gps getGps() { return m().gps; }
    public void setGps(Gps gps) { m().gps = gps; }

    public void setGpsSource(ArrayList<ExtraMetadata.GpsSource> sources) {
        m().gpsSource = new ArrayList<>(sources);
    }

    public Euler getEuler() { return m().euler; }
    public void setEuler(Euler euler) { m().euler = euler; }
    public boolean isEulerEnabled() { return m().euler != null; }
    public Gyro getGyro() { return m().gyro; }
    public boolean isGyroEnabled() { return m().gyroEnabled; }
    public void setGyroEnabled(boolean enabled) { m().gyroEnabled = enabled; }
    public boolean isRmPurple() { return m().rmPurple; }
    public void setRmPurple(boolean rmPurple) { m().rmPurple = rmPurple; }
    public int getVideoGyroMode() { return m().videoGyroMode; }
    public void setVideoGyroMode(int mode) { m().videoGyroMode = mode; }
    public long getTotalTime() { return m().totalTime; }
    public void setTotalTime(int totalTime) { m().totalTime = totalTime; }
    public int getFrameRate() { return m().frameRate; }
    public String getFileGroupIdentify() { return m().fileGroupIdentify; }
    public int getFileGroupIndex() { return m().fileGroupIndex; }
    public long getFirstFrameTimestamp() { return m().firstFrameTimestamp; }
    public void setFirstFrameTimestamp(long timestamp) { m().firstFrameTimestamp = timestamp; }
    public long getFirstGpsTimestamp() { return m().firstGpsTimestamp; }
    public void setFirstGpsTimestamp(long timestamp) { m().firstGpsTimestamp = timestamp; }
    public long getVideoGyroTimeOffset() { return m().videoGyroTimeOffset; }
    public int getVideoGyroDataType() { return m().videoGyroDataType; }
    public boolean isVideoGyroApply() { return m().videoGyroApply; }
    public double getRollingShutterTime() { return m().rollingShutterTime; }
    public double getGyroTimestamp() { return m().gyroTimestamp; }
    public int getTimelapseInterval() { return m().timelapseInterval; }
    public ExtraMetadata.WindowCropInfo getWindowCropInfo() { return m().windowCropInfo; }
}
