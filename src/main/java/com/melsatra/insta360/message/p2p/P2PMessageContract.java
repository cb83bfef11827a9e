package com.melsatra.insta360.message.p2p;

/**
 * Contract between the P2P chat screen and its presenter.
 */
public interface P2PMessageContract {

    /**
     * Callbacks can arrive from SDK and network callbacks, not only from UI events.
     */
    interface View {

        /**
         * 关注用户成功
         */
        void followedUser();

        /**
         *  未关注用户
         */
        void unFollowedUser();

        /**
         * 关注用户请求成功
         */
        void doFollowSuccess();

        /**
         * 关注用户请求失败
         */
        void doFollowFailed();

        /**
         * 添加黑名单成功
         */
        void addBackListSuccess();

        /**
         * 添加黑名单失败
         * @param error
         */
        void addBackListFailed(String error);

        /**
         * 移除黑名单成功
         */
        void removeBackListSuccess();

        /**
         * 移除黑名单失败
         */
        void removeBackListFailed(String error);

        /**
         * 清除历史消息成功
         */
        void clearHistorySuccess();

        /**
         * 清除历史失败
         */
        void clearHistoryFailed(String error);

        /**
         * 提示信息
         * @param text
         */
        void showToast(String text);

        /**
         * 打开浏览器
         */
        void openBrowser(String url);

        /**
         * 显示加载对话框
         */
        void showLoading();

        /**
         * 隐藏加载对话框
         */
        void hideLoading();
    }

    /**
     * Presenter for one P2P chat. Follow and user-page actions need the profile that
     * getUserProfile loads.
     */
    interface Presenter {

        /**
         * 加入黑名单
         * @param account 对方账号
         */
        void addBackList(String account);

        /**
         * 把用户移出黑名单
         * @param account
         */
        void removeBackList(String account);

        /**
         * 是否在黑名单中
         * @param account 对方账号
         * @return true 在黑名单
         */
        boolean isInBackList(String account);

        /**
         * 举报用户
         * @param account
         */
        void report(String account);

        /**
         * 打开用户主页
         */
        void openUserHomePage(int id, String userName);

        /**
         *  获取用户信息
         * @param account
         */
        void getUserProfile(String account);

        /**
         * 清除历史消息
         * @param account 对话账号
         */
        void clearChattingHistory(String account);

        /**
         * 取消或者关注用户
         * @param account 对方账号
         */
        void doFollowUser(String account);
        /**
         * 释放资源
         */
        void release();

        /**
         * 获取用户ID
         * @return ID
         */
        int getFromUserID();

        /**
         * 获取用户昵称
         * @return 昵称
         */
        String getFromUserName();

        /**
         * 打开FB主页
         * @param id 用户ID
         */
        void openFbPage(int id);
    }
}
