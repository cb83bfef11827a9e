/*
 * Parses an upgrade description from the "appVersion" object of a response into public fields,
 * including the note text in the device's language. Null data, or a missing or null "appVersion",
 * returns before any field is set. Each key that is present is copied into its field. "version" is
 * copied twice, into versionName and into version, so the two always match after parsing. The note
 * comes from descriptions.zh_cn when the app locale's language contains "zh", and from
 * descriptions.en_us otherwise.
 */
package com.melsatra.insta360one2.camera.request.data;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class FirmwareUpgradeResultData extends BaseApiResultData {

    public int id;
    public int temp;
    public int version_code;
    public String versionName; // produce by runtime,it form 'version'

    public String create_time;
    public String downloadUrl; // produce by runtime,it form 'download_url'
    public boolean forced;
    public String cNNote; // produce by runtime,it form 'descriptions'.
    /**
     * Narrowed from double, so large sizes lose precision: 12345678.9 is stored as 12345679.0.
     */
    public float fileSize;
    public String fileMd5;
    public String app;
    public boolean important_tag;
    public String version;

    public FirmwareUpgradeResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        JSONObject jsonObject;
        // Guards a null response so that the containsKey calls below cannot throw.
        if (data == null) {
            return;
        }
        if (data.containsKey("appVersion")) {
            jsonObject = data.getJSONObject("appVersion");
        } else {
            jsonObject = null;
        }
        if (jsonObject == null) {
            return;
        }
        if (jsonObject.containsKey("app")) {
            app = jsonObject.getString("app");
        }
        if (jsonObject.containsKey("id")) {
            // getIntValue returns 0 for a null value, so "id", "temp" and "version_code" never
            // throw on null.
            id = jsonObject.getIntValue("id");
        }
        if (jsonObject.containsKey("temp")) {
            temp = jsonObject.getIntValue("temp");
        }

        if (jsonObject.containsKey("version_code")) {
            version_code = jsonObject.getIntValue("version_code");
        }
        if (jsonObject.containsKey("version")) {
            // Holds the same text as version, which is read from the same key below.
            versionName = jsonObject.getString("version");
        }
        if (jsonObject.containsKey("create_time")) {
            create_time = jsonObject.getString("create_time");
        }
        if (jsonObject.containsKey("download_url")) {
            downloadUrl = jsonObject.getString("download_url");
        }
        if (jsonObject.containsKey("forced")) {
            // getBoolean returns a boxed Boolean, so a present but null "forced" or
            // "important_tag" throws when it is unboxed.
            forced = jsonObject.getBoolean("forced");
        }
        if (jsonObject.containsKey("file_size")) {
            // Example: a file_size of 1048576.5 is read as a double and stored as the float
            // 1048576.5.
            fileSize = (float) jsonObject.getDoubleValue("file_size");
        }
        if (jsonObject.containsKey("file_md5")) {
            fileMd5 = jsonObject.getString("file_md5");
        }

        if (jsonObject.containsKey("important_tag")) {
            important_tag = jsonObject.getBoolean("important_tag");
        }
        if (jsonObject.containsKey("version")) {
            version = jsonObject.getString("version");
        }

        if (jsonObject.containsKey("descriptions")) {
            JSONObject descriptionsObj = jsonObject.getJSONObject("descriptions");
            // Language codes such as "zh" match for both simplified and traditional Chinese
            // locales. Every other language uses en_us.
            if (FrameworksApplication.getInstance().getResources().getConfiguration().locale.getLanguage().contains("zh")) {
                // There is no fallback: if the chosen language key or its "note" is missing,
                // cNNote stays null even when the other language has a note.
                if (descriptionsObj.containsKey("zh_cn")) {
                    JSONObject cnObj = descriptionsObj.getJSONObject("zh_cn");
                    if (cnObj.containsKey("note")) {
                        cNNote = cnObj.getString("note");
                    }
                }
            } else if (descriptionsObj.containsKey("en_us")) {
                JSONObject cnObj = descriptionsObj.getJSONObject("en_us");
                if (cnObj.containsKey("note")) {
                    cNNote = cnObj.getString("note");
                }
            }
        }

    }

    @Override
    public String toString() {
        // The label printed here differs from the class name, so search log output for
        // "UpgradeResultData".
        return "UpgradeResultData{" +
                "id=" + id +
                ", temp=" + temp +
                ", version_code=" + version_code +
                ", versionName='" + versionName + '\'' +
                ", create_time='" + create_time + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", forced=" + forced +
                ", cNNote='" + cNNote + '\'' +
                ", fileSize=" + fileSize +
                ", fileMd5='" + fileMd5 + '\'' +
                ", app='" + app + '\'' +
                ", important_tag=" + important_tag +
                ", version='" + version + '\'' +
                '}';
    }
}
