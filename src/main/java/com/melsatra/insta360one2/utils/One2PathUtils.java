/*
 * Builds absolute paths on external storage for camera media, HDR and seamless intermediate
 * images, thumbnails, downloads, splash and logo caches and other cache files. Nearly every getter
 * prefixes the cached root path and passes the directory through
 * FileUtils.createDirectoryIfNeeded, so merely asking for a path creates its folder. The
 * WithoutCreate variants only build the string. File-path getters take a folder getter's result
 * and append a name derived from the caller's input: the name with its extension removed, an MD5
 * of a key, or a thumbnail key. The one piece of shared state is ROOT_PATH, set in the static
 * initializer and refilled by getRootPath if it is null.
 */
package com.melsatra.insta360one2.utils;

import android.os.Environment;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360one2.export.ThumbnailGenerator;
import com.melsatra.insta360one2.model.work.OneWork;

import java.io.File;

public class One2PathUtils {

    /**
     * Used only by getWorkNameWithoutSuffix to report names it cannot split.
     */
    private static Logger sLogger = Logger.getLogger(One2PathUtils.class);

    /**
     * Absolute path of external storage, computed once and shared by every getter except
     * getMigrationFolder; it is not final so getRootPath can refill it.
     */
    private static String ROOT_PATH;

    static {
        // initialize root path
        ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    // ---------------------------------------------------------------------------------------------
    //
    // 外部系统路径
    //
    // ---------------------------------------------------------------------------------------------

    /**
     * /storage/sdcard/DCIM/Camera/
     */
    public static String getDCIMFolder() {
        // Built from the root path, whereas getMigrationFolder asks the platform for the public
        // DCIM directory.
        return FileUtils.createDirectoryIfNeeded(getRootPath() + "/DCIM/Camera/");
    }

    public static String getOriginFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + One2AppConstants.Constants.DIR_MAIN_GALLERY_ORIGINAL);
    }

    /**
     * 获得旧版迁移文件的原始数据目录
     *
     * @return /storage/sdcard/Insta360OneR/Migration/OneX/
     */
    public static String getMigrationOldFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + "/Insta360OneR/Migration/OneX/");
    }

    public static String getMigrationFolder() {
        // Ignores ROOT_PATH and follows whatever directory Environment reports for public DCIM.
        return FileUtils.createDirectoryIfNeeded(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM) + "/Insta360/Migration/OneX/");
    }

    public static String getPhotoFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + One2AppConstants.Constants.DIR_MAIN_GALLERY_ORIGINAL_PHOTO);
    }

    public static String getStickerPhotoFolder() {
        // Stickers share the photo folder, so changing getPhotoFolder moves them too.
        return getPhotoFolder();
    }

    public static String getVideoFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + One2AppConstants.Constants.DIR_MAIN_GALLERY_ORIGINAL_VIDEO);
    }

    public static String getBulletTimeFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + One2AppConstants.Constants.DIR_MAIN_GALLERY_ORIGINAL_BULLET_TIME);
    }


    // ---------------------------------------------------------------------------------------------
    //
    // 应用路径
    //
    // ---------------------------------------------------------------------------------------------

    public static String getHDRUnusedPath(String workName, String fileName) {
        // The output name is always forced to ".jpg" whatever extension fileName had; the folder
        // is per work.
        return getHDRUnusedFolder(workName) + FileUtils.removeFileExtension(fileName) + ".jpg";
    }

    public static String getHDRUnusedFolder(String workName) {
        // Gives each work its own subfolder named after the work with its extension removed, and
        // ends with File.separator so a file name can be appended directly.
        return FileUtils.createDirectoryIfNeeded(getRootPath() + One2AppConstants.Constants.DIR_MAIN_APP_HDR_UNUSED +
                FileUtils.removeFileExtension(workName) + File.separator);
    }

    public static String getHDRUsingPath(String workName, String fileName) {
        return getHDRUsingFolder(workName) + FileUtils.removeFileExtension(fileName) + ".jpg";
    }

    public static String getHDRUsingFolder(String workName) {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + One2AppConstants.Constants.DIR_MAIN_APP_HDR_USING +
                FileUtils.removeFileExtension(workName) + File.separator);
    }

    /**
     * 拼接的全景图
     */
    public static String getHDRStitchPath(String fileName) {
        return getHDRStitchFolder() + FileUtils.removeFileExtension(fileName) + ".jpg";
    }

    /**
     * 拼接的全景图
     */
    private static String getHDRStitchFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + One2AppConstants.Constants.DIR_MAIN_CACHE_HDR_STITCH);
    }

    /**
     * 只是获取路径，不创建
     */
    public static String getHDRUsingFolderWithoutCreate(String workName) {
        // Same string that getHDRUsingFolder hands to createDirectoryIfNeeded, but nothing is
        // created on disk; keep both layouts in step when either changes.
        return getRootPath() + One2AppConstants.Constants.DIR_MAIN_APP_HDR_USING + FileUtils.removeFileExtension(workName) + File.separator;
    }

    public static String getSeamlessUnusedPath(String workName, String fileName) {
        return getSeamlessUnusedFolder(workName) + FileUtils.removeFileExtension(fileName) + ".jpg";
    }

    public static String getSeamlessUnusedFolder(String workName) {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + One2AppConstants.Constants.DIR_MAIN_APP_SEAMLESS_UNUSED +
                FileUtils.removeFileExtension(workName) + File.separator);
    }

    public static String getSeamlessUsingPath(String workName, String fileName) {
        return getSeamlessUsingFolder(workName) + FileUtils.removeFileExtension(fileName) + ".jpg";
    }

    public static String getSeamlessUsingFolder(String workName) {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + One2AppConstants.Constants.DIR_MAIN_APP_SEAMLESS_USING +
                FileUtils.removeFileExtension(workName) + File.separator);
    }

    public static String getSeamlessUsingFolderWithoutCreate(String workName) {
        // Non-creating twin of getSeamlessUsingFolder; same layout rule as the HDR pair.
        return getRootPath() + One2AppConstants.Constants.DIR_MAIN_APP_SEAMLESS_USING + FileUtils.removeFileExtension(workName) + File.separator;
    }

    public static String getOffsetOptimizedPath(String fileName) {
        return getOffsetOptimizedFolder() + FileUtils.removeFileExtension(fileName) + ".jpg";
    }

    private static String getOffsetOptimizedFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + One2AppConstants.Constants.DIR_MAIN_APP_OFFSET_OPTIMIZED);
    }

    public static String getProjectPath(String name) {
        // name is used verbatim, for example "abc" becomes project folder + "record_abc.gzip".
        return getProjectFolder() + "record_" + name + ".gzip";
    }

    private static String getProjectFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + One2AppConstants.Constants.DIR_MAIN_PROJECT_PLAYER);
    }

    public static String getWorkThumbnailPath(String workName, String key) {
        // The key is hashed with MD5Util, so equal keys always map to the same cached file inside
        // the work's folder.
        return getWorkThumbnailFolder(workName) + MD5Util.getMD5String(key) + ".jpg";
    }

    private static String getCaptureThumbnailRootFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + One2AppConstants.Constants.DIR_MAIN_CACHE_CAPTURE_THUMBNAIL);
    }

    private static String getAlbumThumbnailRootFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + One2AppConstants.Constants.DIR_MAIN_CACHE_ALBUM_THUMBNAIL);
    }

    private static String getWorkThumbnailFolder(String workName) {
        // Unlike the HDR and seamless folders, workName keeps its extension and no File.separator
        // is added here.
        return FileUtils.createDirectoryIfNeeded(getRootPath() + One2AppConstants.Constants.DIR_MAIN_CACHE_WORK_THUMB + workName);
    }

    public static String getAlbumThumbnailPath(OneWork work) {
        // Only the per-work folder is created, never the jpg file. The folder name comes from
        // getWorkNameWithoutSuffix and the file name from ThumbnailGenerator's identical key.
        return FileUtils.createDirectoryIfNeeded(getAlbumThumbnailRootFolder() + getWorkNameWithoutSuffix(work)) + File.separator
                + ThumbnailGenerator.getInstance().getThumbnailIdenticalKey(work) + ".jpg";
    }

    public static String getCaptureThumbnailPath(IWork work) {
        // Same layout as getAlbumThumbnailPath but under the capture-thumbnail root, and it
        // accepts any IWork.
        return FileUtils.createDirectoryIfNeeded(getCaptureThumbnailRootFolder() + getWorkNameWithoutSuffix(work)) + File.separator
                + ThumbnailGenerator.getInstance().getThumbnailIdenticalKey(work) + ".jpg";
    }

    /**
     * Cuts at the first dot, so "IMG_1.insp" gives "IMG_1" and "a.b.insv" gives "a". A null name
     * maps to "unknown1". A name with no dot, including an empty one, maps to "unknown2", so all
     * such works share one folder. A name starting with "." yields "", placing the file directly
     * in the root thumbnail folder.
     */
    private static String getWorkNameWithoutSuffix(IWork work) {
        String name = work.getName();
        if (null == name) {
            sLogger.e("getWorkNameWithoutSuffix, but name is null");
            return "unknown1";
        }
        int index = name.indexOf(".");
        if (index < 0) {
            sLogger.e("getWorkNameWithoutSuffix, but name do not contains (.)");
            return "unknown2";
        }
        return name.substring(0, index);
    }

    public static String getAppDownloadFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + One2AppConstants.Constants.DIR_MAIN_APP_APP);
    }

    public static String getFirmwareDownloadFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + One2AppConstants.Constants.DIR_MAIN_APP_FIRMWARE);
    }

    public static String getSampleDownloadFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + One2AppConstants.Constants.DIR_MAIN_APP_SAMPLE);
    }

    /**
     * 开机图原图缓存路径
     */
    public static String getLogoOriginImgCacheFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + One2AppConstants.Constants.DIR_MAIN_CACHE_LOGO_ORIGINAL_IMG);
    }

    /**
     * 开机图文件最终缓存路径
     */
    public static String getLogoCacheFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + One2AppConstants.Constants.DIR_MAIN_APP_CUSTOMIZED_LOGO);
    }

    public static String getDirMainAppSplashZipPath(boolean usingSn) {
        // usingSn picks the serial-number variant of the splash folder; the temp and data getters
        // below follow the same choice.
        return FileUtils.createDirectoryIfNeeded(getRootPath() + (usingSn ?
                One2AppConstants.Constants.DIR_MAIN_APP_SPLASH_WITH_SERIAL_ZIP : One2AppConstants.Constants.DIR_MAIN_APP_SPLASH_WITHOUT_SERIAL_ZIP));
    }

    public static String getDirMainAppSplashTempPath(boolean usingSn) {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + (usingSn ?
                One2AppConstants.Constants.DIR_MAIN_APP_SPLASH_WITH_SERIAL_TEMP : One2AppConstants.Constants.DIR_MAIN_APP_SPLASH_WITHOUT_SERIAL_TEMP));
    }

    public static String getDirMainAppSplashDataPath(boolean usingSn) {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + (usingSn ?
                One2AppConstants.Constants.DIR_MAIN_APP_SPLASH_WITH_SERIAL_DATA : One2AppConstants.Constants.DIR_MAIN_APP_SPLASH_WITHOUT_SERIAL_DATA));
    }

    // ---------------------------------------------------------------------------------------------
    //
    // 缓存文件夹
    //
    // ---------------------------------------------------------------------------------------------

    public static String getCacheDir() {
        // Uses the framework-level DIR_MAIN_CACHE constant instead of One2AppConstants.
        return FileUtils.createDirectoryIfNeeded(getRootPath() + FrameworksAppConstants.Constants.DIR_MAIN_CACHE);
    }

    /**
     * 视频裁剪下载的缓存目录
     */
    public static String getAlbumTrimDownloadCacheDir() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + One2AppConstants.Constants.DIR_MAIN_CACHE_ALBUM_TRIM_DOWNLOAD);
    }

    // ---------------------------------------------------------------------------------------------
    //
    // 无所分类路径
    //
    // ---------------------------------------------------------------------------------------------

    private static String getRootPath() {
        // Fallback for when the static initializer's value is null; the value is read from
        // Environment again.
        if (ROOT_PATH == null) {
            ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return ROOT_PATH;
    }

    public static String getNoMediaFilePath() {
        // Only the main directory is created; the returned ".nomedia" path names a file the caller
        // must create itself.
        return FileUtils.createDirectoryIfNeeded(getRootPath() + FrameworksAppConstants.Constants.DIR_MAIN)
                + ".nomedia";
    }


    // ---------------------------------------------------------------------------------------------
    //
    // 功能路径
    //
    // ---------------------------------------------------------------------------------------------

    /**
     * 生成带增量字段的snapshot路径
     */
    public static String getSnapshotPath(String startTime) {
        // Builds the candidate "Snapshot_<startTime>.jpg" inside DCIM/Camera, and
        // FrameworksSystemUtils.getIncreasingFileName derives a name from it. That result is
        // appended to the folder as a bare file name. getDCIMFolder runs three times here, each
        // time checking or creating the folder.
        return getDCIMFolder() + FrameworksSystemUtils.getIncreasingFileName(getDCIMFolder() + "Snapshot_" + startTime +
                ".jpg", getDCIMFolder(), ".jpg");
    }

    /**
     * 获取工程需要用的 gyro 缓存文件
     */
    public static String getWorkGyroFileCachePath(String fileName) {
        // The extension is swapped for ".gyro" and the cache folder is created, but the file
        // itself is not.
        return FileUtils.createDirectoryIfNeeded(getRootPath() + One2AppConstants.Constants.DIR_MAIN_CACHE_WORK_GYRO_FILE) +
                FileUtils.removeFileExtension(fileName) + ".gyro";
    }

    /**
     * 获取 【Export】 缓存文件夹位置。
     */
    public static String getCacheExportDir() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + One2AppConstants.Constants.DIR_MAIN_CACHE_EXPORT);
    }

    private static String getBleRemoteFileName(String downloadUrl) {
        return downloadUrl.split("/")[downloadUrl.split("/").length - 1];
    }

    public static String getBleRemoteFirmwarePath(String downloadUrl) {
        // The firmware folder is created; the downloaded file name is appended unchanged.
        return FileUtils.createDirectoryIfNeeded(getRootPath() + One2AppConstants.Constants.DIR_MAIN_CACHE_BLE_REMOTE_FIRMWARE) +
                getBleRemoteFileName(downloadUrl);
    }

}
