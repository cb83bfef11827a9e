/*
 * Copies avatar upload settings from the info object of a response into eight string fields:
 * bucket, region, endpoint, key, url, accessKeyId, accessKeySecret and securityToken. Each field
 * is read on its own. A partial info object therefore fills some fields and leaves the rest null.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class GetAvatarUploadInfoResultData extends BaseApiResultData {

    public String bucket;
    public String accessKeyId;
    public String securityToken;
    public String endpoint;
    public String accessKeySecret;
    public String region;
    public String key;
    public String url;

    public GetAvatarUploadInfoResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject jsonObject) {

        // Without an info key nothing is set, and all eight fields stay null. Keys at the top
        // level of the response are never read.
        if (jsonObject.containsKey("info")) {
            JSONObject object = jsonObject.getJSONObject("info");

            // fastjson's getString turns a non-string value into its text form, so a numeric value
            // still ends up as a String. A key that is present with a JSON null value stores null.
            if (object.containsKey("bucket")) {
                bucket = object.getString("bucket");
            }

            if (object.containsKey("accessKeyId")) {
                accessKeyId = object.getString("accessKeyId");
            }

            if (object.containsKey("securityToken")) {
                securityToken = object.getString("securityToken");
            }

            if (object.containsKey("endpoint")) {
                endpoint = object.getString("endpoint");
            }

            if (object.containsKey("accessKeySecret")) {
                accessKeySecret = object.getString("accessKeySecret");
            }

            if (object.containsKey("region")) {
                region = object.getString("region");
            }

            if (object.containsKey("key")) {
                key = object.getString("key");
            }

            if (object.containsKey("url")) {
                url = object.getString("url");
            }

        }

    }

    @Override
    public String toString() {
        return "GetAvatarUploadInfoResultData{" +
                "bucket='" + bucket + '\'' +
                ", accessKeyId='" + accessKeyId + '\'' +
                ", securityToken='" + securityToken + '\'' +
                ", endpoint='" + endpoint + '\'' +
                ", accessKeySecret='" + accessKeySecret + '\'' +
                ", region='" + region + '\'' +
                ", key='" + key + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
