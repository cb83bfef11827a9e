/*
 * Holds the stored activation record for a device, read from the nested "activation" object of a
 * response. parseData copies each of the seven keys that is present into the public field of the
 * same name. Keys that are absent leave that field at its Java default, 0 or null. The fields and
 * parsing rules match ActivateResultData.
 */
package com.melsatra.insta360one2.camera.request.data;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class ActivateErrorResultData extends BaseApiResultData {
    public long create_time;    // 激活时间
    public long create_timestamp;
    public String serial;
    public String equipment_code;     // 设备标识
    public String ip;
    public String device_type;   // 设备类型
    public String location;

    public ActivateErrorResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // If "activation" is missing or maps to null, nothing is set and every field keeps its
        // default.
        if (data.containsKey("activation")) {
            JSONObject activation = data.getJSONObject("activation");
            if (activation == null) {
                return;
            }
            if (activation.containsKey("create_time")) {
                // getLong returns a boxed Long, so a key that is present with a null value throws
                // NullPointerException when unboxed into the primitive field.
                create_time = activation.getLong("create_time");
            }
            if (activation.containsKey("create_timestamp")) {
                create_timestamp = activation.getLong("create_timestamp");
            }
            if (activation.containsKey("serial")) {
                // getString turns non-string JSON values into their text, so a numeric serial is
                // still stored as a String.
                serial = activation.getString("serial");
            }
            if (activation.containsKey("equipment_code")) {
                equipment_code = activation.getString("equipment_code");
            }
            if (activation.containsKey("ip")) {
                ip = activation.getString("ip");
            }
            if (activation.containsKey("device_type")) {
                device_type = activation.getString("device_type");
            }
            if (activation.containsKey("location")) {
                location = activation.getString("location");
            }
        }
    }

    @Override
    public String toString() {
        // Only the fields are printed; the base-class state is not included.
        return "ActivateResultData{" +
                "create_time=" + create_time +
                ", create_timestamp=" + create_timestamp +
                ", serial='" + serial + '\'' +
                ", equipment_code='" + equipment_code + '\'' +
                ", ip='" + ip + '\'' +
                ", device_type='" + device_type + '\'' +
                ", location='" + location + '\'' +
                '}';
    }
}
