package com.melsatra.insta360.share.analytics.server.data;

import com.melsatra.insta360.frameworks.statistics.IStatisticsData;

/**
 * data model for share platform report to insta360 server
 */
public class SharePlatformData implements IStatisticsData {

    /**
     * Name of the platform sent in the report. It stays null until the caller assigns it.
     */
    public String platform;
}
