/*
 * Holds notification rows for the adapter. set clears the rows and then calls add, which wraps
 * each Notification in a NotificationInfo and appends it. getNotificationList unwraps them into a
 * new list in the same order. size counts the rows only while visible, so hiding the section keeps
 * its contents while the adapter sees zero rows.
 */
package com.melsatra.insta360.community.ui.community.data;

import com.melsatra.insta360.community.model.struct.Notification;

import java.util.ArrayList;
import java.util.List;

public class NotificationData implements ICommunityData {

    private boolean mIsVisible;
    private List<NotificationInfo> mData;

    public NotificationData(boolean isVisible) {
        mIsVisible = isVisible;
        mData = new ArrayList<>();
    }

    @Override
    public int size() {
        // Example: with three notifications stored and the section hidden, size returns 0; after
        // setVisible(true) it returns 3 again.
        return isVisible() ? mData.size() : 0;
    }

    @Override
    public NotificationInfo get(int position) {
        return mData.get(position);
    }

    @Override
    public void remove(int position) {
        mData.remove(position);
    }

    @Override
    public void setVisible(boolean isVisible) {
        mIsVisible = isVisible;
    }

    @Override
    public boolean isVisible() {
        return mIsVisible;
    }

    public void set(List<Notification> notificationList) {
        mData.clear();
        add(notificationList);
    }

    public void add(List<Notification> notificationList) {
        // A null argument becomes an empty list, so add(null) is a no-op and set(null) leaves the
        // section empty.
        notificationList = notificationList == null ? new ArrayList<>() : notificationList;
        for(int i = 0; i < notificationList.size(); i++) {
            mData.add(new NotificationInfo(notificationList.get(i)));
        }
    }

    public List<Notification> getNotificationList() {
        // The returned list is new, so adding to or removing from it does not change the stored
        // rows; the Notification objects themselves are shared.
        List<Notification> notificationList = new ArrayList<>();
        for(int i = 0; i < mData.size(); i++) {
            notificationList.add(mData.get(i).getNotification());
        }
        return notificationList;
    }

    @Override
    public int getHeaderId() {
        return -1;
    }

    @Override
    public int getType() {
        return AdapterData.TYPE_NOTIFICATION;
    }

    public class NotificationInfo implements ICommunityDataInfo {
        private Notification mNotification;
        NotificationInfo(Notification notification) {
            mNotification = notification;
        }
        public Notification getNotification() {
            return mNotification;
        }
        public void setNotification(Notification notification) {
            mNotification = notification;
        }
    }
}
