/*
 * The contract the rest of the app uses to reach the album module: get an embeddable album
 * fragment, launch a selection screen, push location and type changes, and record analytics, plus
 * the callback and listener interfaces the module calls back on. It extends IApi.
 */
package com.melsatra.insta360.album;

import com.melsatra.insta360.frameworks.IApi;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;

import java.util.List;

public interface IAlbumApi extends IApi {

    /**
     * The callback receives enterFullScreen and leaveFullScreen whenever
     * Album.notifyEnterFullScreen or notifyLeaveFullScreen is called with the returned fragment.
     */
    FrameworksFragment getAlbumFragment(IAlbumDependency.AlbumLocation location,
                                        IAlbumDependency.AlbumType defaultAlbumType, int maxChecked, int maxCount,
                                        List<IAlbumDependency.AlbumType> albumTypes,
                                        IAlbumApi.AlbumPageFullScreenCallback callback);

    /**
     * The result comes back through the callback rather than a return value.
     */
    void launchAlbumSelectActivity(FrameworksActivity activity, List<IWork> cachedWorks,
                                   int maxChecked, int maxCount, boolean showNum, List<IAlbumDependency.AlbumType> albumTypes,
                                   IAlbumApi.IAlbumSelectedCallback albumSelectedCallback);

    void updateAlbumLocation(IAlbumDependency.AlbumLocation location);

    void updateAlbumType(IAlbumDependency.AlbumType albumType);

    interface AlbumPageFullScreenCallback {
        void enterFullScreen();

        void leaveFullScreen();
    }

    interface IAlbumSelectedCallback {
        void onAlbumFinishSelected(List<IWork> selectedMediaCaches);

        void onAlbumCancelSelect();
    }

    /**
     * Called by Album.updateAlbumLocation once per registered listener, in registration order.
     */
    interface IAlbumUpdateLocationListener {
        void updateAlbumLocation(IAlbumDependency.AlbumLocation albumLocation);
    }

    /**
     * Called by Album.updateAlbumType once per registered listener, in registration order.
     */
    interface IAlbumUpdateTypeListener {
        void updateAlbumType(IAlbumDependency.AlbumType albumType);
    }

    // Analytics
    void countAlbumPageEnter();

    void countAlbumPageBuy();

}
