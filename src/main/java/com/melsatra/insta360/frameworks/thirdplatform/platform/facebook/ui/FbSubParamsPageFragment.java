/*
 * Builds the pages tab. It needs the ParamsSelectPage permission and fetches /me/accounts with a
 * limit of 100. Each entry becomes a Page item that carries the page's own access_token alongside
 * its id and name. Entries missing any of those three fields are logged and dropped.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.facebook.ui;

import android.os.Bundle;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.platform.facebook.FbParamsItemItem;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class FbSubParamsPageFragment extends FbSubParamsFragment {

    @Override
    IThirdPlatformApi.AuthType getAuthType() {
        return IThirdPlatformApi.AuthType.ParamsSelectPage;
    }

    @Override
    String getEmptyMsg(IThirdPlatformApi.Type type){
        if(type== IThirdPlatformApi.Type.Share){
            return FrameworksStringUtils.getInstance().getString(R.string.no_page_warning_share);
        }else{
            return FrameworksStringUtils.getInstance().getString(R.string.no_page_warning);
        }
    }

    @Override
    FbParamsItemItem packData(JSONObject jsonObject) {
        try {
            // Unlike group and timeline items, page items store a token, taken from the entry's
            // "access_token".
            FbParamsItemItem fbParamsItemItem = new FbParamsItemItem(FbParamsItemItem.GroupKey.Page, jsonObject.getString("id"),
                    jsonObject.getString("name"), jsonObject.getString("access_token"));
            return fbParamsItemItem;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    GraphRequest packGraphRequest(GraphRequest.Callback callback) {
        Bundle params = new Bundle();
        // Only one response is read, so at most 100 pages are listed.
        params.putInt("limit", 100);

        return new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/accounts", params, HttpMethod.GET, callback);
    }
}
