// Stand-in for the maker's native extra-data library (com.melsatra.extradata.protobuf): one GPS
// fix of a recording, and the track of fixes as bytes (a count, then big-endian records).
package com.melsatra.extradata.protobuf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GpsData {

    private long mUTCTimeMs;
    private double mLatitude;
    private double mLongitude;
    private float mGroundSpeed;
    private float mGroundCrouse;
    private double mGeoidUndulation;
    private boolean mVaild;

    public long getUTCTimeMs() {
        return mUTCTimeMs;
    }

    public void setUTCTimeMs(long utcTimeMs) {
        mUTCTimeMs = utcTimeMs;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    /**
     * m/s.
     */
    public float getGroundSpeed() {
        return mGroundSpeed;
    }

    public void setGroundSpeed(float groundSpeed) {
        mGroundSpeed = groundSpeed;
    }

    /**
     * Heading in degrees from north.
     */
    public float getGroundCrouse() {
        return mGroundCrouse;
    }

    public void setGroundCrouse(float groundCrouse) {
        mGroundCrouse = groundCrouse;
    }

    /**
     * Height in metres.
     */
    public double getGeoidUndulation() {
        return mGeoidUndulation;
    }

    public void setGeoidUndulation(double geoidUndulation) {
        mGeoidUndulation = geoidUndulation;
    }

    public boolean isVaild() {
        return mVaild;
    }

    public void setVaild(boolean vaild) {
        mVaild = vaild;
    }

    /**
     * The list must not be null; the output is a 4-byte count and then 41 bytes for each fix
     * (8+8+8+4+4+8+1), so three fixes give 4 + 3 × 41 = 127 bytes, and ByteArray2GpsData reads
     * back only this layout.
     */
    public static byte[] GpsData2ByteArray(ArrayList<GpsData> list) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(list.size());
            for (GpsData d : list) {
                out.writeLong(d.mUTCTimeMs);
                out.writeDouble(d.mLatitude);
                out.writeDouble(d.mLongitude);
                out.writeFloat(d.mGroundSpeed);
                out.writeFloat(d.mGroundCrouse);
                out.writeDouble(d.mGeoidUndulation);
                out.writeBoolean(d.mVaild);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * The fixes in the bytes; empty for null or bytes that are not a track.
     */
    public static List<GpsData> ByteArray2GpsData(byte[] data) {
        List<GpsData> list = new ArrayList<>();
        if (data == null) {
            return list;
        }
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                GpsData d = new GpsData();
                d.mUTCTimeMs = in.readLong();
                d.mLatitude = in.readDouble();
                d.mLongitude = in.readDouble();
                d.mGroundSpeed = in.readFloat();
                d.mGroundCrouse = in.readFloat();
                d.mGeoidUndulation = in.readDouble();
                d.mVaild = in.readBoolean();
                list.add(d);
            }
        } catch (IOException e) {
            // a cut track gives the fixes read so far
        }
        return list;
    }

    /**
     * The fixes taken from startMs to endMs (UTC ms), in time order.
     */
    public static List<GpsData> getGpsDataListFormatted(byte[] data, long startMs, long endMs) {
        List<GpsData> result = new ArrayList<>();
        for (GpsData d : ByteArray2GpsData(data)) {
            if (d.mUTCTimeMs >= startMs && d.mUTCTimeMs <= endMs) {
                result.add(d);
            }
        }
        return result;
    }
}
