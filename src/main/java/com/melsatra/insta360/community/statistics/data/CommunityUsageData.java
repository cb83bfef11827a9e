/*
 * Plain statistics record with public fields for a page name, enter and exit times, and duration.
 */
package com.melsatra.insta360.community.statistics.data;

import com.melsatra.insta360.frameworks.statistics.IStatisticsData;

public class CommunityUsageData implements IStatisticsData {
    public long enter_time;
    public long exit_time;
    public long duration;
    public String page_name;
}
