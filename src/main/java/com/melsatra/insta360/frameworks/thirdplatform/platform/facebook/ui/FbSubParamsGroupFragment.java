/*
 * Builds the groups tab. It needs the ParamsSelectGroup permission, fetches /me/groups and keeps
 * only groups whose privacy is exactly "OPEN". Each kept group becomes a Group item with its id
 * and name and no access token. Empty messages differ between share and other flows.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.facebook.ui;

import android.text.TextUtils;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.platform.facebook.FbParamsItemItem;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class FbSubParamsGroupFragment extends FbSubParamsFragment {

    @Override
    IThirdPlatformApi.AuthType getAuthType() {
        return IThirdPlatformApi.AuthType.ParamsSelectGroup;
    }

    @Override
    String getEmptyMsg(IThirdPlatformApi.Type type){
        if(type== IThirdPlatformApi.Type.Share){
            return FrameworksStringUtils.getInstance().getString(R.string.no_group_warning_share);
        }else{
            return FrameworksStringUtils.getInstance().getString(R.string.no_group_warning);
        }
    }

    @Override
    FbParamsItemItem packData(JSONObject jsonObject) {

        try {
            String privacy = jsonObject.getString("privacy");
            // For example, an entry with privacy "CLOSED" returns null and is dropped. An entry
            // lacking "privacy", "id" or "name" throws, is logged and is also dropped.
            if (!TextUtils.isEmpty(privacy) && privacy.equals("OPEN")) {
                FbParamsItemItem fbParamsItemItem = new FbParamsItemItem(FbParamsItemItem.GroupKey.Group, jsonObject.getString("id"),
                        jsonObject.getString("name"), null);
                return fbParamsItemItem;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    @Override
    GraphRequest packGraphRequest(GraphRequest.Callback callback) {
        // No parameters are sent, and loadData reads only this response's data array, so further
        // result pages are not fetched.
        return new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/groups", null, HttpMethod.GET, callback);
    }

}
