package com.melsatra.insta360.frameworks;

/**
 * 注入依赖的类，需要实现这个接口
 *
 */
public interface IDependency {
}
