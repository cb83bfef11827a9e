/*
 * Parses the upload-key response into storage settings, one UploadItem per MD5 entry and an
 * optional cover. Entries come from the results object, keyed by MD5, and each gives whether the
 * file already exists, its identifier and possibly upload keys. Any exception stops parsing and is
 * only logged, leaving whatever fields were set so far.
 */
package com.melsatra.insta360.share.model.network.result;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;
import com.melsatra.insta360.share.model.network.result.struct.ApiCover;
import com.melsatra.insta360.share.model.network.upload.UploadItem;
import com.melsatra.insta360.share.model.network.upload.UploadKeys;
import com.melsatra.insta360.share.model.network.upload.UploadStorage;

import java.util.ArrayList;
import java.util.List;

public class GenerateUploadKeyResultData extends BaseApiResultData {

    public UploadStorage storage;
    public List<UploadItem> uploadItems;
    public ApiCover cover;

    public GenerateUploadKeyResultData(JSONObject resultJsonObject) {
        super(resultJsonObject);
    }

    @Override
    protected void parseData(JSONObject dataJsonObject) {
        try {
            // Storage is mapped by fastjson onto UploadStorage by field name; a missing storage
            // object throws here and leaves uploadItems and cover unset.
            storage = JSON.parseObject(dataJsonObject.getJSONObject("storage").toString(), UploadStorage.class);

            uploadItems = new ArrayList<>();

            JSONObject resultsJsonObject = dataJsonObject.getJSONObject("results");
            // Items follow the key order of the results object, e.g.
            // {"m1":{"exist":true,"identifier":"x"}} yields one item with md5 m1 and null upload
            // keys.
            for (String md5 : resultsJsonObject.keySet()) {
                JSONObject itemJsonObject = resultsJsonObject.getJSONObject(md5);
                // A missing exist value unboxes null and throws, which ends the loop with a
                // partial list.
                boolean exist = itemJsonObject.getBoolean("exist");
                String identifier = itemJsonObject.getString("identifier");

                UploadKeys uploadKeys = null;
                if (itemJsonObject.containsKey("upload_keys")) {
                    JSONObject uploadKeysJsonObject = itemJsonObject.getJSONObject("upload_keys");
                    uploadKeys = new UploadKeys(uploadKeysJsonObject);
                }

                UploadItem uploadItem = new UploadItem(md5, exist, identifier, uploadKeys);
                uploadItems.add(uploadItem);
            }

            // Cover is read last, so an earlier failure leaves it null.
            if (dataJsonObject.containsKey("cover")) {
                cover = ApiCover.getApiCover(dataJsonObject.getJSONObject("cover"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("AirLog fuck " + e.getMessage());
        }
    }

    @Override
    public String toString() {
        return "GenerateUploadKeyResultData{" +
                "storage=" + storage +
                ", uploadItems=" + uploadItems +
                ", cover=" + cover +
                '}';
    }

}
