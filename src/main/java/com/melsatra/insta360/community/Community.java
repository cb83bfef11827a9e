/*
 * Holds the community module's process-wide state in one lazily created singleton: the host app's
 * dependency, two feature flags and two listener lists. init stores the dependency, creates both
 * lists and registers a login-status listener that calls messageLogout or messageLogin. Register,
 * unregister and broadcast calls only work after init, because the lists are created there.
 * DefaultCommunityApiImpl calls init from its constructor and forwards its two refresh calls to
 * the broadcast methods here.
 */
package com.melsatra.insta360.community;

import java.util.ArrayList;
import java.util.List;

public class Community {

    private static Community sInstance;

    private ICommunityDependency mCommunityDependency;

    /**
     * Defaults to false, so pre-downloading without Wi-Fi stays off until the setter enables it.
     */
    private boolean mIsAllowPreDownloadCommunityResourcesWithoutWifi = false;
    /**
     * Defaults to true, so panoramic video sound is on until the setter disables it.
     */
    private boolean mIsCommunityPanoVideoVoiceAvailable = true;

    private List<ICommunityFragmentScrollToTopAndRefresh> mCommunityFragmentScrollToTopAndRefreshList;
    private List<ISettingUserViewRefreshData> mSettingUserViewRefreshDataList;

    private Community() {
    }

    /**
     * Creates the instance on first call and returns the same object afterwards.
     */
    public static Community getInstance() {
        if (sInstance == null) {
            sInstance = new Community();
        }
        return sInstance;
    }

    /**
     * Calling init again replaces both lists, which drops every listener registered so far, and
     * registers one more login listener with the new dependency.
     */
    public void init(ICommunityDependency dependency) {
        mCommunityDependency = dependency;
        mCommunityFragmentScrollToTopAndRefreshList = new ArrayList<>();
        mSettingUserViewRefreshDataList = new ArrayList<>();
        // On every login-status change, the listener asks the dependency whether the login user is
        // null: null leads to messageLogout, otherwise to messageLogin.
        mCommunityDependency.registerLoginUserStatusChangeListener(new ICommunityDependency.ILoginUserStatusChangeListener() {
            @Override
            public void onLoginUserStatusChange() {
                if(Community.getInstance().getCommunityDependency().isLoginUserNull()) {
                    mCommunityDependency.messageLogout();
                }else {
                    mCommunityDependency.messageLogin();
                }
            }
        });
    }

    public ICommunityDependency getCommunityDependency() {
        return mCommunityDependency;
    }

    public boolean allowPreDownloadCommunityResourcesWithoutWifi() {
        return mIsAllowPreDownloadCommunityResourcesWithoutWifi;
    }

    public boolean isCommunityPanoVideoVoiceAvailable() {
        return mIsCommunityPanoVideoVoiceAvailable;
    }

    public void setAllowPreDownloadCommunityResourcesWithoutWifi(boolean allowPreDownload) {
        mIsAllowPreDownloadCommunityResourcesWithoutWifi = allowPreDownload;
    }

    public void setCommunityPanoVideoVoiceAvailable(boolean isAvailable) {
        mIsCommunityPanoVideoVoiceAvailable = isAvailable;
    }

    /**
     * ArrayList accepts duplicates, so registering the same listener twice makes it run twice per
     * broadcast.
     */
    public void registerCommunityFragmentScrollToTopAndRefresh(ICommunityFragmentScrollToTopAndRefresh t) {
        mCommunityFragmentScrollToTopAndRefreshList.add(t);
    }

    public void unregisterCommunityFragmentScrollToTopAndRefresh(ICommunityFragmentScrollToTopAndRefresh t) {
        // Removes one occurrence only; a listener added twice needs two calls to unregister.
        // Removing a listener that is not in the list does nothing.
        mCommunityFragmentScrollToTopAndRefreshList.remove(t);
    }

    public void communityFragmentScrollToTopAndRefresh() {
        // A listener must not register or unregister inside this loop, or the ArrayList iterator
        // throws ConcurrentModificationException.
        for (ICommunityFragmentScrollToTopAndRefresh t : mCommunityFragmentScrollToTopAndRefreshList) {
            t.scrollToTopAndRefresh();
        }
    }

    public void registerSettingUserViewRefreshData(ISettingUserViewRefreshData t) {
        mSettingUserViewRefreshDataList.add(t);
    }

    public void unregisterSettingUserViewRefreshData(ISettingUserViewRefreshData t) {
        mSettingUserViewRefreshDataList.remove(t);
    }

    public void settingUserViewRefreshData() {
        // The same iteration rule applies here: changing the list from inside refreshData breaks
        // the loop.
        for (ISettingUserViewRefreshData t : mSettingUserViewRefreshDataList) {
            t.refreshData();
        }
    }

    public interface ICommunityFragmentScrollToTopAndRefresh {
        void scrollToTopAndRefresh();
    }

    public interface ISettingUserViewRefreshData {
        void refreshData();
    }
}
