// Stand-in for the maker's native extra-data library (com.melsatra.extradata.protobuf): the
// metadata block kept with a photo or video, and its encoding to bytes (ADAPTER).
package com.melsatra.extradata.protobuf;

import com.melsatra.extradata.Euler;
import com.melsatra.extradata.Gps;
import com.melsatra.extradata.Gyro;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class ExtraMetadata implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum SubMediaType {
        PHOTO_NORMAL(0), PHOTO_HDR(1), PHOTO_INTERVALSHOOTING(2), VIDEO_NORMAL(10), VIDEO_BULLETTIME(11),
        VIDEO_TIMELAPSE(12), VIDEO_HDR(13);

        private final int mValue;

        SubMediaType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        public static SubMediaType fromValue(int value) {
            for (SubMediaType type : values()) {
                if (type.mValue == value) {
                    return type;
                }
            }
            return PHOTO_NORMAL;
        }
    }

    public enum TriggerSource {
        APP(0), CAMERA(1), USB(2), REMOTE(3);

        private final int mValue;

        TriggerSource(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        public static TriggerSource fromValue(int value) {
            for (TriggerSource source : values()) {
                if (source.mValue == value) {
                    return source;
                }
            }
            return APP;
        }
    }

    public enum GpsSource {
        GSV, DASHBOARD
    }

    public static class ExtraUserOptions {

        public enum OffsetConvertState {
            WaterProof(1), DivingWater(2), DivingAir(3), StitchOptimization(4);

            private final int mValue;

            OffsetConvertState(int value) {
                mValue = value;
            }

            public int getValue() {
                return mValue;
            }
        }

        public enum LogoType {
            NO_LOGO(0), INSTA_LOGO(1);

            private final int mValue;

            LogoType(int value) {
                mValue = value;
            }

            public int getValue() {
                return mValue;
            }

            public static LogoType fromValue(int value) {
                return value == INSTA_LOGO.mValue ? INSTA_LOGO : NO_LOGO;
            }
        }
    }

    /**
     * The part of the frame a window-cropped recording keeps, in pixels.
     */
    public static class WindowCropInfo implements Serializable {
        public int srcWidth;
        public int srcHeight;
        public int dstWidth;
        public int dstHeight;
        public int offsetX;
        public int offsetY;
    }

    /**
     * Encodes a block to bytes and back (Java serialization of the block).
     */
    public static class Adapter {
        /**
         * Bytes here are Java serialization of the whole block, not a protobuf encoding, so decode
         * reads back only what this encode wrote; any other bytes fail while the ObjectInputStream
         * is built, with an IOException such as StreamCorruptedException, and an empty array fails
         * with EOFException.
         */
        public byte[] encode(ExtraMetadata metadata) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(metadata);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return bytes.toByteArray();
        }

        public ExtraMetadata decode(byte[] data) throws IOException {
            if (data == null) {
                throw new IOException("no data");
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
                return (ExtraMetadata) in.readObject();
            } catch (ClassNotFoundException | ClassCastException e) {
                throw new IOException("not an extra metadata block", e);
            }
        }
    }

    public static final Adapter ADAPTER = new Adapter();

    public int version;
    public String serialNumber;
    public String cameraType;
    public String fwVersion;
    public String ip;
    public String offset;
    public String mediaOffset;
    public String originalOffset;
    public ArrayList<ExtraUserOptions.OffsetConvertState> offsetConvertStates = new ArrayList<>();
    public long creationTime;
    public long exportTime;
    public String fileType;
    public String gammaMode;
    public String filter;
    public String beFilter;
    public String lutFilter;
    public int logoType;
    public int triggerSource;
    public int subMediaType;
    public Gps gps;
    public ArrayList<GpsSource> gpsSource = new ArrayList<>();
    public Euler euler;
    public Gyro gyro;
    public boolean gyroEnabled;
    public boolean rmPurple;
    public int videoGyroMode;
    public int totalTime;
    public int frameRate;
    public int width;
    public int height;
    public String fileGroupIdentify;
    public int fileGroupIndex;
    public long firstFrameTimestamp;
    public long firstGpsTimestamp;
    public long videoGyroTimeOffset;
    public int videoGyroDataType;
    public boolean videoGyroApply;
    public double rollingShutterTime;
    public double gyroTimestamp;
    public int timelapseInterval;
    public WindowCropInfo windowCropInfo;
}
