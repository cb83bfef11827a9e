/*
 * Implements ICommunityApi by passing calls on to the Community singleton, CommunityController,
 * BackgroundTaskController and the screens' static launch methods. The constructor registers the
 * instance on the default EventBus and initialises Community with the host dependency. Two pieces
 * of state link outgoing requests to incoming events: a list of unread-count callbacks, notified
 * when a count-change event arrives, and a map from event id to Facebook-page callback.
 * getUserFbPage fills that map, and the CommunityGetUserEvent handler empties it.
 */
package com.melsatra.insta360.community;

import android.content.Context;

import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.event.CommunityGetUserEvent;
import com.melsatra.insta360.community.event.CommunityNotificationUnReadCountChangeEvent;
import com.melsatra.insta360.community.statistics.CommunityUsageStatisticsUtils;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.CommunityFragment;
import com.melsatra.insta360.community.ui.community.CommunitySingleSelectDialog;
import com.melsatra.insta360.community.ui.community.SinglePostListActivity;
import com.melsatra.insta360.community.ui.community.TagActivity;
import com.melsatra.insta360.community.ui.user.BackgroundTaskController;
import com.melsatra.insta360.community.ui.user.SettingUserView;
import com.melsatra.insta360.community.ui.user.UserHomeActivity;
import com.melsatra.insta360.community.util.CommunityDiskLruCache;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DefaultCommunityApiImpl implements ICommunityApi {

    private static final String DIALOG_TAG_REPORT = "DIALOG_TAG_REPORT";

    /**
     * Holds no duplicates, because registerNotificationCountCallback checks contains before
     * adding.
     */
    private List<IOnNotificationCountCallback> mCallbacks;
    /**
     * Keyed by the event id passed to CommunityController.getUser. Each entry is removed when the
     * matching CommunityGetUserEvent is handled.
     */
    private HashMap<Integer, IOnGetUserFbPageCallback> mGetUserFbPageCallbackHashMap;

    public DefaultCommunityApiImpl(ICommunityDependency dependency) {
        // Registering here lets the two @Subscribe methods below receive events posted to the
        // default bus. Both run on the main thread.
        EventBus.getDefault().register(this);
        mCallbacks = new ArrayList<>();
        mGetUserFbPageCallbackHashMap = new HashMap<>();
        Community.getInstance().init(dependency);
    }

    @Override
    public FrameworksFragment getCommunityFragment() {
        return new CommunityFragment();
    }

    @Override
    public void communityFragmentScrollToTopAndRefresh() {
        Community.getInstance().communityFragmentScrollToTopAndRefresh();
    }

    @Override
    public SettingUserView getSettingUserView(Context context) {
        return new SettingUserView(context);
    }

    @Override
    public void settingUserViewRefreshData() {
        Community.getInstance().settingUserViewRefreshData();
    }

    @Override
    public void launchUserHomeActivity(Context context, int uid,String userNickName, String entry) {
        UserHomeActivity.launch(context, uid,userNickName,entry);
    }

    @Override
    public void launchSinglePostListActivity(Context context, String postId, boolean showCommentDialog, boolean anim,String from) {
        SinglePostListActivity.launch(context,postId,showCommentDialog,anim,from);
    }

    @Override
    public void launchTagActivity(Context context, String tagId,String from) {
        TagActivity.launch(context,tagId,from);
    }

    @Override
    public void start() {
        // The returned cache is discarded, so this line matters only for what getInstance does on
        // its first call.
        CommunityDiskLruCache.getInstance();
        // The controller thread lives as long as the process, like FileManager's.
        if (!CommunityController.getInstance().isAlive()) {
            // This runs only when isAlive reports false, so calling start again leaves a running
            // controller alone. BackgroundTaskController.start below has no such guard.
            CommunityController.getInstance().start();
        }
        BackgroundTaskController.getInstance().start();
    }

    @Override
    public int getUnReadNotificationCount() {
        return BackgroundTaskController.getInstance().getUnReadNotificationCount();
    }

    @Override
    public void addUserInfoToDB(int uid, AccountInfo accountInfo) {
        // Converts the caller's AccountInfo into the ApiAccount the controller stores, copying
        // field by field.
        CommunityController.getInstance().addUserInfo(uid, accountInfo.getApiAccount());
    }

    @Override
    public void doFollow(int uid) {
        CommunityController.getInstance().doFollow(FrameworksApplication.getInstance().getEventId(), uid);
    }

    /**
     * context must be a FrameworksActivity, because both the success toast and the fragment
     * manager for the dialog come from casting it.
     */
    @Override
    public void showReportDialog(final Context context, final String contentType,final String contentId, final String from) {
        // The localised text of each option is itself the reason that gets sent and logged. For
        // example, tapping position 2 sends the report_reason3 string.
        final String[] titles = new String[]{
                FrameworksStringUtils.getInstance().getString(R.string.report_reason1),
                FrameworksStringUtils.getInstance().getString(R.string.report_reason2),
                FrameworksStringUtils.getInstance().getString(R.string.report_reason3),
                FrameworksStringUtils.getInstance().getString(R.string.report_reason4)};
        CommunitySingleSelectDialog communitySingleSelectDialog = new CommunitySingleSelectDialog();
        communitySingleSelectDialog.setTitles(titles);
        communitySingleSelectDialog.setOnClickItemListener(new CommunitySingleSelectDialog.IOnClickItemListener() {
            @Override
            public void onClickItem(int position) {
                // Each tap sends the report, shows a success toast right away without waiting for
                // the controller, and records two analytics events with the chosen title.
                CommunityController.getInstance().report(
                        FrameworksApplication.getInstance().getEventId(),
                        contentType,
                        contentId,
                        titles[position]);
                ((FrameworksActivity) context).showToast(new InstaToast().setInfoText(R.string.report_success).setType(InstaToast.Type.Success));
                CommunityUmengAnalytics.Community_ClickReport(from,titles[position]);
                CommunityUmengAnalytics.Message_PrivateMessageReport(titles[position]);
            }
        });
        communitySingleSelectDialog.show(((FrameworksActivity) context).getSupportFragmentManager(), DIALOG_TAG_REPORT);
    }

    @Override
    public void onAppKilledByDoublePressBack() {
    }

    @Override
    public void registerNotificationCountCallback(IOnNotificationCountCallback callback) {
        // Registering a callback that is already present is ignored, so each callback is notified
        // at most once per change.
        if (mCallbacks.contains(callback)) return;
        mCallbacks.add(callback);
    }

    @Override
    public void unRegisterNotificationCountCallback(IOnNotificationCountCallback callback) {
        // Unregistering a callback that was never registered is a no-op.
        if (mCallbacks.contains(callback)) {
            mCallbacks.remove(callback);
        }
    }

    @Override
    public void getUserFbPage(int uid, IOnGetUserFbPageCallback onGetUserFbPageCallback) {

        // The callback is stored under the same id that is passed to getUser, so the reply event
        // can be matched back to this request.
        int eventId = FrameworksApplication.getInstance().getEventId();

        mGetUserFbPageCallbackHashMap.put(eventId,onGetUserFbPageCallback);

        CommunityController.getInstance().getUser(eventId,uid);
    }
    @Override
    public void setChatListEnterTime() {
        CommunityUsageStatisticsUtils.setChatListEnterTime();
    }



    @Override
    public void recordChatListEvent() {
        CommunityUsageStatisticsUtils.recordChatListEvent();
    }

    @Override
    public void uploadCommunityUsageRecords() {
        CommunityUsageStatisticsUtils.uploadRecords();
    }




    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityNotificationUnReadCountChangeEvent(CommunityNotificationUnReadCountChangeEvent event) {
        // Callbacks receive no value. A callback that needs the new number can read it from
        // getUnReadNotificationCount.
        for (IOnNotificationCountCallback callback : mCallbacks) {
            callback.onCountChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetUserEvent(CommunityGetUserEvent event) {
        // Events whose id has no entry, such as getUser replies to other callers, find no callback
        // here, and the remove below then changes nothing.
        IOnGetUserFbPageCallback  onGetUserFbPageCallback = mGetUserFbPageCallbackHashMap.get(event.getEventId());
        if (onGetUserFbPageCallback != null) {
            // A missing user completes the callback with null instead of skipping it, so each
            // registered caller always gets exactly one answer.
            if (event.getUser() != null) {
                onGetUserFbPageCallback.onComplete(event.getUser().getFbPage());
            }else {
                onGetUserFbPageCallback.onComplete(null);
            }

        }
        // Removing the entry after handling means a callback fires once and later events with the
        // same id are ignored.
        mGetUserFbPageCallbackHashMap.remove(event.getEventId());
    }


}
