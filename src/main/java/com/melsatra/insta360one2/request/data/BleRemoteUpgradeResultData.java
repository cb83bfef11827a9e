/*
 * Reads the appVersion object of an upgrade response into public fields, much like
 * AppUpgradeResultData. It also keeps the whole JSON object given to the constructor for
 * getJSONObject, and it stores the file size as a float. Null data or a missing appVersion ends
 * parsing early with defaults. The release note comes from a single language chosen by the device
 * locale alone.
 */
package com.melsatra.insta360one2.request.data;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class BleRemoteUpgradeResultData extends BaseApiResultData {

    public int id;
    public int temp;
    public int version_code;
    public String versionName;
    public String create_time;
    public String downloadUrl;
    public boolean forced;
    public JSONObject mJSONObject;
    public String cNNote;
    public float fileSize;
    public String fileMd5;
    public String app;
    public boolean important_tag;
    public String version;


    public BleRemoteUpgradeResultData(JSONObject jsonObject) {
        super(jsonObject);
        // Assigned after super returns, so anything the base constructor runs happens before
        // mJSONObject is set; parseData never reads this field.
        mJSONObject = jsonObject;
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data == null) {
            return;
        }
        JSONObject appVersionJSONObject = null;
        if (data.containsKey("appVersion")) {
            appVersionJSONObject = data.getJSONObject("appVersion");
        }
        // Covers both a missing appVersion key and one whose value is null.
        if (appVersionJSONObject == null) {
            return;
        }
        if (appVersionJSONObject.containsKey("app")) {
            app = appVersionJSONObject.getString("app");
        }
        if (appVersionJSONObject.containsKey("id")) {
            id = appVersionJSONObject.getIntValue("id");
        }
        if (appVersionJSONObject.containsKey("temp")) {
            temp = appVersionJSONObject.getIntValue("temp");
        }
        if (appVersionJSONObject.containsKey("version_code")) {
            version_code = appVersionJSONObject.getIntValue("version_code");
        }
        if (appVersionJSONObject.containsKey("version")) {
            versionName = appVersionJSONObject.getString("version");
        }
        if (appVersionJSONObject.containsKey("create_time")) {
            create_time = appVersionJSONObject.getString("create_time");
        }
        if (appVersionJSONObject.containsKey("download_url")) {
            downloadUrl = appVersionJSONObject.getString("download_url");
        }
        if (appVersionJSONObject.containsKey("forced")) {
            forced = appVersionJSONObject.getBoolean("forced");
        }
        if (appVersionJSONObject.containsKey("file_size")) {
            // getDoubleValue gives 0 for null; the float keeps about seven significant digits, so
            // for example 16777217 is stored as 16777216.0.
            fileSize = (float) appVersionJSONObject.getDoubleValue("file_size");
        }
        if (appVersionJSONObject.containsKey("file_md5")) {
            fileMd5 = appVersionJSONObject.getString("file_md5");
        }
        if (appVersionJSONObject.containsKey("important_tag")) {
            important_tag = appVersionJSONObject.getBoolean("important_tag");
        }
        if (appVersionJSONObject.containsKey("version")) {
            version = appVersionJSONObject.getString("version");
        }
        if (appVersionJSONObject.containsKey("descriptions")) {
            JSONObject descriptions = appVersionJSONObject.getJSONObject("descriptions");
            // Here there is no English fallback and no app-language check: a zh device reads only
            // zh_cn and any other device reads only en_us. Example: a zh device whose descriptions
            // hold only en_us leaves cNNote null.
            if (FrameworksApplication.getInstance().getResources().getConfiguration().locale.getLanguage().contains("zh")) {
                if (descriptions.containsKey("zh_cn")) {
                    JSONObject zh_cn = descriptions.getJSONObject("zh_cn");
                    if (zh_cn.containsKey("note")) {
                        cNNote = zh_cn.getString("note");
                    }
                }
            } else {
                if (descriptions.containsKey("en_us")) {
                    JSONObject en_us = descriptions.getJSONObject("en_us");
                    if (en_us.containsKey("note")) {
                        cNNote = en_us.getString("note");
                    }
                }
            }
        }
    }

    /**
     * Returns the full response object passed to the constructor, not just the parsed appVersion
     * part.
     */
    public JSONObject getJSONObject() {
        return mJSONObject;
    }

    @Override
    public String toString() {
        return "UpgradeResultData{"
                + "id=" + id
                + ", temp=" + temp
                + ", version_code=" + version_code
                + ", versionName='" + versionName + '\''
                + ", create_time='" + create_time + '\''
                + ", downloadUrl='" + downloadUrl + '\''
                + ", forced=" + forced
                + ", cNNote='" + cNNote + '\''
                + ", fileSize=" + fileSize
                + ", fileMd5='" + fileMd5 + '\''
                + ", app='" + app + '\''
                + ", important_tag=" + important_tag
                + ", version='" + version + '\''
                + '}';
    }
}
