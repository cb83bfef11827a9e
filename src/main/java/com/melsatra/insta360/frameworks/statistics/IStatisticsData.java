package com.melsatra.insta360.frameworks.statistics;

/**
 * 数据统计，传入数据实体的接口
 */
public interface IStatisticsData {

}
