package com.melsatra.insta360.frameworks;

import android.content.Context;

/**
 * Views of activity and fragment should implement or inherit this interface.
 * 所有的 activity 或者 fragment 的 view 均需要继承或者实现这个接口
 *
 */
public interface IBaseView<T> {

    /**
     * The normal presenter will be set here
     * 设置后才能进行各个模块的各个阶段
     *
     * @param presenter the presenter
     */
    void setPresenter(T presenter);

    /**
     * 如果需要 Activity 提供非静态的 Context，就用这个
     *
     * @return the context
     */
    Context getContext();
}
