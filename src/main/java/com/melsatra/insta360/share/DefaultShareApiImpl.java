/*
 * Default implementation of the sharing API, forwarding each call to the share singletons.
 * ShareManager handles share actions, target lookups, the popup and server updates, and
 * ShareTargetUtils handles target preparation and readiness. Share handles listener registration,
 * and ShareUsageServerAnalyticsUtils uploads usage records. Construction initialises Share with
 * the supplied dependency, then runs start(), so targets are prepared and the agreement and tags
 * refreshed as soon as the object exists. It keeps no state of its own.
 */
package com.melsatra.insta360.share;

import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.share.analytics.server.ShareUsageServerAnalyticsUtils;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.model.target.ShareTargetUtils;

import java.util.List;

public class DefaultShareApiImpl implements IShareApi {

    public DefaultShareApiImpl(IShareDependency shareDependency) {
        // Share gets its dependency before start(), so the preparation calls run after
        // initialisation.
        Share.getInstance().init(shareDependency);

        start();
    }

    @Override
    public void start() {
        // Target preparation comes first, then the service agreement and tag refreshes; callers
        // may also invoke start() again through the interface.
        ShareTargetUtils.prepareShareTargets();
        updateServiceAgreement();
        updateTags();
    }

    @Override
    public boolean isShareTargetsReady() {
        return ShareTargetUtils.isShareTargetsReady();
    }

    @Override
    public void registerShareTargetsReadyListener(IShareTargetsReadyListener listener) {
        Share.getInstance().registerShareTargetsReadyListener(listener);
    }

    @Override
    public void unregisterShareTargetsReadyListener(IShareTargetsReadyListener listener) {
        Share.getInstance().unregisterShareTargetsReadyListener(listener);
    }

    @Override
    public boolean isShareTargetInstalled(String id) {
        // Looks up the target object for the id in ShareManager and answers whether
        // ShareTargetUtils.getTargetsForAll() contains it, using the list's equality check.
        return ShareTargetUtils.getTargetsForAll().contains(ShareManager.getInstance().getShareTargetById(id));
    }

    @Override
    public ShareTargetType getShareTargetTypeByWork(IWork work) {
        return ShareManager.getInstance().getShareTargetTypeByWork(work);
    }

    @Override
    public ShareThumbType getShareThumbType(String shareTargetId, boolean isVideo) {
        return ShareManager.getInstance().getShareThumbType(shareTargetId, isVideo);
    }

    @Override
    public void shareSingle(FrameworksActivity activity, String shareTargetId, IWork work, String message,
                            IOnShareListener listener) {
        // This variant passes null player parameters into the same ShareManager call the
        // six-argument form uses.
        ShareManager.getInstance().shareSingle(activity, shareTargetId, work, null, message, listener);
    }

    @Override
    public void shareSingle(FrameworksActivity activity, String shareTargetId, IWork work, INewPlayerView.PlayerParams playerParams,
                            String message, IOnShareListener listener) {
        ShareManager.getInstance().shareSingle(activity, shareTargetId, work, playerParams, message, listener);
    }

    @Override
    public void shareAlbum(FrameworksActivity activity, List<IWork> selectList, List<IWork> displayList) {
        ShareManager.getInstance().shareAlbum(activity, selectList, displayList);
    }

    @Override
    public void shareLink(FrameworksActivity activity, String serviceId, ShareParamsLink paramsLink,
                          IOnShareListener listener) {
        ShareManager.getInstance().shareLink(activity, serviceId, paramsLink, listener);
    }

    @Override
    public void selectShareTarget(FrameworksActivity activity, ShareTargetType type, String provider,
                                  IOnShareTargetSelectListener listener) {
        // Target choice is delegated to ShareManager's share popup, which receives the selection
        // listener.
        ShareManager.getInstance().showSharePopupWindow(activity, type, provider, listener);
    }

    @Override
    public void updateServiceAgreement() {
        ShareManager.getInstance().updateServiceAgreement();
    }

    @Override
    public void updateTags() {
        ShareManager.getInstance().updateTags();
    }

    @Override
    public String getShareServerAnalyticsCacheDir() {
        return ShareManager.getInstance().getShareServerAnalyticsCacheDir();
    }

    @Override
    public void uploadShareUsageStaticsRecords() {
        // Uploads go straight to the analytics utility rather than through ShareManager.
        ShareUsageServerAnalyticsUtils.uploadRecords();
    }

    @Override
    public void shareMiniProgram(FrameworksActivity activity, ShareParamsMiniProgram shareParamsMiniProgram, IOnShareListener listener) {
        ShareManager.getInstance().shareMiniProgram(activity, shareParamsMiniProgram, listener);
    }
}
