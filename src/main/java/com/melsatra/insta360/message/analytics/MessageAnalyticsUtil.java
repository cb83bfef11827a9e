/*
 * Holds string values that callers pass as the entry or type arguments of MessageUmengAnalytics
 * methods; the fields are public and non-final.
 */
package com.melsatra.insta360.message.analytics;

public class MessageAnalyticsUtil {

    public static String SESSION_ENTRY = "session_entry";
    public static String AVATAR_ENTRY = "avatar_entry";
    public static String HOMEPAGE_ENTRY = "homepage_entry";
    public static String OFFICAL_ACCOUNT = "offical";
    public static String USER_ACCOUNT = "user";
    public static String Notification_ENTRY = "notification_entry";


}
