/*
 * Converts user notices from a network result or cached Realm records into Notification objects
 * and records the create time of the last one. getLastTime returns that time, or -1 when the list
 * was empty, so callers can tell an empty page from a real timestamp.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.dbstruct.DBNotification;
import com.melsatra.insta360.community.model.network.result.ListUserNoticeResultData;
import com.melsatra.insta360.community.model.network.result.struct.ApiAction;
import com.melsatra.insta360.community.model.struct.Notification;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class NotificationsBean {

    private List<Notification> mNotifications;
    private long mLastTime;

    public NotificationsBean(ListUserNoticeResultData data) {
        mNotifications = new ArrayList<>();
        for (ApiAction action : data.notices) {
            mNotifications.add(new Notification(action));
        }
        if (data.notices.size() == 0) {
            mLastTime = -1;
        } else {
            // The last notice in list order supplies the time; with three notices, the third one's
            // create_time is used.
            mLastTime = data.notices.get(data.notices.size() - 1).create_time;
        }
    }

    public NotificationsBean(RealmList<DBNotification> dbNotifications) {
        mNotifications = new ArrayList<>();
        for (DBNotification dbNotification : dbNotifications) {
            mNotifications.add(new Notification(dbNotification));
        }
        if (dbNotifications.size() == 0) {
            mLastTime = -1;
        } else {
            mLastTime = dbNotifications.get(dbNotifications.size() - 1).realmGet$createTime();
        }
    }

    public List<Notification> getNotifications() {
        return mNotifications;
    }

    public long getLastTime() {
        return mLastTime;
    }
}
