// Stand-in for the Umeng share SDK's com.umeng.socialize.PlatformConfig (not served): the app id
// and key of each platform Umeng shares to.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<String, String[]> sConfigs = new HashMap<>();

    public static void setQQZone(String appId, String appKey) {
        sConfigs.put("qq", new String[]{appId, appKey});
    }

    public static void setTwitter(String key, String secret) {
        sConfigs.put("twitter", new String[]{key, secret});
    }

    public static String[] getConfig(String platform) {
        return sConfigs.get(platform);
    }
}
