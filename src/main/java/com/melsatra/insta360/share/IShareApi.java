/*
 * Declares the sharing contract: the string ids that name share targets, enums for content kind
 * and thumbnail style, plain field holders for link and mini-program shares, listener interfaces
 * for results, and the methods that check targets and start shares. Ids from ShareTargetId are the
 * strings passed as the id or shareTargetId arguments. DefaultShareApiImpl forwards every method
 * to the share singletons.
 */
package com.melsatra.insta360.share;

import com.melsatra.insta360.frameworks.IApi;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;

import java.util.List;

public interface IShareApi extends IApi {

    interface ShareLaunchCallback {
        void onShareLaunchCallback();
    }

    /**
     * Each value is the lower-case form of its constant name, and the target checks and share
     * methods take these strings as ids.
     */
    interface ShareTargetId {
        /** facebook. */
        String FACEBOOK = "facebook";
        /** twitter. */
        String TWITTER = "twitter";
        /** WeChat. */
        String WECHAT = "wechat";
        /** Moments. */
        String MOMENTS = "moments";
        /** Weibo. */
        String WEIBO = "weibo";
        /** qzone. */
        String QZONE = "qzone";
        /** qq. */
        String QQ = "qq";
        /** Local share. */
        String LOCAL = "local";
        /** Copy link. */
        String COPY_LINK = "copy_link";
        /** Open link. */
        String OPEN_LINK = "open_link";
        /** link. */
        String LINK = "link";
        /** snapchat. */
        String SNAPCHAT = "snapchat";
        /** line. */
        String LINE = "line";
        /** kakaotalk. */
        String KAKAOTALK = "kakaotalk";
        /** kakaostory. */
        String KAKAOSTORY = "kakaostory";
        /** whatsapp. */
        String WHATSAPP = "whatsapp";
        /** messenger. */
        String MESSENGER = "messenger";
        /** Community. */
        String COMMUNITY = "community";
        /** NeoShare. */
        String NEOSHARE = "neoshare";
        /** Instagram. */
        String INSTAGRAM = "instagram";
        /** Youtube. */
        String YOUTUBE = "youtube";
        /** Vimeo. */
        String VIMEO = "vimeo";
        /** Google Street View. */
        String GOOGLE_STREET_VIEW = "google_street_view";
        /** Veer. */
        String VEER = "veer";
    }

    /**
     * Returned by getShareTargetTypeByWork for a work, and passed to selectShareTarget along with
     * a provider string.
     */
    enum ShareTargetType {
        PHOTO,
        VIDEO,
        ALBUM,
        COMMUNITY,
        LINK,
        NORMAL_VIDEO,
        NORMAL_PHOTO,
        VR180_PHOTO,
        VR180_VIDEO,
        WECHAT_MINIPROGRAM,
    }

    /**
     * Returned by getShareThumbType for a target id and a boolean flag.
     */
    enum ShareThumbType {
        MAGIC_BALL,
        LITTLE_STAR,
        THUMB_2D
    }

    /**
     * Mutable holder for shareLink with separate Chinese and English titles, the forwarding URL, a
     * thumbnail path and a thumbnail URL; all fields are public and stay null until set.
     */
    class ShareParamsLink {

        /** Chinese Title */
        public String mTitle_cn;
        /** English Title*/
        public String mTitle_en;
        /** forwarding url
         */
        public String mUrl;
        /** thumbnail path */
        public String mThumbnailPath;
        /** thumbnail url */
        public String mThumbnailUrl;

        @Override
        public String toString() {
            // Prints all five fields, showing unset ones as null.
            return "ShareParamsLink{" +
                    "mTitle_cn='" + mTitle_cn + '\'' +
                    ", mTitle_en='" + mTitle_en + '\'' +
                    ", mUrl='" + mUrl + '\'' +
                    ", mThumbnailPath='" + mThumbnailPath + '\'' +
                    ", mThumbnailUrl='" + mThumbnailUrl + '\'' +
                    '}';
        }
    }

    /**
     * Holder for shareMiniProgram with a thumbnail path and URL, a post id, a title and a
     * description; unlike ShareParamsLink it has no toString.
     */
    class ShareParamsMiniProgram {

        /** thumbnail path */
        public String mThumbnailPath;
        /** thumbnail url */
        public String mThumbnailUrl;
        /** post Id*/
        public String mPostId;
        /** mTitle */
        public String mTitle;
        /** Description */
        public String mDes;
    }

    interface IOnShareTargetSelectListener {
        void onShareTargetSelected(String shareTargetId, String label);
    }

    /**
     * Each callback gets a request code, the request content and a result string; onShareResult
     * adds a permalink.
     */
    interface IOnShareListener {
        void onCheckSupportShareResult(int requestCode, String requestContent, String result);

        void onLoginResult(int requestCode, String requestContent, String result);

        void onShareResult(int requestCode, String requestContent, String result, String permalink);
    }

    /**
     * Added through registerShareTargetsReadyListener and removed with
     * unregisterShareTargetsReadyListener; the default implementation passes both to Share.
     */
    interface IShareTargetsReadyListener {
        void onShareTargetReady();
    }

    void start();

    boolean isShareTargetsReady();

    void registerShareTargetsReadyListener(IShareTargetsReadyListener listener);

    void unregisterShareTargetsReadyListener(IShareTargetsReadyListener listener);

    /**
     * Whether the specified sharing target is installed or not
     *
     * @param id   {IShareApi.ShareTargetId}
     * @return Whether it is installed or not
     */
    boolean isShareTargetInstalled(String id);

    ShareTargetType getShareTargetTypeByWork(IWork work);

    ShareThumbType getShareThumbType(String id, boolean isPano);

    /**
     * Same as the six-argument shareSingle without player parameters; the default implementation
     * passes null for them.
     */
    void shareSingle(FrameworksActivity activity, String id, IWork work, String message,
                     IOnShareListener listener);

    void shareSingle(FrameworksActivity activity, String id, IWork work, INewPlayerView.PlayerParams playerParams,
                     String message, IOnShareListener listener);

    void shareAlbum(FrameworksActivity activity, List<IWork> selectList, List<IWork> displayList);

    void shareLink(FrameworksActivity activity, String id, ShareParamsLink shareParamsLink,
                   IOnShareListener listener);

    /** Share mini program*/
    void shareMiniProgram(FrameworksActivity activity, ShareParamsMiniProgram shareParamsMiniProgram, IOnShareListener listener);

    /**
     * The default implementation opens ShareManager's share popup; the listener's callback carries
     * a target id and a label.
     */
    void selectShareTarget(FrameworksActivity activity, ShareTargetType type, String provider,
                           IOnShareTargetSelectListener l);

    void updateServiceAgreement();

    void updateTags();

    String getShareServerAnalyticsCacheDir();

    void uploadShareUsageStaticsRecords();

}
