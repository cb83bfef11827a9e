/*
 * Builds, on a background AsyncTask, the lists of share targets that each sharing context offers,
 * and hands them out through static getters. prepareShareTargets fills the master list first,
 * because every derived list is a filtered pass over it in the same order. It then posts a
 * ShareTargetsReadyEvent and raises the ready flag. Derived lists keep targets by their capability
 * flags, and filterUninstalledTargets then drops targets that are not installed. The lists and
 * target instances are static and shared, so one target object can sit in several lists, and the
 * getters return the live lists that a later prepare call clears and refills.
 */
package com.melsatra.insta360.share.model.target;

import android.os.AsyncTask;

import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.event.ShareTargetsReadyEvent;
import com.melsatra.insta360.share.util.ShareAppConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ShareTargetUtils {

    /**
     * Each of these lists is cleared and refilled in place by its prepare method and is never
     * replaced, so a list already handed out by a getter sees the new contents.
     */
    private static List<ShareTarget> mTargetsForVideo = new ArrayList<>();
    private static List<ShareTarget> mTargetsForVideoMainland = new ArrayList<>();
    private static List<ShareTarget> mTargetsForPhoto = new ArrayList<>();
    private static List<ShareTarget> mTargetsForPhotoMainland = new ArrayList<>();
    private static List<ShareTarget> mTargetsForAlbum = new ArrayList<>();
    private static List<ShareTarget> mTargetsForRecommended = new ArrayList<>();
    private static List<ShareTarget> mTargetsForLink = new ArrayList<>();
    private static List<ShareTarget> mTargetsForNormalVideo = new ArrayList<>();
    private static List<ShareTarget> mTargetsForNormalPhoto = new ArrayList<>();
    private static List<ShareTarget> mTargetsForVr180Photo = new ArrayList<>();
    private static List<ShareTarget> mTargetsForVr180Video = new ArrayList<>();
    private static List<ShareTarget> mTargetsForMainland = new ArrayList<>();
    private static List<ShareTarget> mTargetsForAll = new ArrayList<>();

    /**
     * One instance per target, created at class load and reused by every list; getTargetsForWeChat
     * also hands out mWechat itself.
     */
    private static ShareTarget mCopyLink = new ShareTarget_CopyLink();
    private static ShareTarget mFaceBook = new ShareTarget_Facebook();
    private static ShareTarget mInstagram = new ShareTarget_Instagram();
    private static ShareTarget mKakoStory = new ShareTarget_KakaoStory();
    private static ShareTarget mKakoTalk = new ShareTarget_KakoTalk();
    private static ShareTarget mLine = new ShareTarget_Line();
    private static ShareTarget mLink = new ShareTarget_Link();
    private static ShareTarget mLocal = new ShareTarget_Local();
    private static ShareTarget mMessenger = new ShareTarget_Messenger();
    private static ShareTarget mMoments = new ShareTarget_Moments();
    private static ShareTarget mNeoShare = new ShareTarget_NeoShare();
    private static ShareTarget mOpenLink = new ShareTarget_OpenLink();
    private static ShareTarget mQQ = new ShareTarget_QQ();
    private static ShareTarget mQZone = new ShareTarget_QZone();
    private static ShareTarget mTwitter = new ShareTarget_Twitter();
    private static ShareTarget mWechat = new ShareTarget_Wechat();
    private static ShareTarget mWeibo = new ShareTarget_Weibo();
    private static ShareTarget mWhatsapp = new ShareTarget_Whatsapp();
    private static ShareTarget mYoutube = new ShareTarget_Youtube();
    private static ShareTarget mSnapchat = new ShareTarget_SnapChat();
    private static ShareTarget mInstaCommunity = new ShareTarget_Community();
    private static ShareTarget mVeeR = new ShareTarget_VeeR();
    private static ShareTarget mGoogleStreeView = new ShareTarget_GoogleStreetView();
    private static ShareTarget mVimeo = new ShareTarget_Vimeo();

    /**
     * Set to true only after all lists are built and the ready event is posted; nothing here
     * resets it to false.
     */
    private static boolean mIsShareTargetsReady;

    public static void prepareShareTargets() {
        new AsyncTask<Object, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(Object... params) {
                // Must run before the other prepare calls, because each of them iterates
                // mTargetsForAll. Run against an empty master list, they would all come out empty
                // except the lists that add mLocal directly.
                prepareTargetsForAll();
                prepareTargetsForPhoto();
                prepareTargetsForPhotoMainland();
                prepareTargetsForVideo();
                prepareTargetsForVideoMainland();
                prepareTargetsForAlbum();
                prepareTargetsForRecommended();
                prepareTargetsForLink();
                prepareTargetsForNormalPhoto();
                prepareTargetsForNormalVideo();
                prepareTargetsForVr180Photo();
                prepareTargetsForVr180Video();
                prepareTargetsForMainland();

                // Posted from the background thread once every list has been rebuilt.
                EventBus.getDefault().post(new ShareTargetsReadyEvent(ShareAppConstants.Constants.EVENT_ID_SHARE_TARGETS_READY));
                mIsShareTargetsReady = true;
                return true;
            }
        }.execute();
    }

    /**
     * Until the first background run finishes, the getters return the initial empty lists.
     */
    public static boolean isShareTargetsReady() {
        return mIsShareTargetsReady;
    }

    /**
     * Master list in display order, which every derived list keeps. It is not filtered for
     * installation, so it holds every target, with Facebook and VeeR present only when their
     * checks below pass.
     */
    private static void prepareTargetsForAll() {
        mTargetsForAll.clear();

        mTargetsForAll.add(mInstaCommunity);
        // Only when this permission check passes can Facebook join this list and so reach any
        // derived list.
        if (Share.getInstance().getShareDependency().isApplyFbPermission()) {
            mTargetsForAll.add(mFaceBook);
        }
        mTargetsForAll.add(mWhatsapp);
        mTargetsForAll.add(mLine);
        mTargetsForAll.add(mMessenger);
        mTargetsForAll.add(mInstagram);
        mTargetsForAll.add(mSnapchat);
        mTargetsForAll.add(mYoutube);
        mTargetsForAll.add(mKakoTalk);
        mTargetsForAll.add(mKakoStory);
        mTargetsForAll.add(mTwitter);
        mTargetsForAll.add(mVimeo);
        mTargetsForAll.add(mGoogleStreeView);
        mTargetsForAll.add(mWechat);
        mTargetsForAll.add(mMoments);
        mTargetsForAll.add(mQQ);
        mTargetsForAll.add(mQZone);
        mTargetsForAll.add(mWeibo);
        // VeeR is listed only when the dependency reports VeeR support.
        if (Share.getInstance().getShareDependency().isSupportVeeRShare()) {
            mTargetsForAll.add(mVeeR);
        }
        mTargetsForAll.add(mNeoShare);
        mTargetsForAll.add(mLink);
        mTargetsForAll.add(mOpenLink);
        mTargetsForAll.add(mCopyLink);
        mTargetsForAll.add(mLocal);
    }

    /**
     * Returns the live master list, which includes targets that are not installed.
     */
    public static List<ShareTarget> getTargetsForAll() {
        return mTargetsForAll;
    }

    /**
     * Holds at most the local target, which the filter drops if its isInstalled returns false.
     */
    private static void prepareTargetsForMainland() {
        mTargetsForMainland.clear();
        mTargetsForMainland.add(mLocal);
        filterUninstalledTargets(mTargetsForMainland, true);
    }

    /**
     * Keeps targets reporting panoramic or non-panoramic video support, then removes uninstalled
     * ones.
     */
    private static void prepareTargetsForVideo() {
        mTargetsForVideo.clear();

        for (int i = 0; i < mTargetsForAll.size(); i++) {
            ShareTarget target = mTargetsForAll.get(i);

            if (target.isSupportVideoPanorama() || target.isSupportVideoUnPanorama()) {
                // Google Street View additionally needs the dependency's Street View video flag.
                if (target instanceof ShareTarget_GoogleStreetView) {
                    if (Share.getInstance().getShareDependency().isSupportGoogleStreetViewVideoShare()) {
                        mTargetsForVideo.add(target);
                    }
                } else {
                    mTargetsForVideo.add(target);
                }
            }
        }
        // Passing false means only uninstalled targets are removed and the QZone link check is
        // skipped.
        filterUninstalledTargets(mTargetsForVideo, false);
    }

    /**
     * Video list for mainland users: only the local target, with no installation filter.
     */
    private static void prepareTargetsForVideoMainland() {
        mTargetsForVideoMainland.clear();
        mTargetsForVideoMainland.add(mLocal);
    }

    /**
     * Checks isMainland on every call, so a change in region takes effect without rebuilding the
     * lists.
     */
    public static List<ShareTarget> getTargetsForVideo() {
        if (Share.getInstance().getShareDependency().isMainland()) {
            return mTargetsForVideoMainland;
        } else {
            return mTargetsForVideo;
        }
    }

    private static void prepareTargetsForPhoto() {
        mTargetsForPhoto.clear();

        for (int i = 0; i < mTargetsForAll.size(); i++) {
            ShareTarget target = mTargetsForAll.get(i);

            // A target qualifies if any of these three flags is true: panoramic photo,
            // non-panoramic photo or non-panoramic video.
            if (target.isSupportPhotoPanorama() || target.isSupportPhotoUnPanorama() || target.isSupportVideoUnPanorama()) {
                mTargetsForPhoto.add(target);
            }
        }
        filterUninstalledTargets(mTargetsForPhoto, false);
    }

    private static void prepareTargetsForPhotoMainland() {
        mTargetsForPhotoMainland.clear();
        mTargetsForPhotoMainland.add(mLocal);
    }

    public static List<ShareTarget> getTargetsForPhoto() {
        if (Share.getInstance().getShareDependency().isMainland()) {
            return mTargetsForPhotoMainland;
        } else {
            return mTargetsForPhoto;
        }
    }

    /**
     * Keeps link-capable targets except ShareTarget_Link, ShareTarget_CopyLink and
     * ShareTarget_OpenLink. Community stays, because it reports link support and always counts as
     * installed.
     */
    private static void prepareTargetsForAlbum() {
        mTargetsForAlbum.clear();

        for (int i = 0; i < mTargetsForAll.size(); i++) {
            ShareTarget target = mTargetsForAll.get(i);

            if (target.isSupportLink() && !(target instanceof ShareTarget_Link) && !(target instanceof ShareTarget_CopyLink) && !(target instanceof ShareTarget_OpenLink)) {
                mTargetsForAlbum.add(target);
            }
        }
        filterUninstalledTargets(mTargetsForAlbum, true);
    }

    public static List<ShareTarget> getTargetsForAlbum() {
        return mTargetsForAlbum;
    }

    private static void prepareTargetsForRecommended() {
        mTargetsForRecommended.clear();

        for (int i = 0; i < mTargetsForAll.size(); i++) {
            ShareTarget target = mTargetsForAll.get(i);

            // Unlike the album list, this one excludes Community but keeps CopyLink and OpenLink
            // when they report link support, which CopyLink always does.
            if (target.isSupportLink() && !(target instanceof ShareTarget_Link) && !(target instanceof ShareTarget_Community)) {
                mTargetsForRecommended.add(target);
            }
        }
        filterUninstalledTargets(mTargetsForRecommended, true);
    }

    public static List<ShareTarget> getTargetsForRecommended() {
        return mTargetsForRecommended;
    }

    /**
     * Builds a new single-entry list on every call, holding the shared WeChat instance, with no
     * installation check.
     */
    public static List<ShareTarget> getTargetsForWeChat() {
        List<ShareTarget> targetsForWeChat = new ArrayList<>();
        targetsForWeChat.add(mWechat);
        return targetsForWeChat;
    }

    /**
     * Narrowest link list: link-capable targets minus Community, Link, CopyLink and OpenLink, then
     * filtered with the QZone check on.
     */
    private static void prepareTargetsForLink() {
        mTargetsForLink.clear();

        for (int i = 0; i < mTargetsForAll.size(); i++) {
            ShareTarget target = mTargetsForAll.get(i);

            if (target.isSupportLink() && !(target instanceof ShareTarget_Community) &&
                    !(target instanceof ShareTarget_Link) && !(target instanceof ShareTarget_CopyLink) && !(target instanceof ShareTarget_OpenLink)) {
                mTargetsForLink.add(target);
            }
        }
        filterUninstalledTargets(mTargetsForLink, true);
    }

    public static List<ShareTarget> getTargetsForLink() {
        return mTargetsForLink;
    }

    private static void prepareTargetsForNormalPhoto() {
        mTargetsForNormalPhoto.clear();

        for (int i = 0; i < mTargetsForAll.size(); i++) {
            ShareTarget target = mTargetsForAll.get(i);

            // Only non-panoramic photo support counts here.
            if (target.isSupportPhotoUnPanorama()) {
                mTargetsForNormalPhoto.add(target);
            }
        }
        filterUninstalledTargets(mTargetsForNormalPhoto, false);
    }

    public static List<ShareTarget> getTargetsForNormalPhoto() {
        return mTargetsForNormalPhoto;
    }

    private static void prepareTargetsForNormalVideo() {
        mTargetsForNormalVideo.clear();

        for (int i = 0; i < mTargetsForAll.size(); i++) {
            ShareTarget target = mTargetsForAll.get(i);

            // Only non-panoramic video support counts here.
            if (target.isSupportVideoUnPanorama()) {
                mTargetsForNormalVideo.add(target);
            }
        }
        filterUninstalledTargets(mTargetsForNormalVideo, false);
    }

    public static List<ShareTarget> getTargetsForNormalVideo() {
        return mTargetsForNormalVideo;
    }

    private static void prepareTargetsForVr180Video() {
        mTargetsForVr180Video.clear();

        for (int i = 0; i < mTargetsForAll.size(); i++) {
            ShareTarget target = mTargetsForAll.get(i);

            // Same shape as prepareTargetsForVideo, but keyed on VR180 video or non-panoramic
            // video support, and Street View is gated on the same dependency flag.
            if (target.isSupportVr180Video() || target.isSupportVideoUnPanorama()) {
                if (target instanceof ShareTarget_GoogleStreetView) {
                    if (Share.getInstance().getShareDependency().isSupportGoogleStreetViewVideoShare()) {
                        mTargetsForVr180Video.add(target);
                    }
                } else {
                    mTargetsForVr180Video.add(target);
                }
            }
        }
        filterUninstalledTargets(mTargetsForVr180Video, false);
    }

    public static List<ShareTarget> getTargetsForVr180Video() {
        return mTargetsForVr180Video;
    }

    private static void prepareTargetsForVr180Photo() {
        mTargetsForVr180Photo.clear();

        for (int i = 0; i < mTargetsForAll.size(); i++) {
            ShareTarget target = mTargetsForAll.get(i);

            // Keeps targets reporting VR180 mirror photo or non-panoramic photo support.
            if(target.isSupportPhotoVr180Mirror() || target.isSupportPhotoUnPanorama()){
                mTargetsForVr180Photo.add(target);
            }
        }
        filterUninstalledTargets(mTargetsForVr180Photo, false);
    }

    public static List<ShareTarget> getTargetsForVr180Photo() {
        return mTargetsForVr180Photo;
    }
    
    /**
     * Returns the list from prepareTargetsForMainland, holding at most the local target.
     */
    public static List<ShareTarget> getTargetsForMainLand(){
        return mTargetsForMainland;
    }
    
    /**
     * Removes entries in place through the iterator, which avoids the
     * ConcurrentModificationException that list.remove inside the loop would throw, and returns
     * the same list. Callers ignore the return value. With the flag true, an installed QZone
     * target is also removed when isSupportLink returns false. Example: [QZone, Wechat], both
     * installed and QZone not link-capable, becomes [Wechat] with the flag true and stays
     * unchanged with it false.
     */
    private static List<ShareTarget> filterUninstalledTargets(List<ShareTarget> list, boolean isHaveLocalTarget) {
        Iterator<ShareTarget> iterator = list.iterator();
        while (iterator.hasNext()) {
            ShareTarget target = iterator.next();
            if (!target.isInstalled()) {
                iterator.remove();
            } else if (isHaveLocalTarget && target instanceof ShareTarget_QZone) {
                if (!target.isSupportLink()) {
                    iterator.remove();
                }
            }
        }
        return list;
    }
}
