/*
 * Holds the activation record returned after activating a device, read from the response's nested
 * "activation" object. parseData fills only the fields whose keys are present; the others stay 0
 * or null. When "activation" is absent or null, every field keeps its default.
 */
package com.melsatra.insta360one2.camera.request.data;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class ActivateResultData extends BaseApiResultData {
    public long create_time;    // 激活时间
    public long create_timestamp;
    public String serial;
    public String equipment_code;     // 设备标识
    public String ip;
    public String device_type;   // 设备类型
    public String location;

    public ActivateResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Both a missing key and a null value return early with no fields set.
        if (data.containsKey("activation")) {
            JSONObject activation = data.getJSONObject("activation");
            if (activation == null) {
                return;
            }
            if (activation.containsKey("create_time")) {
                // A present but null "create_time" or "create_timestamp" throws when the boxed
                // Long is unboxed into the long field.
                create_time = activation.getLong("create_time");
            }
            if (activation.containsKey("create_timestamp")) {
                create_timestamp = activation.getLong("create_timestamp");
            }
            if (activation.containsKey("serial")) {
                // String fields accept any JSON value; non-strings are stored as their text form.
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
        // The output lists the seven parsed fields in declaration order.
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
