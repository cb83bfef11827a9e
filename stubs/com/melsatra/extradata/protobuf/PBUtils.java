// Stand-in for the maker's native extra-data library (com.melsatra.extradata.protobuf): reads
// the gyro and time-lapse tracks kept with a file (big-endian records: a gyro sample
// is its ms timestamp and six doubles, a time-lapse entry one ms timestamp).
package com.melsatra.extradata.protobuf;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public class PBUtils {

    public static final int GYRO_RECORD_SIZE = 8 + 6 * 8;

    public static List<GyroInfo> toGyroInfoList(ByteString data) {
        List<GyroInfo> list = new ArrayList<>();
        if (data == null) {
            return list;
        }
        try (DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(data.toByteArray()))) {
            for (int i = 0; i < data.size() / GYRO_RECORD_SIZE; i++) {
                list.add(new GyroInfo(in.readLong(), in.readDouble(), in.readDouble(), in.readDouble(),
                        in.readDouble(), in.readDouble(), in.readDouble()));
            }
        } catch (IOException e) {
            // a short record ends the list
        }
        return list;
    }

    public static List<Long> toTimeLapseData(ByteString data) {
        List<Long> list = new ArrayList<>();
        if (data == null) {
            return list;
        }
        try (DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(data.toByteArray()))) {
            for (int i = 0; i < data.size() / 8; i++) {
                list.add(in.readLong());
            }
        } catch (IOException e) {
            // a short record ends the list
        }
        return list;
    }
}
