/*
 * Builds an adapter with three sections in order (empty placeholder, notification rows, footer)
 * and hands it to BaseCommunityDelegate, which calls back for pull-to-refresh and load-more. Each
 * callback takes a new event id and asks CommunityController for a page: refresh with cursor -1,
 * load-more with mLastTime. The reply is matched to one of the two ids, and its rows replace or
 * extend the notification section. onDataChanged then shows or hides the footer and sets the empty
 * placeholder, depending on whether that section has rows. Resume, pause and destroy are passed on
 * to the delegate.
 */
package com.melsatra.insta360.community.ui.user;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.event.CommunityEvent;
import com.melsatra.insta360.community.event.CommunityGetUserNoticeListBeanEvent;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.BaseCommunityAdapter;
import com.melsatra.insta360.community.ui.community.BaseCommunityDelegate;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.data.EmptyData;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.ui.community.data.NotificationData;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

/**
 * The notifications tab: likes, comments, replies and follows, newest first, paged by the last
 * notice's time. Loading the newest page marks every notice read on the server. The list loads the
 * first time the tab is shown (init), or at once when it is the tab the page opens on.
 */
public class NotificationFragment extends FrameworksFragment {

    private static final String KEY_IS_SELECTED = "is_selected";

    private RecyclerView mRecyclerView;
    private BGARefreshLayout mRefreshLayout;
    private BaseCommunityDelegate mDelegate;
    private BaseCommunityAdapter mAdapter;
    private AdapterData mAdapterData;

    private boolean mIsInitialized;
    /**
     * Cursor for the next older page: the last time reported by the latest page whose last time is
     * not -1. It starts at -1.
     */
    private long mLastTime = -1;
    private int mGetNewNoticesEventId;
    private int mGetMoreNoticesEventId;

    public static NotificationFragment newInstance(boolean isSelected) {
        NotificationFragment fragment = new NotificationFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_IS_SELECTED, isSelected);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.notification_refresh_layout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.notification_list);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapterData = new AdapterData();
        mAdapterData.addAtLast("empty", new EmptyData(true, AdapterUtils.getDefaultEmptyHeight()));
        mAdapterData.addAtLast("notification", new NotificationData(true));
        mAdapterData.addAtLast("footer", new FooterData(false));
        mAdapter = new BaseCommunityAdapter(getActivity(), "Notification");
        mAdapter.setData(mAdapterData);
        mDelegate = new BaseCommunityDelegate((FrameworksActivity) getActivity(), mRecyclerView, mRefreshLayout, mAdapter, new BaseCommunityDelegate.IOnDataChangeListener() {
            @Override
            public void onRefreshData() {
                mGetNewNoticesEventId = FrameworksApplication.getInstance().getEventId();
                // Cursor -1 asks from the newest notice. The true flag marks this as a refresh;
                // load-more passes false with the saved cursor.
                CommunityController.getInstance().getUserNoticeList(mGetNewNoticesEventId, -1, true);
            }

            @Override
            public void onLoadMoreData() {
                mGetMoreNoticesEventId = FrameworksApplication.getInstance().getEventId();
                CommunityController.getInstance().getUserNoticeList(mGetMoreNoticesEventId, mLastTime, false);
            }

            @Override
            public void onItemDeleted() {
                // A removed row may leave the section empty, so the footer and placeholder are set
                // again, with 0 as the error code because no request failed.
                onDataChanged(0);
            }
        });
        // The selected tab loads right away; other tabs wait for an outside call to init.
        if (getArguments() != null && getArguments().getBoolean(KEY_IS_SELECTED)) {
            init();
        }
    }

    /**
     * Loads the list the first time it is called after the view exists.
     */
    public void init() {
        // mRefreshLayout is null until onCreateView has run. An early call therefore returns
        // without setting the flag, and a later call can still load.
        if (mIsInitialized || mRefreshLayout == null) {
            return;
        }
        mIsInitialized = true;
        mRefreshLayout.beginRefreshing();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mDelegate != null) {
            mDelegate.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mDelegate != null) {
            mDelegate.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyByFrameworks() {
        if (mDelegate != null) {
            mDelegate.destroy();
        }
        super.onDestroyByFrameworks();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetUserNoticeListBeanEvent(CommunityGetUserNoticeListBeanEvent event) {
        // Both requests share this event type, so the id decides whether the reply is a refresh, a
        // load-more, or another screen's reply to drop.
        boolean isRefresh = event.getEventId() == mGetNewNoticesEventId;
        if (!isRefresh && event.getEventId() != mGetMoreNoticesEventId) {
            return;
        }
        // Row count for the footer; a reply with no bean counts as 0.
        int size = event.getNotificationsBean() != null ? event.getNotificationsBean().getNotifications().size() : 0;
        if (event.getErrorCode() == 0) {
            if (isRefresh) {
                AdapterUtils.setNotificationData(mAdapter, "notification", event.getNotificationsBean().getNotifications());
            } else {
                AdapterUtils.addNotificationData(mAdapter, "notification", event.getNotificationsBean().getNotifications());
            }
            // An empty page keeps the cursor of the page before it.
            if (event.getNotificationsBean().getLastTime() != -1) {
                mLastTime = event.getNotificationsBean().getLastTime();
            }
        } else {
            CommunityUtils.showErrorToast((FrameworksActivity) getActivity(), event);
        }
        // The footer status is set from the page size, the result and the kind of request, on
        // success and failure alike.
        AdapterUtils.setFooterStatus(mAdapter, size, event, isRefresh);
        // Only a network result ends the refresh or load-more spinner; other result types leave it
        // running.
        if (event.getResultType() == CommunityEvent.ResultType.NETWORK) {
            mDelegate.stopRefreshingOrLoading(isRefresh);
        }
        onDataChanged(event.getErrorCode());
    }

    private void onDataChanged(int errorCode) {
        // The footer shows only when there are rows. The placeholder is set from emptiness with
        // the reply's error code passed along.
        boolean isEmpty = AdapterUtils.isDataEmpty(mAdapter, "notification");
        AdapterUtils.setVisible(mAdapter, "footer", !isEmpty, "PAYLOAD_FOOTER");
        AdapterUtils.setEmptyData(isEmpty, mAdapter, errorCode);
    }
}
