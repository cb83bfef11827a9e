/*
 * Reads a web page response into refresh_code and a map from page key to string value. Unlike the
 * other result classes, parseData is public and reads refresh_code and pages without first
 * checking that the keys exist.
 */
package com.melsatra.insta360one2.request.data;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

import java.util.HashMap;
import java.util.Map;

public class UpdateWebPagesResultData extends BaseApiResultData {

    /**
     * Constants in the same snake_case form as the page keys; parseData copies every key the
     * server sends into pages and never checks it against this list.
     */
    public static final String INSTRUCTION_BEGINNER = "instruction_beginner";
    public static final String INSTRUCTION_ADVANCED = "instruction_advanced";
    public static final String ABOUT_DAILY_RECOMMEND = "about_daily_recommend";
    public static final String ABOUT_UPLOAD_TO_SERVER = "about_upload_to_server";
    public static final String QUESTION_AND_HELP = "question_and_help";
    public static final String CAMERA_UNCONNECTED = "camera_unconnected";
    public static final String SERVICE_AGREEMENT = "service_agreement";
    public static final String PRIVACY_POLICY = "privacy_policy";
    public static final String FIRMWARE_UPGRADE = "firmware_upgrade";

    public int refresh_code;
    public Map<String, String> pages;

    public UpdateWebPagesResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public void parseData(JSONObject data) {
        refresh_code = data.getInteger("refresh_code");

        // A new HashMap is built on each call, so pages holds only the latest data and nothing
        // from an earlier parse is left.
        pages = new HashMap<>();
        JSONObject jPageUrls = data.getJSONObject("pages");
        for (String key : jPageUrls.keySet()) {
            String value = jPageUrls.getString(key);
            pages.put(key, value);
        }
    }
}
