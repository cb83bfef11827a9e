/*
 * Buffers share-usage events in a static fastjson array and hands them to StatisticsManager for
 * file storage and upload. recordSharingEvent maps a share target id to its server analytics name
 * and appends one "sharing" record, plus a second record naming the community when the share also
 * goes there. saveRecord writes the buffered records to the usage cache directory and empties the
 * buffer, and uploadRecords sends what that directory holds. Records added since the last
 * saveRecord exist only in memory.
 */
package com.melsatra.insta360.share.analytics.server;

import com.alibaba.fastjson.JSONArray;
import com.melsatra.insta360.frameworks.statistics.IStatisticsData;
import com.melsatra.insta360.frameworks.statistics.StatisticsManager;
import com.melsatra.insta360.frameworks.statistics.StatisticsRecord;
import com.melsatra.insta360.share.analytics.server.data.SharePlatformData;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.melsatra.insta360.share.model.target.ShareTarget_Community;
import com.melsatra.insta360.share.util.SharePathUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareUsageServerAnalyticsUtils {

    private static final String EVENT_SHARE = "sharing";

    /**
     * Built lazily on the first lookup and kept for the life of the process.
     */
    private static List<ShareTargetForServerAnalytics> sShareTargetForServerAnalyticsList;
    /**
     * Pending records, appended by addRecord and emptied only by saveRecord.
     */
    private static JSONArray sJSONArray = new JSONArray();

    /**
     * The id is mapped through the enum table, so "moments" is recorded as "WeChatMoments". An
     * unknown id still produces a record, with an empty platform string.
     */
    public static void recordSharingEvent(ShareTarget shareTarget, boolean needToShareToCommunity) {
        //分享到第三方
        String idForServerAnalytics = getShareTargetIdForServerAnalytics(shareTarget.getId());
        SharePlatformData sharePlatformData = new SharePlatformData();
        sharePlatformData.platform = idForServerAnalytics;
        addRecord(sharePlatformData, EVENT_SHARE);
        //分享到社区
        if (!(shareTarget instanceof ShareTarget_Community) && needToShareToCommunity) {
            SharePlatformData sharePlatformDataToCommunity = new SharePlatformData();
            sharePlatformDataToCommunity.platform = ShareTargetForServerAnalytics.Community.idForServerAnalytics;
            addRecord(sharePlatformDataToCommunity, EVENT_SHARE);
        }
    }

    private static void addRecord(IStatisticsData statisticsData, String event) {
        StatisticsRecord record = new StatisticsRecord();
        record.setData(statisticsData);
        // The timestamp is taken when the record is buffered, not when it is saved or uploaded.
        record.setTimestamp(System.currentTimeMillis());
        record.setEvent(event);
        sJSONArray.add(record);
    }

    public static void saveRecord() {
        // With nothing buffered this still passes "[]" to be saved.
        StatisticsManager.getInstance().saveStatisticsDataToFile(
                sJSONArray.toJSONString(),
                SharePathUtils.getShareUsageStatisticsCacheDir()
        );
        // Cleared after the save call returns, so the same records are not written twice by a
        // later save.
        sJSONArray.clear();
    }

    public static void uploadRecords() {
        // Reads from the directory saveRecord writes to, so events reach this upload only after
        // saveRecord has run.
        StatisticsManager.getInstance().uploadRecord(SharePathUtils.getShareUsageStatisticsCacheDir());
    }

    /**
     * Linear search over the 22 enum entries, added in declaration order. The match is
     * case-sensitive, the first match wins, and no match returns an empty string.
     */
    private static String getShareTargetIdForServerAnalytics(String shareTargetId) {
        if (null == sShareTargetForServerAnalyticsList) {
            sShareTargetForServerAnalyticsList = new ArrayList<>();
            sShareTargetForServerAnalyticsList.add(ShareTargetForServerAnalytics.Facebook);
            sShareTargetForServerAnalyticsList.add(ShareTargetForServerAnalytics.YouTube);
            sShareTargetForServerAnalyticsList.add(ShareTargetForServerAnalytics.Twitter);
            sShareTargetForServerAnalyticsList.add(ShareTargetForServerAnalytics.Whatsapp);
            sShareTargetForServerAnalyticsList.add(ShareTargetForServerAnalytics.Messenger);
            sShareTargetForServerAnalyticsList.add(ShareTargetForServerAnalytics.Line);
            sShareTargetForServerAnalyticsList.add(ShareTargetForServerAnalytics.WeChat);
            sShareTargetForServerAnalyticsList.add(ShareTargetForServerAnalytics.WeChatMoments);
            sShareTargetForServerAnalyticsList.add(ShareTargetForServerAnalytics.Weibo);
            sShareTargetForServerAnalyticsList.add(ShareTargetForServerAnalytics.QQ);
            sShareTargetForServerAnalyticsList.add(ShareTargetForServerAnalytics.Qzone);
            sShareTargetForServerAnalyticsList.add(ShareTargetForServerAnalytics.Instagram);
            sShareTargetForServerAnalyticsList.add(ShareTargetForServerAnalytics.Local);
            sShareTargetForServerAnalyticsList.add(ShareTargetForServerAnalytics.KakaoTalk);
            sShareTargetForServerAnalyticsList.add(ShareTargetForServerAnalytics.KakaoStory);
            sShareTargetForServerAnalyticsList.add(ShareTargetForServerAnalytics.Snapchat);
            sShareTargetForServerAnalyticsList.add(ShareTargetForServerAnalytics.GoogleStreetVie);
            sShareTargetForServerAnalyticsList.add(ShareTargetForServerAnalytics.Community);
            sShareTargetForServerAnalyticsList.add(ShareTargetForServerAnalytics.Link);
            sShareTargetForServerAnalyticsList.add(ShareTargetForServerAnalytics.Vimeo);
            sShareTargetForServerAnalyticsList.add(ShareTargetForServerAnalytics.VeeR);
            sShareTargetForServerAnalyticsList.add(ShareTargetForServerAnalytics.NeoShare);
        }
        for (int i = 0; i < sShareTargetForServerAnalyticsList.size(); i++) {
            if (sShareTargetForServerAnalyticsList.get(i).id.equals(shareTargetId)) {
                return sShareTargetForServerAnalyticsList.get(i).idForServerAnalytics;
            }
        }
        return "";
    }

    /**
     * Pairs each ShareTarget id with the platform name sent to the server; most names only change
     * case, while the community entry maps to a different name.
     */
    private enum ShareTargetForServerAnalytics {
        Facebook("facebook", "Facebook"),
        YouTube("youtube", "YouTube"),
        Twitter("twitter", "Twitter"),
        Whatsapp("whatsapp", "Whatsapp"),
        Messenger("messenger", "Messenger"),
        Line("line", "Line"),
        WeChat("wechat", "WeChat"),
        WeChatMoments("moments", "WeChatMoments"),
        Weibo("weibo", "Weibo"),
        QQ("qq", "QQ"),
        Qzone("qzone", "Qzone"),
        Instagram("instagram", "Instagram"),
        Local("local", "Local"),
        KakaoTalk("kakaotalk", "KakaoTalk"),
        KakaoStory("kakaostory", "KakaoStory"),
        Snapchat("snapchat", "Snapchat"),
        GoogleStreetVie("google_street_view", "GoogleStreetVie"),
        Community("community", "Insta360"),// 代表分享到社区
        Link("link", "Link"),
        Vimeo("vimeo", "Vimeo"),
        VeeR("veer", "VeeR"),
        NeoShare("neoshare", "NeoShare"),
        ;

        public String id;
        public String idForServerAnalytics;

        ShareTargetForServerAnalytics(String id, String idForServerAnalytics) {
            this.id = id;
            this.idForServerAnalytics = idForServerAnalytics;
        }
    }
}
