/*
 * A single process-wide object that the album API forwards to: it holds the dependency given by
 * init, builds album fragments and remembers each one's full-screen callback, launches the
 * selection screen, and passes location and type updates to registered listeners. Full-screen
 * callbacks sit in a WeakHashMap keyed by fragment, so an entry goes away once the fragment is no
 * longer reachable elsewhere or removeFullScreenCallback is called. getDependency returns null
 * until init has run.
 */
package com.melsatra.insta360.album;

import com.melsatra.insta360.album.analytics.umeng.AlbumUmengAnalytics;
import com.melsatra.insta360.album.mvp.view.AlbumFragment;
import com.melsatra.insta360.album.mvp.view.AlbumSelectActivity;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class Album {

    private static Album sInstance;

    /**
     * Created lazily on first call; only this method is synchronized, and the listener lists below
     * are plain ArrayLists.
     */
    public static synchronized Album getInstance() {
        if (null == sInstance) {
            sInstance = new Album();
        }
        return sInstance;
    }

    /**
     * Null until init is called; set by the AlbumApiImpl constructor.
     */
    private IAlbumDependency mDependency;

    /**
     * Weak keys let a fragment be collected even while its callback is still registered here.
     */
    private WeakHashMap<FrameworksFragment, IAlbumApi.AlbumPageFullScreenCallback> mCallbackMap;
    private List<IAlbumApi.IAlbumUpdateLocationListener> mAlbumLocationListeners;
    private List<IAlbumApi.IAlbumUpdateTypeListener> mAlbumTypeListeners;

    private Album() {
        mCallbackMap = new WeakHashMap<>();
        mAlbumLocationListeners = new ArrayList<>();
        mAlbumTypeListeners = new ArrayList<>();
    }

    public void init(IAlbumDependency dependency) {
        // Replaces any earlier dependency, so the most recent init wins.
        mDependency = dependency;
    }

    public IAlbumDependency getDependency() {
        return mDependency;
    }

    public FrameworksFragment getAlbumFragment(IAlbumDependency.AlbumLocation location,
                                               IAlbumDependency.AlbumType defaultAlbumType, int maxChecked, int maxCount,
                                               List<IAlbumDependency.AlbumType> albumTypes,
                                               IAlbumApi.AlbumPageFullScreenCallback callback) {
        // Fixes the module to AlbumModule.Album and passes null or false for the options this
        // entry point does not expose.
        FrameworksFragment f = AlbumFragment.newInstance(AlbumFragment.AlbumModule.Album, location, defaultAlbumType, null, maxChecked, maxCount, false, albumTypes, null);
        // Stored so notifyEnterFullScreen and notifyLeaveFullScreen can find this callback by
        // fragment; a null callback is stored but those calls then do nothing.
        mCallbackMap.put(f, callback);
        return f;
    }

    public void launchAlbumSelectActivity(FrameworksActivity activity, List<IWork> cachedWorks, int maxChecked, int maxCount, boolean showNum, List<IAlbumDependency.AlbumType> albumTypes, IAlbumApi.IAlbumSelectedCallback callback) {
        AlbumSelectActivity.launchActivity(activity, cachedWorks, maxChecked, maxCount, showNum, albumTypes, callback);
    }

    public void notifyEnterFullScreen(FrameworksFragment f) {
        // A fragment with no registered callback, or one already removed or collected, is ignored.
        if (mCallbackMap != null && mCallbackMap.get(f) != null) {
            mCallbackMap.get(f).enterFullScreen();
        }
    }

    public void notifyLeaveFullScreen(FrameworksFragment f) {
        if (mCallbackMap != null && mCallbackMap.get(f) != null) {
            mCallbackMap.get(f).leaveFullScreen();
        }
    }

    public void removeFullScreenCallback(FrameworksFragment f) {
        if (null != mCallbackMap) {
            mCallbackMap.remove(f);
        }
    }

    public void updateAlbumLocation(IAlbumDependency.AlbumLocation location) {
        // Listeners are called in the order they were registered, each once per update.
        for (int i = 0; i < mAlbumLocationListeners.size(); i++) {
            mAlbumLocationListeners.get(i).updateAlbumLocation(location);
        }
    }

    public void updateAlbumType(IAlbumDependency.AlbumType albumType) {
        for (int i = 0; i < mAlbumTypeListeners.size(); i++) {
            mAlbumTypeListeners.get(i).updateAlbumType(albumType);
        }
    }

    public void registerAlbumUpdateLocationListener(IAlbumApi.IAlbumUpdateLocationListener listener) {
        // The contains check, which uses equals, keeps a listener from being added twice and so
        // from being notified twice per update.
        if (!mAlbumLocationListeners.contains(listener)) {
            mAlbumLocationListeners.add(listener);
        }
    }

    public void unregisterAlbumUpdateLocationListener(IAlbumApi.IAlbumUpdateLocationListener listener) {
        // Removing a listener that was never registered leaves the list unchanged.
        if (mAlbumLocationListeners.contains(listener)) {
            mAlbumLocationListeners.remove(listener);
        }
    }

    public void registerAlbumUpdateTypeListener(IAlbumApi.IAlbumUpdateTypeListener listener) {
        if (!mAlbumTypeListeners.contains(listener)) {
            mAlbumTypeListeners.add(listener);
        }
    }

    public void unregisterAlbumUpdateTypeListener(IAlbumApi.IAlbumUpdateTypeListener listener) {
        if (mAlbumTypeListeners.contains(listener)) {
            mAlbumTypeListeners.remove(listener);
        }
    }

    /**
     * Analytics calls go straight to AlbumUmengAnalytics without using the dependency.
     */
    public void countAlbumPageEnter() {
        AlbumUmengAnalytics.countAlbumPageEnter();
    }

    public void countAlbumPageBuy() {
        AlbumUmengAnalytics.countAlbumPageBuy();
    }
}
