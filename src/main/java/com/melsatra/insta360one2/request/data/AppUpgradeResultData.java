/*
 * Parses an app upgrade response: parseData reads the nested appVersion object field by field into
 * public fields and picks one release note. A field is set only when its key is present, so absent
 * keys leave Java defaults (0, false or null). The note depends on both the device locale and the
 * language chosen in LanguageManager, with English as fallback.
 */
package com.melsatra.insta360one2.request.data;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;

public class AppUpgradeResultData extends BaseApiResultData {

    public int id;
    public int temp;
    public int version_code;
    public String versionName;
    public String create_time;
    public String downloadUrl;
    public boolean forced;
    public String cNNote;
    public String app;
    public boolean important_tag;
    public String version;
    public String file_md5;
    public long file_size;

    public AppUpgradeResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Without an appVersion key nothing is parsed and every field keeps its default.
        if (data.containsKey("appVersion")) {
            JSONObject appVersionJSONObject = data.getJSONObject("appVersion");
            if (appVersionJSONObject.containsKey("app")) {
                app = appVersionJSONObject.getString("app");
            }
            if (appVersionJSONObject.containsKey("id")) {
                // getIntValue gives 0 for a null value, so an id that is present but null reads as
                // 0, the same as a missing one.
                id = appVersionJSONObject.getIntValue("id");
            }
            if (appVersionJSONObject.containsKey("temp")) {
                temp = appVersionJSONObject.getIntValue("temp");
            }
            if (appVersionJSONObject.containsKey("version_code")) {
                version_code = appVersionJSONObject.getIntValue("version_code");
            }
            if (appVersionJSONObject.containsKey("version")) {
                // The same version string goes into versionName here and into version below, so
                // the two fields hold the same value after parsing.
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
            if (appVersionJSONObject.containsKey("important_tag")) {
                important_tag = appVersionJSONObject.getBoolean("important_tag");
            }
            if (appVersionJSONObject.containsKey("version")) {
                version = appVersionJSONObject.getString("version");
            }
            if (appVersionJSONObject.containsKey("file_md5")) {
                file_md5 = appVersionJSONObject.getString("file_md5");
            }
            if (appVersionJSONObject.containsKey("file_size")) {
                file_size = appVersionJSONObject.getLong("file_size");
            }
            if (appVersionJSONObject.containsKey("descriptions")) {
                JSONObject descriptions = appVersionJSONObject.getJSONObject("descriptions");
                // 如果系统语言和当前语言都是中文，取中文文案；如果没有拿到中文文案，取英文文案
                if (FrameworksApplication.getInstance().getResources().getConfiguration().locale.getLanguage().contains("zh") && descriptions.containsKey("zh_cn")) {
                    JSONObject zhCN = descriptions.getJSONObject("zh_cn");
                    // Example: on a zh device with the app language set to English, this check
                    // fails and cNNote stays null, so the en_us block below supplies the note.
                    if (zhCN.containsKey("note") && LanguageManager.getInstance().getCurrentLanguage().equals(Language.SIMPLIFIED_CHINESE)) {
                        cNNote = zhCN.getString("note");
                    }
                }

                // 如果中文文案为空且存在英文文案，取英文文案
                if (descriptions.containsKey("en_us")) {
                    // This check relies on cNNote starting null in a new object; a zh_cn note
                    // whose value is null also ends up here and is replaced by the English note.
                    if (cNNote == null) {
                        JSONObject en_us = descriptions.getJSONObject("en_us");

                        if (en_us.containsKey("note")) {
                            cNNote = en_us.getString("note");
                        }
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        // The label is UpgradeResultData, the same one BleRemoteUpgradeResultData prints, so log
        // lines from the two classes differ only in their field lists.
        return "UpgradeResultData{"
                + "id=" + id
                + ", temp=" + temp
                + ", version_code=" + version_code
                + ", versionName='" + versionName + '\''
                + ", create_time='" + create_time + '\''
                + ", downloadUrl='" + downloadUrl + '\''
                + ", forced=" + forced
                + ", cNNote='" + cNNote + '\''
                + ", app='" + app + '\''
                + ", important_tag=" + important_tag
                + ", version='" + version + '\''
                + ", file_md5='" + file_md5 + '\''
                + ", file_size=" + file_size
                + '}';
    }
}
