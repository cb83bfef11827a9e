/*
 * Persists the last chosen share parameter for each platform and type pair as JSON in shared
 * preferences, and rebuilds it as the platform's item class. Each key joins the platform name, the
 * type name and a fixed suffix, so every pair has its own slot. Loading falls back to a default
 * item when nothing is stored or the stored JSON fails to parse. Platforms other than Facebook and
 * Weibo get null.
 */
package com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi.Platform;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi.Type;
import com.melsatra.insta360.frameworks.thirdplatform.platform.facebook.FbParamsItemItem;
import com.melsatra.insta360.frameworks.thirdplatform.platform.weibo.WbParamsItemItem;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectParamsItemCache {


    public static void saveSelectParamsItemCache(Platform platform, Type type, ISelectParamsItem selectParamsItem) {
        // Overwrites any earlier choice for this platform and type pair.
        SharedPreferenceUtils.setString(platform.name() + "_" + type.name() + "_third_platform_params_cache", selectParamsItem.toJson().toString());
    }

    public static ISelectParamsItem loadSelectParamsItemCache(Platform platform, Type type) {

        // Other platforms have no item class here, so they get null rather than a default.
        if (platform != Platform.FACEBOOK && platform != Platform.WEIBO) return null;

        String jsonStr = SharedPreferenceUtils.getString(platform.name() + "_" + type.name() + "_third_platform_params_cache", null);
        if (jsonStr == null) {
            // Nothing has been saved for this pair yet, so the default item is returned instead of
            // null.
            return getDefaultGetPermissionsParams(platform);
        }
        return createGetPermissionsParams(platform, jsonStr);

    }

    public static ISelectParamsItem createGetPermissionsParams(Platform platform, String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // Platforms other than FACEBOOK and WEIBO fall out of the switch and reach the null
            // return below.
            switch (platform) {

                case FACEBOOK:
                    return new FbParamsItemItem(jsonObject);

                case WEIBO:
                    return new WbParamsItemItem(jsonObject);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed stored JSON degrades to the default item rather than surfacing an error.
            return getDefaultGetPermissionsParams(platform);
        }

        return null;
    }

    /**
     * Both defaults carry the string everyone and the localized privacy_world label; the Facebook
     * one also carries GroupKey.TimeLine and a null last argument.
     */
    private static ISelectParamsItem getDefaultGetPermissionsParams(Platform platform) {

        switch (platform) {

            case FACEBOOK:
                return new FbParamsItemItem(FbParamsItemItem.GroupKey.TimeLine, "everyone",
                        FrameworksStringUtils.getInstance().getString(R.string.privacy_world), null);

            case WEIBO:
                return new WbParamsItemItem("everyone",
                        FrameworksStringUtils.getInstance().getString(R.string.privacy_world));

        }

        return null;
    }


}
