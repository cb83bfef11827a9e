/*
 * Works out how one work is rendered for sharing: output size, bitrate or JPEG quality, frame
 * rate, render model string, target file path, whether an export is needed, and the edit settings
 * passed on to the exporter. The constructor branches on the share target (local or other), on the
 * share way for other targets (LINK or RESOURCE), on whether the output and input are panoramic
 * and photo, and then on the share type. Each branch calls one of the private build helpers, which
 * fill the inherited fields, and may then override size, bitrate or path. After the branching, the
 * constructor copies edit settings and computes frame rate, duration, estimated size and an
 * optional cache path, and buildExportParams later forwards them according to mExportType.
 */
package com.melsatra.insta360.share.model.single.item;

import com.melsatra.extradata.protobuf.GpsData;
import com.melsatra.insta360.arutils.metadata.ARMetadtaUtils;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.playstate.PlayState;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.model.ShareItem;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.single.TemplateAnimation;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.melsatra.insta360.share.model.target.ShareTarget_Facebook;
import com.melsatra.insta360.share.model.target.ShareTarget_GoogleStreetView;
import com.melsatra.insta360.share.model.target.ShareTarget_Local;
import com.melsatra.insta360.share.model.target.ShareTarget_Weibo;
import com.melsatra.insta360.share.util.ShareAppConstants;
import com.melsatra.insta360.share.util.ShareSystemUtils;

import java.io.File;
import java.util.List;

public class ShareItemSingleOriginal extends ShareItemSingle {

    /**
     * Bytes per second per pixel for local re-encodes, e.g. 1920x1080 gives 1920*1080*5 =
     * 10,368,000 as the bitrate.
     */
    private static final int LOCAL_BITRATE_SCALE = 5;
    /**
     * Duration getDuration returns when a photo input is rendered as a video; in the same units as
     * mDuration, which getShareEstimatedSize divides by 1000, so 9800 counts as 9.8 seconds.
     */
    private static final int SHARE_SINGLE_TEMPLATE_ANIMATION_DURATION = 9800;

    /**
     * Selects where an output lands: NON360 is the current storage path plus the gallery folder
     * for non-panoramic media, DCIM is the internal root plus "/DCIM/Camera/", and CACHE is the
     * internal root plus DIR_MAIN_EXPORT with a photo/ or video/ subfolder and a name from
     * getFileNameMd5.
     */
    private enum ExportFolder {
        NON360, DCIM, CACHE
    }

    /**
     * The background music, anti-shake, trim, speed and motion blur fields are filled only for
     * FIX_FRAME, VR180_90_PLANAR, BULLET_TIME, PANORAMA360_CAPTURE and VR180_VIDEO; for other
     * types they keep Java defaults (null, 0, false).
     */
    public String mBgmUrl;
    public long mBgmOffset;
    public boolean mRollingShutterAntiShake;
    public boolean mIsDirectionalAntiShake;
    /**
     * Filled only for FIX_FRAME and VR180_90_PLANAR, so BULLET_TIME, PANORAMA360_CAPTURE and
     * VR180_VIDEO forward a null state list from buildExportParams.
     */
    public List<PlayState> mStateList;
    public long mTrimStart;
    public long mTrimEnd;
    public List<INewPlayerView.SpeedSection> mSpeedSectionList;
    public TemplateAnimation.TemplateAnimationType mTemplateAnimationType;
    public float mBgmWeight;
    public long mBgmDuration;
    public float mDefaultSpeed;
    public boolean mMotionBlur;
    /**
     * Copied from ShareParams.mDrifferOptimize, note the differing spelling of the source field.
     */
    public boolean mDrifterOptimize;
    /**
     * The dashboard fields are copied for every share type, but buildExportParams forwards them
     * only for the five export types that also receive the music and trim settings.
     */
    public boolean mDashBoardSpeedOn;
    public boolean mDashBoardElevationOn;
    public boolean mDashBoardDirectionOn;
    public boolean mDashBoardDistanceOn;
    public boolean mDashBoardGradeOn;
    public boolean mDashBoardTrackOn;
    public INewPlayerView.UnitSystem mDashBoardUnitSystem;
    public List<GpsData> mDashBoardGpsDataList;
    public long mDashBoardGpsStartTime;
    /**
     * Stays null unless needCachePath holds for the final target path, i.e. a photo output placed
     * under /DCIM/Camera/.
     */
    public String mCachePath;

    /**
     * The branches below must run before the trailing block, because getShareEstimatedSize reads
     * the mBitrate the branches chose; a combination that matches no branch leaves the inherited
     * size, path and model untouched.
     */
    public ShareItemSingleOriginal(ShareTarget shareTarget, ShareType shareType, ShareParams shareParams) {
        super(shareTarget, shareType, shareParams);
        // Target - Local
        if (shareTarget instanceof ShareTarget_Local) {
            // Output neither panoramic nor a photo means a flat video is produced from this work.
            if (!ShareSingleUtils.isOutputAsPano(shareType) && !ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                if (ShareSingleUtils.isInputAsPano(shareParams.mWork)) {                     // Input - 360

                    if (ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {                // Type - Photo

                        // The helper sets the NON360 path and model; the lines below replace its
                        // 720-high size with a 1080-high one, e.g. ratio 16:9 gives width
                        // 1080*16/9 = 1920 and bitrate 1920*1080*5 = 10,368,000. Integer division
                        // truncates, so 47:20 gives 1080*47/20 = 2538.
                        buildTemplateAnimationParams(shareType, shareParams);
                        mHeight = 1080;
                        mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                        mBitrate = mWidth * mHeight * LOCAL_BITRATE_SCALE;

                    } else {                                                                 // Type - Video
                        switch (shareType) {
                            case LITTLE_STAR: {
                                buildLittleStarVideoParams(shareType, shareParams);
                                // Local export keeps the source height instead of the helper's 720
                                // or 1280, e.g. source height 2880 at 9:16 gives width 2880*9/16 =
                                // 1620.
                                mHeight = shareParams.mWork.getHeight();
                                mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                                mBitrate = mWidth * mHeight * LOCAL_BITRATE_SCALE;
                                break;
                            }
                            case BULLET_TIME: {
                                buildBulletTimeParams(shareType, shareParams);
                                // Size comes from buildBasicNewPanoOutputNormalVideoParams; only
                                // the bitrate changes, with 47:20 getting 30 MiB per second
                                // (31,457,280) and every other ratio 25 MiB (26,214,400).
                                if (shareParams.mRatioWidth == 47 && shareParams.mRatioHeight == 20) {
                                    mBitrate = 30 * 1024 * 1024;
                                } else {
                                    mBitrate = 25 * 1024 * 1024;
                                }
                                break;
                            }
                            case FIX_FRAME: {
                                buildFixFrameParams(shareType, shareParams);
                                mBitrate = 25 * 1024 * 1024;
                                break;
                            }
                            case VR180_90_PLANAR: {
                                build90PlanarParams(shareType, shareParams);
                                mBitrate = 25 * 1024 * 1024;
                                break;
                            }
                            // Other video share types pick no helper, so size, path and model stay
                            // as inherited.
                            default: {
                                break;
                            }
                        }
                    }

                } else if (!ShareSingleUtils.isInputAsPano(shareParams.mWork) && !ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {           // Input - Normal

                    // The helper points mTargetPath at the source and sets mNeedExport to false;
                    // the next lines then replace the path with a date-named DCIM file that keeps
                    // the source's extension, while mNeedExport stays false.
                    buildInputAndOutputNormalVideoParams(shareParams);
                    ExportFolder exportFolder = ExportFolder.DCIM;
                    mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType) + "." + FileUtils.getFileExtension(shareParams.mWork.getName());

                }
            } else if (!ShareSingleUtils.isOutputAsPano(shareType) && ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                // Both flat photo outputs need a 360 photo input; other input kinds skip this
                // block.
                if (ShareSingleUtils.isInputAsPano(shareParams.mWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {                     // Input - 360

                    switch (shareType) {
                        case LITTLE_STAR: {
                            buildLittleStarPhotoParams(shareType, shareParams);
                            // As with the local video case, the source height replaces the
                            // helper's 720 or 1280 and the width follows the chosen ratio.
                            mHeight = shareParams.mWork.getHeight();
                            mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                            break;
                        }
                        case VR180_SNAPSHOT: {
                            buildSnapshotParams(shareType, shareParams);
                            mHeight = shareParams.mWork.getHeight();
                            mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                            break;
                        }
                        default: {
                            break;
                        }
                    }

                } else if (!ShareSingleUtils.isInputAsPano(shareParams.mWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {           // Input - Normal

                    // Same pattern as the normal video case: source dimensions and quality 100
                    // from the helper, then a date-named DCIM path with the source's extension.
                    buildInputAndOutputNormalPhotoParams(shareParams);
                    ExportFolder exportFolder = ExportFolder.DCIM;
                    mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType) + "." + FileUtils.getFileExtension(shareParams.mWork.getName());

                }
            } else if (ShareSingleUtils.isOutputAsPano(shareType) && ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                // The helper chooses a CACHE path, which the DCIM path below replaces for local
                // targets.
                if (ShareSingleUtils.isInputAsPano(shareParams.mWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {                     // Input - 360

                    switch (shareType) {
                        case PANORAMA360: {
                            buildPanoPhotoParams(shareType, shareParams);
                            break;
                        }
                        case VR180_MIRROR: {
                            buildMirrorParams(shareType, shareParams);
                            break;
                        }
                        default: {
                            break;
                        }
                    }

                    ExportFolder exportFolder = ExportFolder.DCIM;
                    mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType) + (ShareSingleUtils.isOutputAsPhoto(shareType, mWork) ? ".jpg" : ".mp4");
                }
            } else if (ShareSingleUtils.isOutputAsPano(shareType) && !ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)
                    && ShareSingleUtils.isInputAsPano(shareParams.mWork) && !ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {                     // Input - 360

                // The helper sets a 720x1440, 6 MiB per second, CACHE-path baseline; the lines
                // after the switch replace size, bitrate and path for local output.
                switch (shareType) {
                    case PANORAMA360:
                    case PANORAMA360_CAPTURE: {
                        buildPanoVideoParams(shareType);
                        break;
                    }
                    case VR180_VIDEO: {
                        buildVr180VideoParams(shareType);
                        break;
                    }
                    default: {
                        break;
                    }
                }

                // getMaxHeight caps the height at 1920 and otherwise rounds through
                // convertToFourMultipleSize, e.g. source height 2880 gives 1920x3840, and the
                // source bitrate is kept as is.
                mHeight = getMaxHeight(shareParams.mWork.getHeight());
                mWidth = 2 * mHeight;
                mBitrate = shareParams.mWork.getBitrate();
                ExportFolder exportFolder = ExportFolder.DCIM;
                mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType) + (ShareSingleUtils.isOutputAsPhoto(shareType, mWork) ? ".jpg" : ".mp4");
            }
        } else {                                                                            // Target - Other

            // Only LINK and RESOURCE are handled; any other share way skips all size, path and
            // model setup here.
            switch (ShareSingleUtils.getShareWay(shareTarget, shareType, shareParams.mWork)) {
                case LINK: {

                    if (!ShareSingleUtils.isOutputAsPano(shareType) && !ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                        if (ShareSingleUtils.isInputAsPano(shareParams.mWork)) {                        // Input - 360

                            if (ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {                   // Type - Photo

                                // Under LINK the template animation keeps the helper's 720-based
                                // size and NON360 path unchanged.
                                buildTemplateAnimationParams(shareType, shareParams);

                            } else {                                                                    // Type - Video

                                switch (shareType) {
                                    case LITTLE_STAR: {
                                        buildLittleStarVideoParams(shareType, shareParams);
                                        break;
                                    }
                                    case BULLET_TIME: {
                                        buildBulletTimeParams(shareType, shareParams);
                                        break;
                                    }
                                    case FIX_FRAME: {
                                        buildFixFrameParams(shareType, shareParams);
                                        break;
                                    }
                                    case VR180_90_PLANAR: {
                                        build90PlanarParams(shareType, shareParams);
                                        break;
                                    }
                                    default: {
                                        break;
                                    }
                                }
                                // For 360 video under LINK the helper's path is replaced with a
                                // CACHE path named by getFileNameMd5, and the helper's size and
                                // bitrate stay.
                                ExportFolder exportFolder = ExportFolder.CACHE;
                                mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType) + (ShareSingleUtils.isOutputAsPhoto(shareType, mWork) ? ".jpg" : ".mp4");
                            }

                        } else if (!ShareSingleUtils.isInputAsPano(shareParams.mWork) && !ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {      // Input - Normal

                            // A normal video of at most 1080 lines and 3 MiB per second is passed
                            // through as the source file; anything larger is re-encoded to a 720-
                            // or 1280-high output at 3 MiB per second in the cache.
                            if (shareParams.mWork.getHeight() <= 1080 && shareParams.mWork.getBitrate() <= 3 * 1024 * 1024) {
                                buildInputAndOutputNormalVideoParams(shareParams);
                            } else {
                                buildInputAndOutputNormalVideoParams(shareParams);
                                // The float comparison treats 9:16 itself as tall: 9:16 gets
                                // height 1280 and width 1280*9/16 = 720, while 16:9 gets height
                                // 720 and width 720*16/9 = 1280.
                                if ((float) shareParams.mRatioWidth / shareParams.mRatioHeight <= (float) 9 / (float) 16) {
                                    mHeight = 1280;
                                } else {
                                    mHeight = 720;
                                }
                                mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                                mBitrate = 3 * 1024 * 1024;
                                ExportFolder exportFolder = ExportFolder.CACHE;
                                mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType) + (ShareSingleUtils.isOutputAsPhoto(shareType, mWork) ? ".jpg" : ".mp4");
                                // Overrides the false the helper set, so the re-encode is
                                // performed.
                                mNeedExport = true;
                            }

                        }
                    } else if (!ShareSingleUtils.isOutputAsPano(shareType) && ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                        // Under LINK the photo helpers keep their own NON360 path and their 720-
                        // or 1280-high size.
                        if (ShareSingleUtils.isInputAsPano(shareParams.mWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {                     // Input - 360

                            switch (shareType) {
                                case LITTLE_STAR: {
                                    buildLittleStarPhotoParams(shareType, shareParams);
                                    break;
                                }
                                case VR180_SNAPSHOT: {
                                    buildSnapshotParams(shareType, shareParams);
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        } else if (!ShareSingleUtils.isInputAsPano(shareParams.mWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {           // Input - Normal

                            buildInputAndOutputNormalPhotoParams(shareParams);

                        }
                    } else if (ShareSingleUtils.isOutputAsPano(shareType) && ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                        if (ShareSingleUtils.isInputAsPano(shareParams.mWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {                     // Input - 360

                            switch (shareType) {
                                case PANORAMA360: {
                                    buildPanoPhotoParams(shareType, shareParams);
                                    break;
                                }
                                case VR180_MIRROR: {
                                    buildMirrorParams(shareType, shareParams);
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }
                    } else if (ShareSingleUtils.isOutputAsPano(shareType) && !ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                        // Under LINK only PANORAMA360 and PANORAMA360_CAPTURE choose a helper, so
                        // other panoramic video types keep the inherited fields.
                        if (ShareSingleUtils.isInputAsPano(shareParams.mWork) && !ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {                     // Input - 360

                            switch (shareType) {
                                case PANORAMA360:
                                case PANORAMA360_CAPTURE: {
                                    buildPanoVideoParams(shareType);
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }
                    }

                    break;
                }
                case RESOURCE: {

                    if (!ShareSingleUtils.isOutputAsPano(shareType) && !ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                        if (ShareSingleUtils.isInputAsPano(shareParams.mWork)) {                        // Input - 360

                            if (ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {                   // Type - Photo

                                // Under RESOURCE the flat outputs keep the helpers' own sizes and
                                // paths, as under LINK.
                                buildTemplateAnimationParams(shareType, shareParams);
                            } else {                                                                    // Type - Video

                                switch (shareType) {
                                    case LITTLE_STAR: {
                                        buildLittleStarVideoParams(shareType, shareParams);
                                        break;
                                    }
                                    case BULLET_TIME: {
                                        buildBulletTimeParams(shareType, shareParams);
                                        break;
                                    }
                                    case FIX_FRAME: {
                                        buildFixFrameParams(shareType, shareParams);
                                        break;
                                    }
                                    case VR180_90_PLANAR: {
                                        build90PlanarParams(shareType, shareParams);
                                        break;
                                    }
                                    default: {
                                        break;
                                    }
                                }
                            }
                        } else if (!ShareSingleUtils.isInputAsPano(shareParams.mWork) && !ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {           // Input - Normal

                            // The source file is shared as is, since the helper sets the source
                            // path and no export.
                            buildInputAndOutputNormalVideoParams(shareParams);

                        }
                    } else if (!ShareSingleUtils.isOutputAsPano(shareType) && ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                        if (ShareSingleUtils.isInputAsPano(shareParams.mWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {                     // Input - 360

                            switch (shareType) {
                                case LITTLE_STAR: {
                                    buildLittleStarPhotoParams(shareType, shareParams);
                                    break;
                                }
                                case VR180_SNAPSHOT: {
                                    buildSnapshotParams(shareType, shareParams);
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        } else if (!ShareSingleUtils.isInputAsPano(shareParams.mWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {           // Input - Normal

                            buildInputAndOutputNormalPhotoParams(shareParams);

                        }
                    } else if (ShareSingleUtils.isOutputAsPano(shareType) && ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                        if (ShareSingleUtils.isInputAsPano(shareParams.mWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {                     // Input - 360

                            switch (shareType) {
                                case PANORAMA360: {
                                    buildPanoPhotoParams(shareType, shareParams);
                                    break;
                                }
                                case VR180_MIRROR: {
                                    buildMirrorParams(shareType, shareParams);
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }

                        // ShareTarget_Weibo always gets a fixed 4096x2048 output; other targets
                        // round the source height with convertToFourMultipleSize and double it for
                        // the width.
                        if (shareTarget instanceof ShareTarget_Weibo) {
                            mHeight = 2048;
                            mWidth = 2 * mHeight;
                        } else {
                            mHeight = ShareSystemUtils.convertToFourMultipleSize(shareParams.mWork.getHeight());
                            mWidth = 2 * mHeight;
                        }

                        ExportFolder exportFolder;
                        // The cache is used when the target supports sharing this output kind
                        // automatically, except for ShareTarget_Facebook without share permission,
                        // which, like targets without that support, gets a DCIM copy instead.
                        if (shareTarget.isSupportAutoShareSource(ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork), ShareSingleUtils.isOutputAsPano(shareType))) {
                            if (shareTarget instanceof ShareTarget_Facebook && !FrameworksApplication.getInstance().getFrameworksConfig().hasFbSharePermission()) {
                                exportFolder = ExportFolder.DCIM;
                            } else {
                                exportFolder = ExportFolder.CACHE;
                            }
                        } else {
                            exportFolder = ExportFolder.DCIM;
                        }
                        mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType) + (ShareSingleUtils.isOutputAsPhoto(shareType, mWork) ? ".jpg" : ".mp4");
                    } else if (ShareSingleUtils.isOutputAsPano(shareType) && !ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                        if (ShareSingleUtils.isInputAsPano(shareParams.mWork) && !ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {                     // Input - 360

                            switch (shareType) {
                                case PANORAMA360:
                                case PANORAMA360_CAPTURE: {
                                    buildPanoVideoParams(shareType);
                                    break;
                                }
                                case VR180_VIDEO: {
                                    buildVr180VideoParams(shareType);
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }

                        // ShareTarget_GoogleStreetView keeps the source size, at 25 MiB per second
                        // for dual-stream works or 12.5 MiB (13,107,200) for 3840x1920 works;
                        // every other case falls to the capped height with the source bitrate.
                        if (shareTarget instanceof ShareTarget_GoogleStreetView && shareParams.mWork.isDualStream()) {
                            mHeight = shareParams.mWork.getHeight();
                            mWidth = 2 * mHeight;
                            mBitrate = 25 * 1024 * 1024;
                        } else if (shareTarget instanceof ShareTarget_GoogleStreetView && shareParams.mWork.getHeight() == 1920 && shareParams.mWork.getWidth() == 3840) {
                            mHeight = shareParams.mWork.getHeight();
                            mWidth = 2 * mHeight;
                            mBitrate = (int) (12.5 * 1024 * 1024);
                        } else {
                            mHeight = getMaxHeight(shareParams.mWork.getHeight());
                            mWidth = 2 * mHeight;
                            mBitrate = shareParams.mWork.getBitrate();
                        }

                        // Computed here from the bitrate just chosen and mDuration as it stands at
                        // this point, which is before the constructor assigns mDuration further
                        // down; the value feeds the Facebook size check and is recomputed later.
                        mEstimatedSize = getShareEstimatedSize(shareType);
                        ExportFolder exportFolder;
                        if (shareTarget.isSupportAutoShareSource(true, true)) {
                            // For ShareTarget_Facebook the output goes to DCIM when share
                            // permission is missing or isShareOverLimit reports the estimated size
                            // in MB, together with mDuration, as over the target's limit.
                            if (shareTarget instanceof ShareTarget_Facebook && (
                                    !FrameworksApplication.getInstance().getFrameworksConfig().hasFbSharePermission()
                                            || ShareSingleUtils.isShareOverLimit(shareTarget,
                                            (int) FrameworksSystemUtils.convertStorageUnit(mEstimatedSize, FrameworksSystemUtils.StorageUnit.MB), mDuration)
                            )) {
                                exportFolder = ExportFolder.DCIM;
                            } else {
                                exportFolder = ExportFolder.CACHE;
                            }
                        } else {
                            exportFolder = ExportFolder.DCIM;
                        }
                        mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType) + (ShareSingleUtils.isOutputAsPhoto(shareType, mWork) ? ".jpg" : ".mp4");
                    }
                    break;
                }
            }
        }

        // FIX_FRAME and VR180_90_PLANAR also take the state list and then fall through to the
        // shared copy of the edit settings; types not listed copy none of them.
        switch (shareType) {
            case FIX_FRAME:
            case VR180_90_PLANAR: {
                mStateList = shareParams.mStateList;
            }
            // falls through
            case BULLET_TIME:
            case PANORAMA360_CAPTURE:
            case VR180_VIDEO: {
                mBgmUrl = shareParams.mBgmUrl;
                mBgmOffset = shareParams.mBgmOffset;
                mRollingShutterAntiShake = shareParams.mRollingShutterAntiShake;
                mIsDirectionalAntiShake = shareParams.mIsDirectionalAntiShake;
                mTrimStart = shareParams.mTrimStart;
                mTrimEnd = shareParams.mTrimEnd;
                mSpeedSectionList = shareParams.mSpeedSectionList;
                mBgmWeight = shareParams.mBgmWeight;
                mBgmDuration = shareParams.mBgmDuration;
                mDefaultSpeed = shareParams.mDefaultSpeed;
                mMotionBlur = shareParams.mMotionBlur;
                break;
            }
        }

        // Drifter and dashboard settings are copied for every share type, whichever branch ran.
        mDrifterOptimize = shareParams.mDrifferOptimize;
        mDashBoardSpeedOn = shareParams.mDashBoardSpeedOn;
        mDashBoardElevationOn = shareParams.mDashBoardElevationOn;
        mDashBoardDirectionOn = shareParams.mDashBoardDirectionOn;
        mDashBoardDistanceOn = shareParams.mDashBoardDistanceOn;
        mDashBoardGradeOn = shareParams.mDashBoardGradeOn;
        mDashBoardTrackOn = shareParams.mDashBoardTrackOn;
        mDashBoardUnitSystem = shareParams.mDashBoardUnitSystem;
        mDashBoardGpsDataList = shareParams.mDashBoardGpsDataList;
        mDashBoardGpsStartTime = shareParams.mDashBoardGpsStartTime;

        // mFps, mDuration and mEstimatedSize are computed after all branches, so they see the
        // final bitrate; mEstimatedSize must follow mDuration because it reads it.
        mFps = getFps(shareType, shareTarget, shareParams);
        mNeedPanoInfo = ShareSingleUtils.isOutputAsPano(shareType);
        mTemplateAnimationType = shareParams.mTemplateAnimationType;
        mDuration = getDuration(shareType, shareParams);
        mEstimatedSize = getShareEstimatedSize(shareType);
        mNeedWatermark = ShareSingleUtils.isNeedWatermark(shareType, shareParams.mWork);
        mOriginDuration = shareParams.mWork.getDurationInMs();

        // The user's choice can only lower the height: selected 1440 with source 2880 gives
        // min(1440, 1920) = 1440 and width 2880; the bitrate is not changed here.
        if (ShareSingleUtils.needResolutionChoose(shareTarget, shareType, shareParams.mWork)) {
            mHeight = Math.min(shareParams.mSelectedResolution[1], getMaxHeight(shareParams.mWork.getHeight()));
            mWidth = 2 * mHeight;
        }

        if (needCachePath(shareType, shareParams.mWork, mTargetPath)) {
            // photo targets inside DCIM also get a path in the share cache
            File file = new File(mTargetPath);
            // Only the last path segment is kept, so the cache copy has the same file name as the
            // DCIM file.
            String fileName = file.getName();
            mCachePath = Share.getInstance().getShareDependency().getCachePath() + fileName;
        }

    }

    /**
     * The "/DCIM/Camera/" check matches the folder getExportMainFolder returns for DCIM, and a
     * null path returns false before contains runs.
     */
    private boolean needCachePath(ShareType shareType, IWork work, String targetPath) {
        return targetPath != null && targetPath.contains("/DCIM/Camera/") && ShareSingleUtils.isOutputAsPhoto(shareType, work);
    }

    /**
     * Shared baseline for panoramic video: 720x1440 at 6 MiB per second, fov and distance set to
     * -1 with no extra matrix, a CACHE path and an export required; local and RESOURCE callers
     * override size and bitrate afterwards.
     */
    private void buildBasicPanoVideoParams(ShareType shareType) {
        mHeight = 720;
        mWidth = 2 * mHeight;
        ExportFolder exportFolder = ExportFolder.CACHE;
        mBitrate = 6 * 1024 * 1024;
        mDistance = -1.0;
        mFov = -1.0;
        mExtraMatrix = null;
        mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType) + (ShareSingleUtils.isOutputAsPhoto(shareType, mWork) ? ".jpg" : ".mp4");
        mNeedExport = true;
    }

    /**
     * Adds only the model string to the panoramic video baseline.
     */
    private void buildPanoVideoParams(ShareType shareType) {
        buildBasicPanoVideoParams(shareType);
        mModel = "OneAndroid.Panorama.Video";
    }

    /**
     * Same baseline as buildPanoVideoParams, differing only in the model string.
     */
    private void buildVr180VideoParams(ShareType shareType) {
        buildBasicPanoVideoParams(shareType);
        mModel = "OneAndroid.Vr180.Video";
    }

    /**
     * The source is used directly: its own dimensions, quality 100, neutral fov and distance, no
     * export, and the target path pointing at the source, with the model read from the source's
     * metadata.
     */
    private void buildInputAndOutputNormalPhotoParams(ShareParams shareParams) {
        mHeight = shareParams.mWork.getHeight();
        mWidth = shareParams.mWork.getWidth();
        mQuality = 100;
        mFov = -1.0;
        mDistance = -1.0;
        mExtraMatrix = null;

        mTargetPath = null;
        mNeedExport = false;
        mTargetPath = shareParams.mWork.getUrlForParse();
        mModel = getExportModel(shareParams);
    }

    /**
     * Video counterpart of the photo pass-through, keeping the source bitrate instead of setting a
     * quality.
     */
    private void buildInputAndOutputNormalVideoParams(ShareParams shareParams) {
        mHeight = shareParams.mWork.getHeight();
        mWidth = shareParams.mWork.getWidth();
        mBitrate = shareParams.mWork.getBitrate();
        mFov = -1.0;
        mDistance = -1.0;
        mExtraMatrix = null;

        mNeedExport = false;
        mTargetPath = shareParams.mWork.getUrlForParse();
        mModel = getExportModel(shareParams);
    }

    /**
     * Tall ratios (9:16 or narrower) get height 1280, others 720, with integer width, e.g. 1:1
     * gives 720x720 and 9:16 gives 1280x720 portrait; fov, distance and extra matrix come from the
     * viewer state in ShareParams.
     */
    private void buildLittleStarVideoParams(ShareType shareType, ShareParams shareParams) {
        if ((float) shareParams.mRatioWidth / shareParams.mRatioHeight <= (float) 9 / (float) 16) {
            mHeight = 1280;
        } else {
            mHeight = 720;
        }
        mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
        ExportFolder exportFolder = ExportFolder.NON360;
        mBitrate = 3 * 1024 * 1024;

        mFov = shareParams.mFov;
        mDistance = shareParams.mDistance;
        mExtraMatrix = shareParams.mExtraMatrix;

        mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType) + (ShareSingleUtils.isOutputAsPhoto(shareType, mWork) ? ".jpg" : ".mp4");
        mNeedExport = true;

        mModel = "OneAndroid.Animation.Video";
    }

    /**
     * Fixed sizes per aspect ratio, e.g. 16:9 is 1920x1080, 9:16 is 1008x1792 and 47:20 is
     * 2538x1080 (1080*47/20); a ratio not listed leaves size and bitrate as they were, while path,
     * export flag, fov and distance are still set.
     */
    private void buildBasicNewPanoOutputNormalVideoParams(ShareType shareType, ShareParams shareParams) {
        if (shareParams.mRatioHeight == 9 && shareParams.mRatioWidth == 16) {
            mHeight = 1080;
            mWidth = 1920;
            mBitrate = 8 * 1024 * 1024;

        } else if (shareParams.mRatioHeight == 1 && shareParams.mRatioWidth == 1) {
            mHeight = 1280;
            mWidth = 1280;
            mBitrate = 8 * 1024 * 1024;

        } else if (shareParams.mRatioHeight == 16 && shareParams.mRatioWidth == 9) {
            mHeight = 1792;
            mWidth = 1008;
            mBitrate = 8 * 1024 * 1024;

        } else if (shareParams.mRatioHeight == 3 && shareParams.mRatioWidth == 4) {
            mWidth = 1440;
            mHeight = 1080;
            mBitrate = 8 * 1024 * 1024;

        } else if (shareParams.mRatioWidth == 47 && shareParams.mRatioHeight == 20) {
            mWidth = 2538;
            mHeight = 1080;
            mBitrate = 10 * 1024 * 1024;
        }

        ExportFolder exportFolder = ExportFolder.NON360;
        mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType) + (ShareSingleUtils.isOutputAsPhoto(shareType, mWork) ? ".jpg" : ".mp4");
        mNeedExport = true;
        mExtraMatrix = null;
        mFov = shareParams.mFov;
        mDistance = shareParams.mDistance;
    }

    /**
     * Fix frame, bullet time and 90 planar share one sizing table and differ only in the model
     * string.
     */
    private void buildFixFrameParams(ShareType shareType, ShareParams shareParams) {
        buildBasicNewPanoOutputNormalVideoParams(shareType, shareParams);
        mModel = "OneAndroid.FixFrame.Video";
    }

    private void buildBulletTimeParams(ShareType shareType, ShareParams shareParams) {
        buildBasicNewPanoOutputNormalVideoParams(shareType, shareParams);
        mModel = "OneAndroid.BulletTime";
    }

    private void build90PlanarParams(ShareType shareType, ShareParams shareParams) {
        buildBasicNewPanoOutputNormalVideoParams(shareType, shareParams);
        mModel = "OneAndroid.90Planar.Video";
    }

    /**
     * Photo counterpart of the little star video sizing: same 720 or 1280 height rule, quality 95
     * instead of a bitrate, and a NON360 path.
     */
    private void buildBasicOutNormalPhotoParams(ShareType shareType, ShareParams shareParams) {
        if ((float) shareParams.mRatioWidth / shareParams.mRatioHeight <= (float) 9 / (float) 16) {
            mHeight = 1280;
        } else {
            mHeight = 720;
        }
        mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
        ExportFolder exportFolder = ExportFolder.NON360;
        mQuality = 95;
        mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType) + (ShareSingleUtils.isOutputAsPhoto(shareType, mWork) ? ".jpg" : ".mp4");
        mNeedExport = true;
        mFov = shareParams.mFov;
        mDistance = shareParams.mDistance;
        mExtraMatrix = shareParams.mExtraMatrix;
    }

    private void buildLittleStarPhotoParams(ShareType shareType, ShareParams shareParams) {
        buildBasicOutNormalPhotoParams(shareType, shareParams);
        mModel = "OneAndroid.LittleStar.Photo";
    }

    private void buildSnapshotParams(ShareType shareType, ShareParams shareParams) {
        buildBasicOutNormalPhotoParams(shareType, shareParams);
        mModel = "OneAndroid.Snapshot.Photo";
    }

    /**
     * Panoramic photo baseline: rounded source height, 2:1 width, quality 95, a CACHE path and
     * neutral fov and distance.
     */
    private void buildBasicOutputPanoPhotoParams(ShareType shareType, ShareParams shareParams) {
        mHeight = ShareSystemUtils.convertToFourMultipleSize(shareParams.mWork.getHeight());
        mWidth = 2 * mHeight;
        mQuality = 95;
        ExportFolder exportFolder = ExportFolder.CACHE;
        mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType) + (ShareSingleUtils.isOutputAsPhoto(shareType, mWork) ? ".jpg" : ".mp4");
        mNeedExport = true;
        mFov = -1.0;
        mDistance = -1.0;
        mExtraMatrix = null;
    }

    private void buildPanoPhotoParams(ShareType shareType, ShareParams shareParams) {
        buildBasicOutputPanoPhotoParams(shareType, shareParams);
        mModel = "OneAndroid.Panorama.Photo";
    }

    /**
     * fov and distance are set after the baseline call because the baseline resets them to -1.
     */
    private void buildMirrorParams(ShareType shareType, ShareParams shareParams) {
        buildBasicOutputPanoPhotoParams(shareType, shareParams);
        mFov = shareParams.mFov;
        mDistance = shareParams.mDistance;
        mModel = "OneAndroid.Mirror.Photo";
    }

    /**
     * Only exactly 9:16 gets the fixed 720x1280; every other ratio keeps height 720, e.g. 16:9
     * gives width 1280, 4:3 gives 960 and 1:1 gives 720.
     */
    private void buildTemplateAnimationParams(ShareType shareType, ShareParams shareParams) {
        if (shareParams.mRatioWidth == 9 && shareParams.mRatioHeight == 16) {
            mWidth = 720;
            mHeight = 1280;
        } else {
            mHeight = 720;
            mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
        }
        mBitrate = 3 * 1024 * 1024;
        ExportFolder exportFolder = ExportFolder.NON360;
        mFov = -1.0;
        mDistance = -1.0;
        mExtraMatrix = null;
        mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType) + (ShareSingleUtils.isOutputAsPhoto(shareType, mWork) ? ".jpg" : ".mp4");
        mNeedExport = true;
        mModel = "OneAndroid.Animation.Photo";
    }

    /**
     * Heights above 1920 are capped to 1920 without rounding, e.g. 2880 gives 1920, while 1440
     * goes through convertToFourMultipleSize.
     */
    private int getMaxHeight(int imageHeight) {
        return imageHeight <= 1920 ? ShareSystemUtils.convertToFourMultipleSize(imageHeight) : 1920;
    }

    /**
     * Photo outputs have no duration, photo inputs rendered as video use the fixed template
     * length, and video inputs keep the duration from ShareParams.
     */
    private long getDuration(ShareType shareType, ShareParams shareParams) {
        if (ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
            return 0;
        } else if (ShareSingleUtils.isInputAsPhoto(shareParams.mWork) && !ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
            return SHARE_SINGLE_TEMPLATE_ANIMATION_DURATION;
        } else {
            return shareParams.mDuration;
        }
    }

    /**
     * Order matters: 100 is also divisible by 50 and 25, but the first check maps it to 25.
     * Traced: 50 gives 50, 25 gives 25, 48 gives 24, 120 gives 24 (120 % 24 == 0), 60 gives 30,
     * and a reported 0 gives 25.
     */
    public int getFps(ShareType shareType, ShareTarget shareTarget, ShareParams shareParams) {
        if (ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
            return 0;
        } else if (ShareSingleUtils.isInputAsPhoto(shareParams.mWork) && !ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
            return 30;
        } else if (shareTarget instanceof ShareTarget_GoogleStreetView) {
            return 7;
        } else {
            int fps = shareParams.mWork.getFps();
            if (fps % 100 == 0) {
                return 25;
            } else if (fps % 50 == 0) {
                return 50;
            } else if (fps % 25 == 0) {
                return 25;
            } else if (fps % 24 == 0) {
                return 24;
            } else {
                return 30;
            }
        }
    }

    /**
     * When the metadata yields no model (null or empty), a generic photo or video model is picked
     * from mWork.isPhoto().
     */
    private String getExportModel(ShareParams shareParams) {
        String modelMetadata = ARMetadtaUtils.getModel(SourceFactory.create(shareParams.mWork.getUrlForParse()));
        if (modelMetadata == null || modelMetadata.equals("")) {
            return mWork.isPhoto() ? "OneAndroid.Normal.Photo" : "OneAndroid.Normal.Video";
        } else {
            return modelMetadata;
        }
    }

    /**
     * Photo outputs use a flat 3 MiB estimate. For video, 10,000 ms at 6 MiB per second gives 10 *
     * (786,432 + 65,536) = 8,519,680 bytes, where the added 64 KiB per second is left out only for
     * TEMPLATE_ANIMATION.
     */
    private long getShareEstimatedSize(ShareType shareType) {
        if (ShareSingleUtils.isOutputAsPhoto(shareType, mWork)) {
            return 3 * 1024 * 1024;
        } else {
            // seconds times bytes per second
            float duration = (float) mDuration / 1000f;
            float bitrate = (float) mBitrate / 8f;
            if (shareType != ShareType.TEMPLATE_ANIMATION) {
                bitrate = bitrate + 64f * 1024;
            }
            float estimatedSize = duration * bitrate;
            return (long) estimatedSize;
        }
    }

    /**
     * Only NON360 uses the current storage path; DCIM and CACHE both sit under the internal root.
     */
    private String getExportStorage(ExportFolder exportFolder) {
        if (exportFolder == ExportFolder.NON360) {
            return FrameworksSystemUtils.getCurrentStoragePath();
        } else {
            return FrameworksSystemUtils.getInternalRootPath();
        }
    }

    /**
     * The CACHE folder splits photo and video outputs by isOutputAsPhoto.
     */
    private String getExportMainFolder(ExportFolder exportFolder, ShareType shareType) {
        switch (exportFolder) {
            case NON360: {
                return Share.getInstance().getShareDependency().getGalleryUnPanoramaFolderPath();
            }
            case DCIM: {
                return "/DCIM/Camera/";
            }
            default: {
                return ShareAppConstants.Constants.DIR_MAIN_EXPORT
                        + (ShareSingleUtils.isOutputAsPhoto(shareType, mWork) ? "photo/" : "video/");
            }
        }
    }

    /**
     * Gallery-visible files are named by date; cache files get a name from getFileNameMd5, built
     * from the share type, this item and the work's identical key.
     */
    private String getExportFileName(ExportFolder exportFolder, ShareType shareType) {
        switch (exportFolder) {
            case NON360:
            case DCIM: {
                return ShareSingleUtils.getFileNameDateFormat();
            }
            case CACHE: {
                return ShareSingleUtils.getFileNameMd5(shareType, this, mWork.getIdenticalKey());
            }
            default: {
                return null;
            }
        }
    }

    @Override
    IShareDependency.ExportParams.ExportType getExportType(ShareType shareType, ShareParams shareParams) {
        switch (shareType) {
            case VR180_MIRROR:
                return IShareDependency.ExportParams.ExportType.VR180_MIRROR;
            case VR180_VIDEO:
                return IShareDependency.ExportParams.ExportType.VR180_VIDEO;
            case VR180_90_PLANAR:
                return IShareDependency.ExportParams.ExportType.VR180_90_PLANAR;
            case VR180_SNAPSHOT:
                return IShareDependency.ExportParams.ExportType.VR180_SNAPSHOT;
            case TEMPLATE_ANIMATION:
                return IShareDependency.ExportParams.ExportType.TEMPLATE_ANIMATION;
            case FIX_FRAME:
                return IShareDependency.ExportParams.ExportType.FIX_FRAME;
            case BULLET_TIME:
                return IShareDependency.ExportParams.ExportType.BULLET_TIME;
            case PANORAMA360_CAPTURE:
                return IShareDependency.ExportParams.ExportType.CAPTURE_PANO_VIDEO;
            case NORMAL:
                return IShareDependency.ExportParams.ExportType.UNPANO;
            default:
                return IShareDependency.ExportParams.ExportType.PANO_PHOTO;
        }
    }

    @Override
    protected IShareDependency.ShareItemType getShareItemType(ShareItem shareItem) {
        return IShareDependency.ShareItemType.ShareItemSingleOriginal;
    }

    @Override
    public IShareDependency.ExportParams buildExportParams() {
        IShareDependency.ExportParams exportParams = super.buildExportParams();
        if (mExportType == IShareDependency.ExportParams.ExportType.TEMPLATE_ANIMATION) {
            exportParams.mTemplateAnimationStates = TemplateAnimation.getAnimationStates(mTemplateAnimationType);
            exportParams.mTemplateInterpolators = TemplateAnimation.getInterpolators(mTemplateAnimationType);
        }
        if (mExportType == IShareDependency.ExportParams.ExportType.FIX_FRAME
                || mExportType == IShareDependency.ExportParams.ExportType.CAPTURE_PANO_VIDEO
                || mExportType == IShareDependency.ExportParams.ExportType.BULLET_TIME
                || mExportType == IShareDependency.ExportParams.ExportType.VR180_90_PLANAR
                || mExportType == IShareDependency.ExportParams.ExportType.VR180_VIDEO) {
            exportParams.mBgmUrl = mBgmUrl;
            exportParams.mBgmOffset = mBgmOffset;
            exportParams.mRollingShutterAntiShake = mRollingShutterAntiShake;
            exportParams.mIsDirectionalAntiShake = mIsDirectionalAntiShake;
            exportParams.mStateList = mStateList;
            exportParams.mTrimStart = mTrimStart;
            exportParams.mTrimEnd = mTrimEnd;
            exportParams.mSpeedSectionList = mSpeedSectionList;
            exportParams.mBgmWeight = mBgmWeight;
            exportParams.mBgmDuration = mBgmDuration;
            exportParams.mDefaultSpeed = mDefaultSpeed;
            exportParams.mMotionBlur = mMotionBlur;
            exportParams.mDrifterOptimize = mDrifterOptimize;
            exportParams.mDashBoardSpeedOn = mDashBoardSpeedOn;
            exportParams.mDashBoardElevationOn = mDashBoardElevationOn;
            exportParams.mDashBoardDirectionOn = mDashBoardDirectionOn;
            exportParams.mDashBoardDistanceOn = mDashBoardDistanceOn;
            exportParams.mDashBoardGradeOn = mDashBoardGradeOn;
            exportParams.mDashBoardTrackOn = mDashBoardTrackOn;
            exportParams.mDashBoardUnitSystem = mDashBoardUnitSystem;
            exportParams.mDashBoardGpsDataList = mDashBoardGpsDataList;
            exportParams.mDashBoardGpsStartTime = mDashBoardGpsStartTime;
            // A 30 fps source is flagged for 29.97 output only when isMax2Mins holds, while a 24
            // fps source is always flagged for 23.98.
            exportParams.mExportFps29P97 = mWork.getFps() == 30 && isMax2Mins();
            exportParams.mExportFps23p98 = mWork.getFps() == 24;
        }
        // Both 3D flags hold only for VR180_VIDEO, which is exported as left-right 3D.
        exportParams.mIsLeftRight3D = mExportType == IShareDependency.ExportParams.ExportType.VR180_VIDEO;
        exportParams.mIsOutput3D = mExportType == IShareDependency.ExportParams.ExportType.VR180_VIDEO;
        exportParams.mCachePath = mCachePath;
        return exportParams;
    }

    /**
     * Strictly greater than, so a duration of exactly 120000 returns false.
     */
    private boolean isMax2Mins() {
        return mDuration > 120000;
    }

    @Override
    public String toString() {
        // Appends this class's fields to the base description, printing a null speed section list
        // as "null".
        return super.toString() +
                "{mBgmUrl='" + mBgmUrl + '\'' +
                ", mBgmOffset=" + mBgmOffset +
                ", mRollingShutterAntiShake=" + mRollingShutterAntiShake +
                ", mIsDirectionalAntiShake=" + mIsDirectionalAntiShake +
                ", mStateList=" + mStateList +
                ", mTrimStart=" + mTrimStart +
                ", mTrimEnd=" + mTrimEnd +
                ", mSpeedSectionList=" + (mSpeedSectionList != null ? mSpeedSectionList.toString() : null) +
                ", mTemplateAnimationType=" + mTemplateAnimationType +
                ", mBgmWeight=" + mBgmWeight +
                ", mBgmDuration=" + mBgmDuration +
                ", mMotionBlur=" + mMotionBlur +
                ", mDrifterOptimize=" + mDrifterOptimize +
                ", mDashBoardSpeedOn=" + mDashBoardSpeedOn +
                ", mDashBoardElevationOn=" + mDashBoardElevationOn +
                ", mDashBoardDirectionOn=" + mDashBoardDirectionOn +
                ", mDashBoardDistanceOn=" + mDashBoardDistanceOn +
                ", mDashBoardGradeOn=" + mDashBoardGradeOn +
                ", mDashBoardTrackOn=" + mDashBoardTrackOn +
                ", mDashBoardUnitSystem=" + mDashBoardUnitSystem +
                ", mDashBoardGpsDataList=" + mDashBoardGpsDataList +
                ", mDashBoardGpsStartTime=" + mDashBoardGpsStartTime +
                ", mCachePath=" + mCachePath +
                '}';
    }

}
