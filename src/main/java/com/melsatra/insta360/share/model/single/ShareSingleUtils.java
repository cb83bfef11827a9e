/*
 * Static decision helpers for sharing or exporting a single work. Given a share target, the chosen
 * output type and the work, they decide which output types and extra settings the share screen
 * offers. They also decide whether the result goes to the app's own server, a third-party platform
 * or local storage, which progress phases apply, and which labels, file names and upload keys to
 * use. Most decisions go through getShareWay, together with isOutputAsPano and isOutputAsPhoto.
 * Many methods test the Local and Community targets first and return before reaching that route.
 * The class keeps no mutable state; stored inputs come from shared preferences, the local share
 * database and the Share singleton's dependency object.
 */
package com.melsatra.insta360.share.model.single;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.model.dbstruct.DBShareHelper;
import com.melsatra.insta360.share.model.dbstruct.ShareDBUtils;
import com.melsatra.insta360.share.model.network.result.struct.ApiCover;
import com.melsatra.insta360.share.model.network.result.struct.ApiThumb;
import com.melsatra.insta360.share.model.network.upload.UploadItem;
import com.melsatra.insta360.share.model.single.item.ShareItemSingle;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleCover;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleOriginal;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleThumbnail2d;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleThumbnailCircle;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleThumbnailSquare;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleVideoFrame;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.melsatra.insta360.share.model.target.ShareTarget_Community;
import com.melsatra.insta360.share.model.target.ShareTarget_Facebook;
import com.melsatra.insta360.share.model.target.ShareTarget_GoogleStreetView;
import com.melsatra.insta360.share.model.target.ShareTarget_Instagram;
import com.melsatra.insta360.share.model.target.ShareTarget_Line;
import com.melsatra.insta360.share.model.target.ShareTarget_Link;
import com.melsatra.insta360.share.model.target.ShareTarget_Local;
import com.melsatra.insta360.share.model.target.ShareTarget_NeoShare;
import com.melsatra.insta360.share.model.target.ShareTarget_Weibo;
import com.melsatra.insta360.share.util.ShareUtils;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.math.Matrix4;

public class ShareSingleUtils extends ShareUtils {

    private static final Logger sLogger = Logger.getLogger(ShareSingleUtils.class);

    /**
     * Local export gets a fixed title; any other target gets the share prefix, a space and the
     * target's own name.
     */
    public static String getTitleText(ShareTarget shareTarget) {
        if (shareTarget instanceof ShareTarget_Local) {
            return FrameworksStringUtils.getInstance().getString(R.string.export_to_local);
        } else {
            return FrameworksStringUtils.getInstance().getString(R.string.share_to) + " " + shareTarget.getName();
        }
    }

    public static String getExportText(ShareTarget shareTarget) {
        if (shareTarget instanceof ShareTarget_Local) {
            return FrameworksStringUtils.getInstance().getString(R.string.export_title);
        } else {
            return FrameworksStringUtils.getInstance().getString(R.string.export_share);
        }
    }

    // 获取 shareTarget 支持的 shareType
    public static List<ShareType> getShareTypeList(ShareTarget shareTarget, IWork work) {

        List<ShareType> shareTypeList = new ArrayList<>();

        if (work.isUnPanorama()) {

            shareTypeList.add(ShareType.NORMAL);

        } else if (work.isPhoto()) {

            if (work.isVR180()) {

                if (shareTarget.isSupportPhotoVr180Mirror()) {
                    shareTypeList.add(ShareType.VR180_MIRROR);
                }

                if (shareTarget.isSupportPhotoUnPanorama()) {
                    shareTypeList.add(ShareType.VR180_SNAPSHOT);
                }

            } else {

                // 普通photo
                if (shareTarget.isSupportVideoUnPanorama()) {// 模版动画按视频能力判断
                    shareTypeList.add(ShareType.TEMPLATE_ANIMATION);
                }

                if (shareTarget.isSupportPhotoPanorama()) {
                    shareTypeList.add(ShareType.PANORAMA360);
                }

                if (shareTarget.isSupportPhotoUnPanorama()) {
                    shareTypeList.add(ShareType.LITTLE_STAR);
                }

            }

        } else {

            if (work.isVR180()) {

                if (shareTarget.isSupportVr180Video()) {
                    shareTypeList.add(ShareType.VR180_VIDEO);
                }

                if (shareTarget.isSupportVideoUnPanorama()) {
                    shareTypeList.add(ShareType.VR180_90_PLANAR);
                }

            } else if (Share.getInstance().getShareDependency().isUseNewPlayerShare()) {

                if (work.isBulletTime()) {

                    if (shareTarget.isSupportVideoUnPanorama()) {
                        shareTypeList.add(ShareType.BULLET_TIME);
                    }

                } else {

                    // 普通 video
                    if (shareTarget.isSupportVideoUnPanorama()) {
                        shareTypeList.add(ShareType.FIX_FRAME);
                    }

                    if (shareTarget.isSupportVideoPanorama()) {
                        shareTypeList.add(ShareType.PANORAMA360_CAPTURE);
                    }

                }


            } else {

                // 普通 video
                if (shareTarget.isSupportVideoPanorama()) {
                    shareTypeList.add(ShareType.PANORAMA360);
                }

                if (shareTarget.isSupportVideoUnPanorama()) {
                    shareTypeList.add(ShareType.LITTLE_STAR);
                }

            }

        }

        return shareTypeList;
    }

    /**
     * Maps each type to its display label in the same order, so index i of the result labels index
     * i of shareTypeList.
     */
    public static List<String> getShareTypeData(IWork work, List<ShareType> shareTypeList) {
        List<String> shareTypeDataList = new ArrayList<>();
        for (int i = 0; i < shareTypeList.size(); i++) {
            int resId = getShareTypeResId(work, shareTypeList.get(i));
            shareTypeDataList.add(FrameworksStringUtils.getInstance().getString(resId));
        }
        return shareTypeDataList;
    }

    /**
     * PANORAMA360, LITTLE_STAR and NORMAL get different labels for photos and videos; a type with
     * no case here falls back to the panorama label.
     */
    private static int getShareTypeResId(IWork work, ShareType shareType) {
        switch (shareType) {
            case PANORAMA360:
                return work.isPhoto() ? R.string.panorama : R.string.panorama_video;
            case TEMPLATE_ANIMATION:
                return R.string.template_animation;
            case LITTLE_STAR:
                return work.isPhoto() ? R.string.little_star_cut : R.string.wide_angle_video;
            case NORMAL:
                return work.isPhoto() ? R.string.normal_photo : R.string.normal_video;
            case PANORAMA360_CAPTURE:
                return R.string.panorama_video;
            case BULLET_TIME:
                return R.string.bullet_time;
            case FIX_FRAME:
                return R.string.fix_frame;

            case VR180_MIRROR:
                return R.string.vr180_mirror;

            case VR180_VIDEO:
                return R.string.vr180_video;
            case VR180_SNAPSHOT:
                return R.string.vr180_snapshot;
            case VR180_90_PLANAR:
                return R.string.vr180_90_planar;
        }
        return R.string.panorama;
    }

    /**
     * Only the listed targets have a preselected type; for every other target the null result
     * means the user must pick one.
     */
    public static ShareType getShareTypeDefault(ShareTarget shareTarget, IWork work) {
        // 以下 target 默认为全景，其他没有默认值
        if (shareTarget instanceof ShareTarget_Community ||
                shareTarget instanceof ShareTarget_Facebook ||
                shareTarget instanceof ShareTarget_Weibo ||
                shareTarget instanceof ShareTarget_Local ||
                shareTarget instanceof ShareTarget_Line ||
                shareTarget instanceof ShareTarget_Link||
                shareTarget instanceof ShareTarget_NeoShare) {
            return ShareType.PANORAMA360;
        }

        return null;
    }

    /**
     * Returns false only for Weibo with a panoramic output and empty text; every other combination
     * allows an empty description.
     */
    public static boolean isEnableEmpty(ShareTarget shareTarget, ShareType shareType, String shareText) {
        // 微博要求文字不能为空
        if (shareTarget instanceof ShareTarget_Weibo && isOutputAsPano(shareType)) {
            if (shareText.isEmpty()) {
                return false;
            }
        }

        return true;
    }

    // 获取当前 target 支持的额外 param，比如分享文字、隐私设置、模版动画、分辨率
    public static List<ShareExtraParam> getExtraParamList(ShareTarget shareTarget, ShareType shareType, IWork work, boolean extraEditTextDefault) {
        List<ShareExtraParam> shareExtraParamList = new ArrayList<>();

        // 分享文字
        if (hasExtraEditText(shareTarget, shareType, work, extraEditTextDefault)) {
            shareExtraParamList.add(ShareExtraParam.DESCRIPTION);
        }

        switch (shareType) {
            case TEMPLATE_ANIMATION:
                shareExtraParamList.add(ShareExtraParam.TEMPLATE_ANIMATION);
                break;
            default:
                break;
        }

        // 隐私设置：上传和第三方平台
        if (hasPrivacyExtraParams(shareTarget, shareType, work)) {
            shareExtraParamList.add(ShareExtraParam.SHARE_TO);
        }

        // 360分辨率选择
        if (needResolutionChoose(shareTarget, shareType, work)) {
            shareExtraParamList.add(ShareExtraParam.RESOLUTION);
        }

        return shareExtraParamList;
    }

    /**
     * Example: a 360 video shared as PANORAMA360 to a target that accepts the file returns true,
     * unless that target is Local or Street View. A photo work passes only with
     * TEMPLATE_ANIMATION, but that type is not a panoramic output, so photos never reach the
     * share-way check.
     */
    public static boolean needResolutionChoose(ShareTarget shareTarget, ShareType shareType, IWork work) {
        // 输出为pano，输入为pano，且输出不是照片
        if (!isOutputAsPano(shareType) ||
                !isInputAsPano(work) ||
                isOutputAsPhoto(shareType, work)) {
            return false;
        }

        if (isOutputAsPhoto(shareType, work)) {
            return false;
        }

        // 资源分享且非本地、非街景时需要选择分辨率
        ShareWay shareWay = getShareWay(shareTarget, shareType, work);
        return shareWay == ShareWay.RESOURCE &&
                !(shareTarget instanceof ShareTarget_Local) &&
                !(shareTarget instanceof ShareTarget_GoogleStreetView);
    }

    // 获取当前参数的 String 代表
    public static List<String> getExtraParamData(List<ShareExtraParam> shareExtraParamList) {
        List<String> extraParamDataList = new ArrayList<>();
        for (int i = 0; i < shareExtraParamList.size(); i++) {
            if (shareExtraParamList.get(i) == ShareExtraParam.TEMPLATE_ANIMATION) {
                extraParamDataList.add(FrameworksStringUtils.getInstance().getString(R.string.template_animation));
            } else if (shareExtraParamList.get(i) == ShareExtraParam.DESCRIPTION) {
                extraParamDataList.add(FrameworksStringUtils.getInstance().getString(R.string.describe));
            } else if (shareExtraParamList.get(i) == ShareExtraParam.SHARE_TO) {
                extraParamDataList.add(FrameworksStringUtils.getInstance().getString(R.string.shareto));
            } else if (shareExtraParamList.get(i) == ShareExtraParam.RESOLUTION) {
                extraParamDataList.add(FrameworksStringUtils.getInstance().getString(R.string.share_resolution_choose_title));
            }
        }
        return extraParamDataList;
    }

    /**
     * The checkbox is hidden where the upload decision is fixed: VR180 video and Local never
     * upload, and Community always does. Every other target shows it.
     */
    public static boolean hasUploadToInstaServerCheckBox(ShareTarget shareTarget, ShareType shareType, IWork work) {
        if (shareType == ShareType.VR180_VIDEO) {
            return false;
        }

        if (shareTarget instanceof ShareTarget_Local) {
            return false;
        }

        // community 总是上传至 insta server
        if (shareTarget instanceof ShareTarget_Community) {
            return false;
        }

        return true;
    }

    /**
     * The checkbox starts unchecked when a share record already exists for the given path or when
     * the work is not one of the app's own. Otherwise it restores the last stored choice, which
     * defaults to checked the first time.
     */
    public static boolean getCheckBoxDefaultState(ShareTarget shareTarget, ShareType shareType, IWork work, String path) {
        // 本地上传状态，用于设置为默认显示为 false
        boolean isLocalExist = isLocalExist(path);
        if (!isLocalExist && Share.getInstance().getShareDependency().isInstaWork(work)) {
            return SharedPreferenceUtils.getBoolean("is_upload_to_server_checkbox_checked", true);
        }

        return false;
    }

    /**
     * Resolves the final upload decision. Fixed cases come first, then the share way decides.
     * RESOURCE follows the user's checkbox, and LINK always uploads because the link has to point
     * at the app's server.
     */
    public static boolean isUploadToServer(ShareTarget shareTarget, ShareType shareType, IWork work, boolean isExtraUploadToInstaServer) {
        // 1. VR180 视频
        if (shareType == ShareType.VR180_VIDEO) {
            return false;
        }

        // 2. 本地
        if (shareTarget instanceof ShareTarget_Local) {
            return false;
        }

        // 3. community 总是上传至 insta server
        if (shareTarget instanceof ShareTarget_Community) {
            return true;
        }

        ShareWay shareWay = getShareWay(shareTarget, shareType, work);
        switch (shareWay) {
            case RESOURCE:
                return isExtraUploadToInstaServer;
            case LINK:
                return true;
        }

        return false;
    }

    /**
     * Community and resource shares are always public; only link shares honour the user's
     * public/private choice.
     */
    public static boolean isPublic(ShareTarget shareTarget, ShareType shareType, IWork work, boolean isExtraIsPublic) {
        // insta server
        if (shareTarget instanceof ShareTarget_Community) {
            return true;
        }

        ShareWay shareWay = getShareWay(shareTarget, shareType, work);
        switch (shareWay) {
            case RESOURCE:
                return true;
            case LINK:
                return isExtraIsPublic;
        }

        return false;
    }

    // 查询本地数据库中是否已有该 shareId 的分享记录
    public static boolean isLocalExist(String shareId) {
        return DBShareHelper.dbQueryShareInfo(ShareDBUtils.getRealmInstance(), shareId) != null;
    }

    // 第三方平台需要将postId发送到Insta服务器上, 外链的模式不需要
    public static boolean isSendThirdPlatformPostIdToInsta(ShareTarget shareTarget, ShareType shareType, IWork work) {
        // 1.  本地
        // 本地就是本地，不需要关注第三方平台
        if (shareTarget instanceof ShareTarget_Local) {
            return false;
        }

        // 2. community
        if (shareTarget instanceof ShareTarget_Community) {
            return false;
        }

        ShareWay shareWay = getShareWay(shareTarget, shareType, work);
        switch (shareWay) {
            case RESOURCE:
                return hasThirdPlatformPostId(shareTarget, shareType, work);
            case LINK:
                return false;
        }

        return false;
    }

    /**
     * True for Facebook with any panoramic output, and for Weibo only when the panoramic output
     * comes from a photo. Same rules as the first two checks in isUploadToThirdServer.
     */
    public static boolean hasThirdPlatformPostId(ShareTarget shareTarget, ShareType shareType, IWork work) {
        // 根据input、output、target来确定是否要获取第三方平台的PostId
        if (shareTarget instanceof ShareTarget_Facebook && isOutputAsPano(shareType)) {
            return true;
        }

        if (isOutputAsPano(shareType) && work.isPhoto() && shareTarget instanceof ShareTarget_Weibo) {
            return true;
        }

        return false;
    }


    /**
     * Same Facebook and Weibo rules as hasThirdPlatformPostId, plus any panoramic output to Street
     * View. Street View uploads therefore return true here without producing a post id to report
     * back.
     */
    public static boolean isUploadToThirdServer(ShareTarget shareTarget, ShareType shareType, IWork work) {

        if (shareTarget instanceof ShareTarget_Facebook && isOutputAsPano(shareType)) {
            return true;
        }

        // 全景照片上传至微博
        if (isOutputAsPano(shareType) && work.isPhoto() && shareTarget instanceof ShareTarget_Weibo) {
            return true;
        }

        // pano 上传至 google street view
        if (isOutputAsPano(shareType) && shareTarget instanceof ShareTarget_GoogleStreetView) {
            return true;
        }

        return false;
    }

    /**
     * Controls the SHARE_TO privacy entry. Facebook also requires the app config to grant the
     * Facebook share permission; the Weibo case has no such requirement.
     */
    private static boolean hasPrivacyExtraParams(ShareTarget shareTarget, ShareType shareType, IWork work) {
        // 说明：仅涉及上传到第三方
        if (shareTarget instanceof ShareTarget_Facebook && isOutputAsPano(shareType) && FrameworksApplication.getInstance().getFrameworksConfig().hasFbSharePermission()) {
            return true;
        } else if (isOutputAsPano(shareType) && work.isPhoto() && shareTarget instanceof ShareTarget_Weibo) {
            return true;
        }

        return false;
    }

    // Edittext有两种情况：
    // 第一种：用于 insta server content的额外参数
    // 第二种：用于社交平台的 text
    public static boolean hasExtraEditText(ShareTarget shareTarget, ShareType shareType, IWork work, boolean extraEditTextDefault) {
        // 1. VR180_VIDEO不显示EditText
        if (shareType == ShareType.VR180_VIDEO) {
            return false;
        }

        // 2. Local上传不显示EditText
        if (shareTarget instanceof ShareTarget_Local) {
            return false;
        }

        // 3. community总是上传至insta server，默认显示EditText
        if (shareTarget instanceof ShareTarget_Community) {
            return true;
        }


        ShareWay shareWay = getShareWay(shareTarget, shareType, work);
        switch (shareWay) {
            case RESOURCE:

                // 1. 仅与 360 的 output 相关
                if (!isOutputAsPano(shareType)) {
                    return extraEditTextDefault;
                }

                if (!hasThirdPlatformPostId(shareTarget, shareType, work)) {
                    return extraEditTextDefault;
                }

                // 2. 当前 target 支持
                if (isEnableShareSourceWithExtraText(shareTarget, shareType, work)) {
                    return true;
                }

                return extraEditTextDefault;

            case LINK:
                return true;
        }

        return false;
    }

    /**
     * Optional only when the target is not an export (Local) target, the work goes out as a
     * resource, and the upload flag in the share params is currently set.
     */
    public static boolean isUploadToInstaServerOptional(ShareTarget shareTarget, ShareType shareType, ShareParams shareParams) {
        // 导出行为的 target 均不能选择是否上传至 instaServer
        if (isExportBehavior(shareTarget)) {
            return false;
        }

        if (getShareWay(shareTarget, shareType, shareParams.mWork) == ShareWay.RESOURCE && shareParams.mUploadToInstaServer) {
            return true;
        }

        return false;
    }

    private static boolean isEnableShareSourceWithExtraText(ShareTarget shareTarget, ShareType shareType, IWork work) {
        if (shareTarget instanceof ShareTarget_Weibo && isOutputAsPano(shareType) && work.isPhoto()) {
            return true;
        }

        return false;
    }

    /**
     * Gives Weibo's preset description for panoramic output. A VR180 video on Weibo, and every
     * other target, gets -1, which callers must treat as "no preset text".
     */
    public static int getExtraParamShareTextResourceId(ShareTarget shareTarget, ShareType shareType, IWork work) {

        if (shareTarget instanceof ShareTarget_Weibo && isOutputAsPano(shareType)) {

            if (!work.isVR180()) {
                if (work.isPhoto()) {
                    return R.string.weibo_share_desc_pano_photo;
                }
                return R.string.weibo_share_desc_pano_video;
            }

            if (work.isPhoto()) {
                return R.string.weibo_share_desc_vr180_photo;
            }

        }

        return -1;
    }

    /**
     * Same hint resource regardless of target or type.
     */
    public static int getExtraParamShareHint() {
        return R.string.share_desc;
    }

    /**
     * The Local target gets the page-posting label; every other target gets the community-posting
     * label.
     */
    public static String getUploadToInstaServerText(ShareTarget shareTarget) {
        if (shareTarget instanceof ShareTarget_Local) {
            return FrameworksStringUtils.getInstance().getString(R.string.post_to_page);
        }
        return FrameworksStringUtils.getInstance().getString(R.string.post_to_insta_community);
    }

    /**
     * The upload flag wins over everything, even for Local. Otherwise the share needs the network
     * only when the Facebook share permission is granted, the original file is within the target's
     * limits and the target auto-shares source files of that kind.
     */
    public static boolean isShareNeedNetwork(ShareTarget shareTarget, ShareParams shareParams, ShareType shareType) {
        // 上传至 insta server 需要网络
        if (shareParams.mUploadToInstaServer) {
            return true;
        }

        // 本地导出不需要联网
        if (shareTarget instanceof ShareTarget_Local) {
            return false;
        }

        // 未超出大小和时长限制时，由 target 判断是否自动分享源文件
        ShareItemSingle shareItemSingleOriginal = getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles);

        if (FrameworksApplication.getInstance().getFrameworksConfig().hasFbSharePermission() &&
                !isShareOverLimit(
                        shareTarget,
                        (int) FrameworksSystemUtils.convertStorageUnit(shareItemSingleOriginal.mEstimatedSize, FrameworksSystemUtils.StorageUnit.MB),
                        shareItemSingleOriginal.mDuration)) {

            if (shareTarget.isSupportAutoShareSource(FrameworksSystemUtils.isJpegOrInspOrPng(shareItemSingleOriginal.mTargetPath), ShareSingleUtils.isOutputAsPano(shareType))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only Facebook has limits here; size is in megabytes and duration in milliseconds (20 × 60 ×
     * 1000 = 1,200,000). Other targets never exceed them.
     */
    public static boolean isShareOverLimit(ShareTarget shareTarget, int size, long duration) {
        // 大于 1024MB 或者 20mins
        if (shareTarget instanceof ShareTarget_Facebook && (size > ShareTarget_Facebook.FACEBOOK_MAX_UPLOAD_SIZE || duration > (20L * 60L * 1000L))) {
            return true;
        }

        return false;
    }

    /**
     * These four types produce a 360 or VR180 result that a viewer can pan around. Little star,
     * template animation and the planar types do not.
     */
    public static boolean isOutputAsPano(ShareType shareType) {
        return shareType == ShareType.PANORAMA360 || shareType == ShareType.PANORAMA360_CAPTURE || shareType == ShareType.VR180_MIRROR || shareType == ShareType.VR180_VIDEO;
    }

    /**
     * A photo work stays a photo except for template animation, which turns it into a video; video
     * works are never photo output.
     */
    public static boolean isOutputAsPhoto(ShareType shareType, IWork work) {
        return shareType != ShareType.TEMPLATE_ANIMATION && work.isPhoto();
    }

    /**
     * Any work that is not flagged as unpanoramic, VR180 included, counts as panoramic input.
     */
    public static boolean isInputAsPano(IWork work) {
        return !work.isUnPanorama();
    }


    public static boolean isInputAsPhoto(IWork work) {
        return work.isPhoto();
    }

    public static boolean isInputAsVr180(IWork work) {
        return work.isVR180();
    }

    /**
     * Matches on exact class name, so a subclass instance does not match its parent class. Returns
     * the first match in array order, or null when nothing matches.
     */
    public static <T extends ShareItemSingle> T getShareItemSingle(Class<T> clazz, ShareItemSingle[] shareItemSingles) {
        for (int i = 0; i < shareItemSingles.length; i++) {
            if (shareItemSingles[i].getClass().getName().equals(clazz.getName())) {
                return clazz.cast(shareItemSingles[i]);
            }
        }
        return null;
    }

    public static boolean isExportBehavior(ShareTarget shareTarget) {
        return shareTarget instanceof ShareTarget_Local;
    }

    // 该 fileName 与时间无关，只与输出内容相关
    public static String getFileNameMd5(ShareType shareType, ShareItemSingle shareItemSingle, String uniqueName) {

        String content = "";

        // 0. uniqueName 确定输入视频
        content += uniqueName;

        // 1. shareType 确定输出视频
        content += shareType;

        // 会影响导出结果呈现的参数都计入
        if (shareItemSingle instanceof ShareItemSingleOriginal) {

            switch (shareType) {
                case TEMPLATE_ANIMATION:
                    content += ((ShareItemSingleOriginal) shareItemSingle).mTemplateAnimationType.name();
                    break;
                // The state-list hash is added only for 360 capture, which then falls through to
                // pick up the same trim, speed and music values as NORMAL and BULLET_TIME.
                case PANORAMA360_CAPTURE:
                    content += ((ShareItemSingleOriginal) shareItemSingle).mStateList == null ? ""
                            : ((ShareItemSingleOriginal) shareItemSingle).mStateList.hashCode();
                    // fall through
                case NORMAL:
                case BULLET_TIME:

                    content += ((ShareItemSingleOriginal) shareItemSingle).mTrimStart;
                    content += ((ShareItemSingleOriginal) shareItemSingle).mTrimEnd;

                    if (((ShareItemSingleOriginal) shareItemSingle).mSpeedSectionList != null) {
                        for (int i = 0; i < ((ShareItemSingleOriginal) shareItemSingle).mSpeedSectionList.size(); i++) {
                            INewPlayerView.SpeedSection section = ((ShareItemSingleOriginal) shareItemSingle).mSpeedSectionList.get(i);
                            // 三个值相加后计入
                            content += section.getStartTime() + section.getEndTime() + section.getSpeed();
                        }
                    } else {
                        content += "null";
                    }

                    content += ((ShareItemSingleOriginal) shareItemSingle).mSpeedSectionList;
                    content += ((ShareItemSingleOriginal) shareItemSingle).mBgmWeight;
                    content += ((ShareItemSingleOriginal) shareItemSingle).mBgmUrl;
                    content += ((ShareItemSingleOriginal) shareItemSingle).mBgmOffset;
                    content += ((ShareItemSingleOriginal) shareItemSingle).mBgmDuration;
                    content += ((ShareItemSingleOriginal) shareItemSingle).mRollingShutterAntiShake;
                    break;
                default:
                    break;
            }
        }

        content += shareItemSingle.mWidth;
        content += shareItemSingle.mHeight;
        content += shareItemSingle.mQuality;
        content += shareItemSingle.mBitrate;
        content += shareItemSingle.mFps;
        content += shareItemSingle.mFov;
        content += shareItemSingle.mDistance;
        // A missing extra matrix is replaced by a fresh Matrix4, so null and a default matrix
        // produce the same string and hash.
        content += shareItemSingle.mExtraMatrix != null ? shareItemSingle.mExtraMatrix : new Matrix4();
        // The watermark bit is 1 only when the global export-watermark switch and the item's own
        // flag are both on.
        content += Share.getInstance().getShareDependency().isExportWatermark() && shareItemSingle.mNeedWatermark ? "1" : "0";

        return MD5Util.getMD5String(content);
    }

    // 用于local时的输出文件使用
    public static String getFileNameDateFormat() {
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
        return dateFormat.format(timestamp);
    }

    /**
     * Resource sharing is preferred whenever the target accepts this photo/pano combination; LINK
     * is the result in every other case.
     */
    public static ShareWay getShareWay(ShareTarget shareTarget, ShareType shareType, IWork work) {
        if (shareTarget.isSupportResource(isOutputAsPhoto(shareType, work), isOutputAsPano(shareType))) {
            return ShareWay.RESOURCE;
        } else if (shareTarget.isSupportLink()) {
            return ShareWay.LINK;
        }
        return ShareWay.LINK;
    }

    /**
     * Picks the local thumbnail file matching the target's thumbnail style for this output. An
     * unlisted style returns null.
     */
    public static String getShareLinkThumbnailPath(ShareTarget shareTarget, ShareParams shareParams, ShareType shareType) {
        switch (shareTarget.getThumbType(isOutputAsPano(shareType))) {
            case THUMB_2D:
                return getShareItemSingle(ShareItemSingleThumbnail2d.class, shareParams.mShareItemSingles).mTargetPath;
            case MAGIC_BALL:
                return getShareItemSingle(ShareItemSingleThumbnailCircle.class, shareParams.mShareItemSingles).mTargetPath;
            case LITTLE_STAR:
                return getShareItemSingle(ShareItemSingleThumbnailSquare.class, shareParams.mShareItemSingles).mTargetPath;
        }
        return null;
    }

    /**
     * Server-side counterpart of getShareLinkThumbnailPath: the same style selects the matching
     * URL from the API thumb record.
     */
    public static String getShareLinkThumbnailUrl(ShareTarget shareTarget, ShareType shareType, ApiThumb apiThumb) {
        switch (shareTarget.getThumbType(isOutputAsPano(shareType))) {
            case THUMB_2D:
                return apiThumb.thumb2d_image;
            case MAGIC_BALL:
                return apiThumb.ball_image;
            case LITTLE_STAR:
                return apiThumb.star_image;
        }
        return null;
    }

    /**
     * Maps each item kind to its upload key from the server response. Originals choose the image
     * or video key by JPEG/PNG extension, and covers use the separate cover record's key. Other
     * item kinds get null.
     */
    public static String getUploadUrl(UploadItem uploadItem, ApiCover coverItem, ShareItemSingle shareItemSingle) {
        if (shareItemSingle instanceof ShareItemSingleOriginal) {
            if (FrameworksSystemUtils.isJpegOrPng(shareItemSingle.mTargetPath)) {
                return uploadItem.uploadKeys.origin_image;
            } else {
                return uploadItem.uploadKeys.origin_video;
            }
        } else if (shareItemSingle instanceof ShareItemSingleThumbnailSquare) {
            return uploadItem.uploadKeys.star_image;
        } else if (shareItemSingle instanceof ShareItemSingleThumbnailCircle) {
            return uploadItem.uploadKeys.ball_image;
        } else if (shareItemSingle instanceof ShareItemSingleThumbnail2d) {
            return uploadItem.uploadKeys.thumb2d_image;
        } else if (shareItemSingle instanceof ShareItemSingleVideoFrame) {
            return uploadItem.uploadKeys.video_preview;
        } else if (shareItemSingle instanceof ShareItemSingleCover) {
            return coverItem.key;
        }
        return null;
    }

    /**
     * Only relevant when the global watermark switch is on. Rendered flat outputs and little-star
     * videos get a mark, while 360 output, little-star photos and unlisted types do not.
     */
    public static boolean isNeedWatermark(ShareType shareType, IWork work) {
        if (Share.getInstance().getShareDependency().isExportWatermark()) {
            switch (shareType) {
                case PANORAMA360:
                    return false;
                case BULLET_TIME:
                case FIX_FRAME:
                case TEMPLATE_ANIMATION:
                case VR180_90_PLANAR:
                    return true;
                case LITTLE_STAR:
                    return !work.isPhoto();
                default:
                    return false;

            }
        }
        return false;
    }

    public enum ShareResult {
        SHARE_LINK_TO_INSTA_COMMUNITY,
        SHARE_LINK_WITH_CALLBACK,
        SHARE_LINK,
        SHARE_RESOURCE,
        LOCAL_EXPORT,
        LOCAL_SHARE_OPEN_APP,
        UPLOAD_TO_THIRD_PLATFORM_OPEN_APP,
        UPLOAD_TO_THIRD_PLATFORM_STAY_INSTA,
    }

    public enum ShareWay {
        LINK,
        RESOURCE,
    }

    /**
     * Scales margin from content width to viewport width in float before truncating, for example
     * 1080 × 100 / 1920 = 56.25, giving 56.
     */
    public static int getCoverViewportWidth(int viewportWidth, int width, int margin) {
        return (int) ((float) viewportWidth * margin / width);
    }

    public static int getExportAndUploadProgressLimit() {
        return 80;
    }

    /**
     * Only 360 capture with dashboard data in the player params shows the toast.
     */
    public static boolean isNeedShowDashboardToast(ShareType shareType, INewPlayerView.PlayerParams playerParams) {
        if (shareType == ShareType.PANORAMA360_CAPTURE && playerParams.containsDashBoardData()) {
            return true;
        }
        return false;
    }

    public enum ProgressType {
        EXPORT,
        UPLOAD,
        SHARE
    }

    /**
     * Tells whether a progress phase (export, upload, share) appears for this share. Local uses
     * export for panoramic input and share otherwise; Community and link shares use only upload.
     * Resource shares use upload plus share when uploading to the app's server, share alone for
     * photos and export plus share otherwise.
     */
    public static boolean isApplyCurrentProgressType(ShareParams shareParams, ShareTarget shareTarget, ShareType shareType, ProgressType progressType) {
        // 1.  本地
        if (shareTarget instanceof ShareTarget_Local) {
            if (isInputAsPano(shareParams.mWork)) {
                return progressType == ProgressType.EXPORT;
            } else {
                return progressType == ProgressType.SHARE;
            }
        }

        // 2. community
        if (shareTarget instanceof ShareTarget_Community) {
            return progressType == ProgressType.UPLOAD;
        }

        ShareWay shareWay = getShareWay(shareTarget, shareType, shareParams.mWork);
        switch (shareWay) {
            case RESOURCE:

                // 3. 第三方上传
                if (shareParams.mUploadToInstaServer) {
                    return progressType == ProgressType.UPLOAD || progressType == ProgressType.SHARE;
                }

                // 4. 本地资源
                if (isOutputAsPhoto(shareType, shareParams.mWork)) {
                    return progressType == ProgressType.SHARE;
                } else {
                    return progressType == ProgressType.EXPORT || progressType == ProgressType.SHARE;
                }

            case LINK:

                // 5. 外链
                return progressType == ProgressType.UPLOAD;
        }


        return false;
    }

    /**
     * True only for resource shares of non-photo output that do not upload to the app's server.
     * These are the same cases where isApplyCurrentProgressType enables both export and share.
     */
    public static boolean needUIExportToUpload(ShareParams shareParams, ShareTarget shareTarget, ShareType shareType) {
        // 1.  本地
        if (shareTarget instanceof ShareTarget_Local) {
            return false;
        }

        // 2. community
        if (shareTarget instanceof ShareTarget_Community) {
            return false;
        }

        ShareWay shareWay = getShareWay(shareTarget, shareType, shareParams.mWork);
        switch (shareWay) {
            case RESOURCE:

                // 3. 第三方上传
                if (shareParams.mUploadToInstaServer) {
                    return false;
                }

                // 4. 本地资源
                return !isOutputAsPhoto(shareType, shareParams.mWork);

            case LINK:
                // 5. 外链
                return false;
        }

        return true;
    }

    /**
     * Returns -1 for every type, meaning no tip.
     */
    public static int getTipResId(ShareType shareType) {
        return -1;
    }

    /**
     * The cover entry is hidden for VR180 video and export targets. Community and resource shares
     * hide it for plain photo outputs; resource shares otherwise defer to the caller's default.
     * Link shares show it except for Link-target photos that are not panoramic.
     */
    public static boolean showCustomizedCoverEntry(ShareTarget shareTarget, ShareType shareType, IWork work, boolean showCoverEntryDefault) {

        // 1. VR180_VIDEO不显示Customized Cover
        if (shareType == ShareType.VR180_VIDEO) {
            return false;
        }

        // 2. Local上传不显示Customized Cover
        if (isExportBehavior(shareTarget)) {
            return false;
        }

        // 3. community
        if (shareTarget instanceof ShareTarget_Community) {

            // 4. normal photo to community, has not upload entry, then always false
            return !isExportNormalPhoto(shareType, work);

        }

        ShareWay shareWay = getShareWay(shareTarget, shareType, work);
        switch (shareWay) {
            case RESOURCE:

                if (isExportNormalPhoto(shareType, work)) {
                    return false;
                }

                return showCoverEntryDefault;

            case LINK:

                // 外链的非全景照片不显示
                if (shareTarget instanceof ShareTarget_Link && isOutputAsPhoto(shareType, work) && !isOutputAsPano(shareType)) {
                    return false;
                }

                return true;
        }

        return false;
    }

    /**
     * Plain photo outputs are little star, normal and VR180 snapshot, and only when the work is a
     * photo; their result is a single flat image.
     */
    private static boolean isExportNormalPhoto(ShareType shareType, IWork work) {
        return (shareType == ShareType.LITTLE_STAR ||
                shareType == ShareType.NORMAL ||
                shareType == ShareType.VR180_SNAPSHOT) &&
                work.isPhoto();
    }

    public static boolean isEnableUncheckUploadToServer(ShareTarget shareTarget, ShareType shareType, IWork work) {
        return true;
    }

    public static boolean needExportThumb(boolean isExportSspThumb) {
        return isExportSspThumb;
    }


    public static boolean isNeedFragmentFormat(String path, boolean isFragment) {
        return !FrameworksSystemUtils.isJpegOrInspOrPng(path) && isFragment;
    }

    /**
     * Snaps height/width to the nearest lower preset and returns width part then height part. For
     * example, 1080 wide by 1920 high gives about 1.78, which reaches 16/9 and yields {9, 16}.
     * 4000 by 3000 gives 0.75, yielding {4, 3}. Anything below 9/16 becomes {2, 1}.
     */
    public static int[] getUnpanoResourceRatio(IWork work) {
        float ratio = (float) work.getHeight() / (float) work.getWidth();

        int[] ratios = new int[2];
        if (ratio >= 16 / 9f) {
            ratios[0] = 9;
            ratios[1] = 16;
        } else if (ratio >= 1f) {
            ratios[0] = 1;
            ratios[1] = 1;
        } else if (ratio >= 3 / 4f) {
            ratios[0] = 4;
            ratios[1] = 3;
        } else if (ratio >= 9 / 16f) {
            ratios[0] = 16;
            ratios[1] = 9;
        } else {
            ratios[0] = 2;
            ratios[1] = 1;
        }

        return ratios;
    }

    /**
     * Instagram gets square output in place of any portrait ratio, so {9, 16} becomes {1, 1}.
     * Landscape or square ratios, and every other target, come back as the same array instance.
     */
    public static int[] getFixFrameAndBulletTimeRatio(ShareTarget shareTarget, int[] ratios) {
        if (shareTarget instanceof ShareTarget_Instagram) {
            if (ratios[0] < ratios[1]) {
                return new int[]{1, 1};
            }
        }

        return ratios;
    }

    /**
     * Only Street View photo shares require location data.
     */
    public static boolean isNeedGps(ShareTarget shareTarget, IWork work) {
        return shareTarget instanceof ShareTarget_GoogleStreetView && work.isPhoto();
    }

    public static boolean hasGps(IWork work) {
        return work.getGps() != null;
    }

    /**
     * Same condition as isNeedGps: only Street View photo shares check the resolution.
     */
    public static boolean isNeed4K(ShareTarget shareTarget, IWork work) {
        return shareTarget instanceof ShareTarget_GoogleStreetView && work.isPhoto();
    }

    public static boolean is4K(IWork work) {
        return work.getWidth() >= 3840 && work.getWidth() >= 2160;
    }

    /**
     * The stored flag defaults to true, so this stays true for Street View until some caller
     * stores false under this key.
     */
    public static boolean isGoogleStreetViewFirstShare(ShareTarget shareTarget) {
        return shareTarget instanceof ShareTarget_GoogleStreetView && SharedPreferenceUtils.getBoolean("is_google_street_view_first_share", true);
    }

    /**
     * Anti-shake state lists apply only to videos with anti-shake enabled; photos never use them.
     */
    public static boolean isUseStateList(IWork work) {
        return work.isVideo() && work.isAntiShakeEnabled();
    }
}
