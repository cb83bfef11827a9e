/*
 * Keeps the single module-wide Share object, which holds the host's IShareDependency and a setting
 * for showing a 4G dialog. It also relays the share-targets-ready event from EventBus to listeners
 * registered here. init must run before getShareDependency returns anything but null.
 */
package com.melsatra.insta360.share;

import com.melsatra.insta360.share.event.ShareTargetsReadyEvent;
import com.melsatra.insta360.share.util.ShareAppConstants;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Share {

    private boolean mIsShowShare4GDialog = true;
    private List<IShareApi.IShareTargetsReadyListener> mShareTargetsReadyListenerList = new ArrayList<>();

    private Share() {
    }

    /**
     * getInstance creates this on first call; the field is public, so it can also be read or
     * replaced directly.
     */
    public static Share sInstance;

    public static Share getInstance() {
        if (sInstance == null) {
            sInstance = new Share();
        }
        return sInstance;
    }

    private IShareDependency mShareDependency;

    /**
     * Registers with the default EventBus, which throws if the same object is registered a second
     * time, so this is meant to run once.
     */
    public void init(IShareDependency shareDependency) {
        mShareDependency = shareDependency;
        EventBus.getDefault().register(this);
    }

    public IShareDependency getShareDependency() {
        return mShareDependency;
    }

    public void setShowShare4GDialog(boolean enable) {
        mIsShowShare4GDialog = enable;
    }

    public boolean isShowShare4GDialog() {
        return mIsShowShare4GDialog;
    }

    public void registerShareTargetsReadyListener(IShareApi.IShareTargetsReadyListener listener) {
        mShareTargetsReadyListenerList.add(listener);
    }

    public void unregisterShareTargetsReadyListener(IShareApi.IShareTargetsReadyListener listener) {
        mShareTargetsReadyListenerList.remove(listener);
    }

    /**
     * Delivered on the main thread; events with other ids are ignored. Null entries are skipped,
     * and a listener added twice is called twice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareTargetsReadyEvent(ShareTargetsReadyEvent event) {
        // -102: share targets ready
        if (event.getEventId() == ShareAppConstants.Constants.EVENT_ID_SHARE_TARGETS_READY) {
            // The list is iterated directly, so adding or removing listeners from inside
            // onShareTargetReady makes ArrayList's iterator throw ConcurrentModificationException.
            for (IShareApi.IShareTargetsReadyListener shareTargetsReadyListener : mShareTargetsReadyListenerList) {
                if (shareTargetsReadyListener != null) {
                    shareTargetsReadyListener.onShareTargetReady();
                }
            }
        }
    }
}
