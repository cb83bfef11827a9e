package com.melsatra.insta360.frameworks;

/**
 * 通用的 API 接口描述的基类，写 API 接口请继承这个类
 * <p>
 * APIs should extends this interface
 *
 */
public interface IApi {
}
