/*
 * Carries one NotificationsBean alongside the type, error code and result source inherited from
 * CommunityEvent; getNotificationsBean returns null until setNotificationsBean runs.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.NotificationsBean;

public class CommunityGetUserNoticeListBeanEvent extends CommunityEvent {

    private NotificationsBean mNotificationsBean;

    public CommunityGetUserNoticeListBeanEvent(int type) {
        super(type);
    }

    public NotificationsBean getNotificationsBean() {
        return mNotificationsBean;
    }

    public void setNotificationsBean(NotificationsBean notificationsBean) {
        this.mNotificationsBean = notificationsBean;
    }

}
