package com.melsatra.insta360.frameworks;

/**
 * 业务逻辑分层方案中，Activity（或者 Fragment）作为 Presenter，和 View 交互以及处理业务逻辑。
 * 但是一般情况下不把所有的逻辑写到 Activity 中，可以单独写一个类来处理，这里把这个类的基类及规范约定在这个接口类里。
 * <p>
 * Business logic hierarchy, Activity (or Fragment) is responsible for interaction with View and business logic.
 * On the other hand, it's not practical to implement business logic, like IO, in Activity directly,
 * here is the normal class, which is also a presenter, solely for business logic.
 * In case the class above interacts with UI components, such as Toast, Dialog.
 * What's more, it should extends this interface or its children this interface depends on
 *
 */
public interface IBasePresenter {

    /**
     * 这个方法是各个模块的 Presenter 最先被外部调用的方法
     * 通过这个方法的启动流程就算开始了
     */
    void start();

    /**
     * 在生命周期中结束时，调用这个方法，该释放的都释放
     */
    void destroy();
}
