/*
 * Implements IAlbumApi as a thin adapter over the Album singleton: the constructor hands the
 * dependency to Album.init, and every method forwards its arguments unchanged to the matching
 * Album method. Because Album is shared, building a second AlbumApiImpl replaces the dependency
 * for all callers, and any state lives in Album rather than here.
 */
package com.melsatra.insta360.album;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;

import java.util.List;

public class AlbumApiImpl implements IAlbumApi {

    private static Logger sLogger = Logger.getLogger(AlbumApiImpl.class);

    /**
     * Construction has the side effect of setting Album's dependency, so this must be built before
     * album code calls Album.getDependency.
     */
    public AlbumApiImpl(IAlbumDependency dependency) {
        Album.getInstance().init(dependency);
    }

    @Override
    public FrameworksFragment getAlbumFragment(IAlbumDependency.AlbumLocation location,
                                               IAlbumDependency.AlbumType defaultAlbumType, int maxChecked, int maxCount,
                                               List<IAlbumDependency.AlbumType> albumTypes,
                                               AlbumPageFullScreenCallback callback) {
        // Album records the callback against the returned fragment for later full-screen
        // notifications.
        return Album.getInstance().getAlbumFragment(location, defaultAlbumType, maxChecked, maxCount, albumTypes, callback);
    }

    @Override
    public void launchAlbumSelectActivity(FrameworksActivity activity, List<IWork> cachedWorks, int maxChecked, int maxCount,
                                          boolean showNum, List<IAlbumDependency.AlbumType> albumTypes, IAlbumSelectedCallback callback) {
        // The selection callback is handed directly to AlbumSelectActivity; nothing is kept here.
        Album.getInstance().launchAlbumSelectActivity(activity, cachedWorks, maxChecked, maxCount, showNum, albumTypes, callback);
    }

    @Override
    public void updateAlbumLocation(IAlbumDependency.AlbumLocation location) {
        // Reaches only listeners registered through Album.registerAlbumUpdateLocationListener,
        // since this interface has no register method.
        Album.getInstance().updateAlbumLocation(location);
    }

    @Override
    public void updateAlbumType(IAlbumDependency.AlbumType albumType) {
        Album.getInstance().updateAlbumType(albumType);
    }

    @Override
    public void countAlbumPageEnter() {
        Album.getInstance().countAlbumPageEnter();
    }

    @Override
    public void countAlbumPageBuy() {
        Album.getInstance().countAlbumPageBuy();
    }

}
