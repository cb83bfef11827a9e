/*
 * Lists everything the community module needs from the host app: login state and actions, camera
 * state, the logged-in user's profile, analytics identifiers, messaging, live-mode checks,
 * capture, a player view, and sharing. It also declares the listener, callback, parameter and enum
 * types those methods use. Community.init receives an implementation, registers a login-status
 * listener on it, and calls messageLogin or messageLogout depending on isLoginUserNull.
 */
package com.melsatra.insta360.community;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.melsatra.insta360.frameworks.IDependency;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.sdk.render.util.CoverParametersConverter;

public interface ICommunityDependency extends IDependency {

    Fragment getMessageFragment();

    /*
     *  Login
     */

    void registerLoginUserStatusChangeListener(ILoginUserStatusChangeListener listener);

    void unregisterLoginUserStatusChangeListener(ILoginUserStatusChangeListener listener);

    /**
     * A true result makes Community's login listener call messageLogout; false makes it call
     * messageLogin.
     */
    boolean isLoginUserNull();

    /*
     *  Camera
     */

    void registerCameraStatusChangeListener(ICameraStatusChangeListener listener);

    void unregisterCameraStatusChangeListener(ICameraStatusChangeListener listener);

    boolean isCameraReady();

    /*
     *  Community
     */


    String getLoginUserAvatarUrl();

    void setLoginUserAvatarUrl(String avatarUrl);

    int getLoginUserId();

    String getLoginUserAccount();

    String getBonusPointWebLink();

    String getUID();


    int getWaitingCameraResourceId();

    int getPostShareCameraIconResId();

    /*
     *  Analytics
     */

    String getCameraSerial();

    String getAnalyticsLocal();

    /*
     *  Message
     */

    int getMessageCount();

    String getMessageCountBroadcastAction();

    void performToChat(Context context, String friendFbPage, String friendName);

    /*
     *  Live
     */
    boolean isForceWiFiMode();
    boolean isConnectCameraAp();

    /*
     *  Camera
     */

    void launchCapture(Context context);

    /*
     *  Login
     */

    void startUserLogin(FrameworksActivity context);

    void startUserRegister(FrameworksActivity context);

    void logoutLoginUser();

    /**
     * Called by Community's login listener when isLoginUserNull returns true.
     */
    void messageLogout();

    /**
     * Called by Community's login listener when isLoginUserNull returns false.
     */
    void messageLogin();

    /*
     *  Player
     */

    ICommunityPlayerView getCommunityPlayerView(Context context);

    /*
     * Share
     */

    void selectShareTargetForCommunity(FrameworksActivity context, String title, IOnShareTargetSelectListener onShareTargetSelectListener);

    PostShareAlbumInfo[] getPostShareAlbumInfos(FrameworksActivity context);

    /**
     * Chooses one of the three ShareThumbType values for a file path, with isTemplate as an extra
     * input.
     */
    ShareThumbType getShareThumbType(String path, boolean isTemplate);

    boolean isMainLand();

    void getIMUserInfo(int targetId, IGetIMUserInfoCallBack iGetIMUserInfoCallBack);


    void shareLink(FrameworksActivity context, String from, ShareParamsLink shareParamsLink, IOnShareListener onShareListener);

    void shareMiniProgram(FrameworksActivity context, ShareParamsMiniProgram shareParamsMiniProgram, IOnShareListener onShareListener);

    /**
     * This overload posts a local work together with its text. The overload below shares an
     * existing post by its id and records where the share started.
     */
    void shareToCommunity(FrameworksActivity frameworksActivity, IWork work,String postContent,IOnShareListener onShareListener);

    void shareToCommunity(FrameworksActivity frameworksActivity, String postId, String from, IOnShareListener onShareListener);

    void openWebLink(FrameworksActivity context, String webLink, String from);

    /**
     * Extends the host's IPlayerView with loading by URL or path for panoramic video and images,
     * 2D video with given dimensions, looping, and tap and buffering callbacks.
     */
    interface ICommunityPlayerView extends IPlayerView {

        /**
         * The user agent is passed along with the video source; localParameters carries the cover
         * settings for the content.
         */
        void playVideoSource(String videoSource, String userAgent, CoverParametersConverter.LocalParameters localParameters);

        void playImageSource(String imageSource, CoverParametersConverter.LocalParameters localParameters);

        void setCommunityPlayerViewListener(ICommunityPlayerViewListener listener);

        interface ICommunityPlayerViewListener {

            void onTapUp();

            void onBufferingStatusChanged(boolean isStart);
        }

        void setLooping(boolean isLooping);

        /**
         * Unlike playVideoSource, this takes the frame width and height explicitly and has no
         * cover parameters.
         */
        void playVideo2DSource(String videoSource, int width, int height);
    }

    interface ILoginUserStatusChangeListener {

        void onLoginUserStatusChange();
    }

    interface ICameraStatusChangeListener {

        void onCameraStatusChange();
    }

    interface IOnShareTargetSelectListener {

        void onShareTargetSelected(String from,String category);
    }

    interface IStartShareResultListener {

        void onStartShareResult(int resultCode);
    }

    /**
     * One album choice in the post-share picker: the label text, an icon resource id, and the
     * callback that supplies the work to post. The public fields hold the constructor arguments
     * unchanged.
     */
    class PostShareAlbumInfo {

        public PostShareAlbumInfo(String text, int resourceId, IGetPostShareWorkCallback getPostShareWorkCallback) {
            mText = text;
            mResourceId = resourceId;
            mGetPostShareWorkCallback = getPostShareWorkCallback;
        }

        public String mText;
        public int mResourceId;
        public IGetPostShareWorkCallback mGetPostShareWorkCallback;

        public interface IGetPostShareWorkCallback {

            /**
             * A result code set aside for the cancel case; compare results against this constant
             * rather than against the literal value.
             */
            int COMMUNITY_GET_ALBUM_SHARE_WORK_CANCEL = -16031;

            /**
             * Asynchronous: the work and a result code come back through
             * IGetPostShareWorkResultCallback rather than as a return value.
             */
            void getPostShareWork(IGetPostShareWorkResultCallback callback);

            interface IGetPostShareWorkResultCallback {

                void onGetPostShareWorkResult(int resultCode, IWork work);
            }
        }
    }

    /**
     * Reports each stage of a share (support check, extra-data loading, the share itself and
     * login), each with a result code. from and category identify where the share came from and
     * its target.
     */
    interface IOnShareListener {

        void onCheckSupportShareResult(int resultCode, String from, String category);

        void onLoadExtraDataResult(IWork work, int resultCode, byte[] extraData);

        void onShareResult(int resultCode, String from, String category, String additionalMessage);

        void onLoginResult(int resultCode, String from, String category);
    }

    /**
     * The titles come in two language variants, and the thumbnail can be given by local path or by
     * URL; toString prints all five fields.
     */
    class ShareParamsLink {

        public String mThumbnailPath;
        public String mThumbnailUrl;
        public String mTitle_cn;
        public String mTitle_en;
        public String mUrl;

        @Override
        public String toString() {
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
     * Has no toString override, so printing it gives Object's default text rather than its fields.
     */
    class ShareParamsMiniProgram {

        public String mTitle;
        public String mDes;
        public String mPostId;
        public String mThumbnailPath;
        public String mThumbnailUrl;
    }

    enum ShareThumbType {
        MAGIC_BALL,
        LITTLE_STAR,
        THUMB_2D
    }

    /**
     * Both outcomes pass a JSON string, so a failure comes with a payload too rather than just an
     * error code.
     */
    interface IGetIMUserInfoCallBack{

        void getIMUserFailed(String jsonString);

        void  getIMUserSuccess(String jsonString);
    }

}
