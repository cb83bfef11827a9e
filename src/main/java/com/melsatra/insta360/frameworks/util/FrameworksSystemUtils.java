/*
 * Static helpers built on the app-wide FrameworksApplication instance: screen size and unit
 * conversion, network and permission checks, storage paths and sizes, readable formatting of
 * times, counts and sizes, file-type tests by extension, and app, process and device information.
 * No mutable state is kept between calls, and most methods use the application context rather than
 * one passed in by a caller. The storage helpers share one convention: getExternalFilesDirs and
 * getAllStorageRootPaths put the primary volume at index 0 and the secondary at index 1. The
 * boolean preference "setting_storage_location", which defaults to true, picks primary when true
 * and secondary when false.
 */
package com.melsatra.insta360.frameworks.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Outline;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.rajawali3d.math.Quaternion;

public class FrameworksSystemUtils {

    private static final Logger sLogger = Logger.getLogger(FrameworksSystemUtils.class);
    /**
     * Exclusive upper bound on the "(n)" indices getIncreasingFileName probes, so it checks 1
     * through 199 and never returns an index above 200.
     */
    private static final int STICKER_INDEX_MAX = 200;

    /**
     * Size of the default display as {width, height} in pixels for its current rotation, as
     * Display.getSize reports it.
     */
    public static int[] getScreenSize() {
        WindowManager wm = (WindowManager) FrameworksApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return new int[]{size.x, size.y};
    }

    /**
     * Sorts the display's two sides so the result matches the requested orientation whatever the
     * current rotation: for a 1080×1920 display, ORIENTATION_LANDSCAPE gives {1920, 1080} and any
     * other value, portrait included, gives {1080, 1920}.
     */
    public static int[] getScreenSize(int orientation) {
        WindowManager wm = (WindowManager) FrameworksApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        int width = Math.max(size.x, size.y);
        int height = Math.min(size.x, size.y);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return new int[]{width, height};
        } else {
            return new int[]{height, width};
        }
    }

    /**
     * Measures the decor view's visible display frame, the part of the window not covered by
     * system windows, so it can be smaller than the display; a null activity yields {0, 0}.
     */
    public static int[] getScreenSize(Activity activity) {
        if (activity != null) {
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            return new int[]{frame.width(), frame.height()};
        } else {
            return new int[]{0, 0};
        }
    }

    /**
     * Converts with the application's display metrics and truncates toward zero: at density 3,
     * 16.5 dp is 49.5 px and returns 49.
     */
    public static int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, FrameworksApplication.getInstance().getResources().getDisplayMetrics());
    }

    /**
     * Like dp2px, but the scale also includes the user's font size setting, so the result changes
     * when that setting changes.
     */
    public static int sp2px(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, FrameworksApplication.getInstance().getResources().getDisplayMetrics());
    }

    public static int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's own "status_bar_height" dimension by name; an identifier of 0
        // means it was not found, and the method then returns 0.
        int resourceId = FrameworksApplication.getInstance().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = FrameworksApplication.getInstance().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static String getSystemLanguage() {
        // Reads the locale of the application's current configuration and returns only its
        // language code, without region.
        Locale locale = FrameworksApplication.getInstance().getResources().getConfiguration().locale;
        return locale.getLanguage();
    }

    /**
     * A fixed 56 dp converted to pixels, not measured from any actual bar.
     */
    public static int getHeaderBarHeight() {
        return dp2px(56);
    }

    public static boolean isPackageAvailable(Context context, String targetPackageName) {
        // Walks every installed package the package manager returns and compares names ignoring
        // case, returning on the first match.
        List<PackageInfo> pi = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < pi.size(); i++) {
            String packageName = pi.get(i).packageName;
            if (packageName.equalsIgnoreCase(targetPackageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first permission not granted; an empty array skips the loop and returns true.
     */
    public static boolean checkPermissions(String[] permissions) {
        int TAG = -1;
        for (String permission : permissions) {
            TAG = ContextCompat.checkSelfPermission(FrameworksApplication.getInstance(), permission);
            if (TAG != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Picks a format by how close the timestamp is to now, comparing calendar fields in the
     * default time zone: same day within a minute gives the just-now string, within five minutes
     * the minutes-ago string, otherwise HH:mm; the previous day in the same month gives the
     * yesterday string plus HH:mm; other days this year MM-dd HH:mm; other years the full date
     * with seconds.
     */
    public static String getDefaultTimeFormat(long timestamp) {
        Date date = new Date(timestamp);
        Date curDate = new Date();
        if (date.getYear() == curDate.getYear()) {
            if (date.getMonth() == curDate.getMonth() && date.getDate() == curDate.getDate()) {
                long offset = curDate.getTime() - date.getTime();
                // A timestamp later than now on the same day gives a negative offset, which also
                // lands in this branch.
                if (offset <= 1 * 60 * 1000) {
                    return FrameworksApplication.getInstance().getString(R.string.just_now);
                } else if (offset > 1 * 60 * 1000 && offset <= 5 * 60 * 1000) {
                    // The cast applies to offset before the division, so the count is whole
                    // minutes rounded down: 150000 ms gives 2 and 300000 ms gives 5.
                    return FrameworksApplication.getInstance().getString(R.string.mins_ago, (int) offset / (60 * 1000));
                }
                return new SimpleDateFormat("HH:mm").format(date);
            } else if (date.getMonth() == curDate.getMonth() && curDate.getDate() - date.getDate() == 1) {
                return FrameworksStringUtils.getInstance().getString(R.string.yesterday) + " " + new SimpleDateFormat("HH:mm").format(date);
            } else {
                return new SimpleDateFormat("MM-dd HH:mm").format(date);
            }
        } else {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        }
    }

    /**
     * Builds "35" followed by thirteen digits, each the length of one Build field modulo 10 (a
     * 12-character brand contributes 2). That string's hash forms the UUID's high half and the
     * serial's hash its low half, so the same build fields and serial always give the same UUID.
     */
    public static String getCustomizedDeviceID() {
        String deviceId = "35" +
                Build.BOARD.length() % 10 +
                Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 +
                Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 +
                Build.HOST.length() % 10 +
                Build.ID.length() % 10 +
                Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10 +
                Build.TAGS.length() % 10 +
                Build.TYPE.length() % 10 +
                Build.USER.length() % 10;
        try {
            String serial = Build.SERIAL;
            return new UUID(deviceId.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            return new UUID(deviceId.hashCode(), "serial".hashCode()).toString();
        }
    }

    /**
     * True only when the active network is of Wi-Fi type; its connection state is not checked, and
     * having no active network gives false.
     */
    public static boolean isWifiNetWorkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) FrameworksApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            }
        }
        return false;
    }

    /**
     * Same test for the mobile type, using the caller's context; a null context gives false.
     */
    public static boolean isMobileNetWorkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
            }
        }
        return false;
    }

    /**
     * Unlike the two type checks, this tests that the active network's state is CONNECTED,
     * whatever its type.
     */
    public static boolean isNetWorkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.getState() == NetworkInfo.State.CONNECTED;
            }
        }
        return false;
    }

    /**
     * Without a mounted secondary volume the answer is true; otherwise it checks whether the app's
     * primary external files directory lies under the path Environment reports as external
     * storage.
     */
    public static boolean isDefaultSystemStorageInternal() {
        if (!isSecondaryStorageAvailable()) {
            return true;
        }

        String defaultPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String systemRootPath = FrameworksApplication.getInstance().getExternalFilesDirs(null)[0].getAbsolutePath();
        // A plain string-prefix test on absolute paths.
        return systemRootPath.startsWith(defaultPath);
    }

    /**
     * Calls StorageManager.getVolumePaths through reflection. When the lookup or the call fails,
     * the first path is the primary volume's root and each later one the app's files directory on
     * that volume (on the same file system, so its sizes are the volume's), null for a volume that
     * is not mounted.
     */
    private static String[] getAllStorageRootPaths() {
        String[] paths = null;
        StorageManager storageManager = (StorageManager) FrameworksApplication.getInstance().getSystemService(Context.STORAGE_SERVICE);
        try {
            // getMethod finds only public methods; a missing method, an access failure or an
            // exception thrown inside the call all reach the catch below.
            Method getVolumePathsMethod = storageManager.getClass().getMethod("getVolumePaths");
            paths = (String[]) getVolumePathsMethod.invoke(storageManager);
        } catch (Exception e) {
            sLogger.e("invoke StorageManager.getVolumePaths() fail");
            File[] dirs = FrameworksApplication.getInstance().getExternalFilesDirs(null);
            paths = new String[dirs.length];
            paths[0] = Environment.getExternalStorageDirectory().getAbsolutePath();
            for (int i = 1; i < dirs.length; i++) {
                paths[i] = dirs[i] == null ? null : dirs[i].getAbsolutePath();
            }
        }
        return paths;
    }

    /**
     * getExternalFilesDirs gives one entry per shared storage volume, with null for a volume that
     * is unavailable, so a non-null entry at index 1 means a second volume is mounted.
     */
    public static boolean isSecondaryStorageAvailable() {
        File[] dirs = FrameworksApplication.getInstance().getExternalFilesDirs(null);
        if (dirs.length <= 1) {
            return false;
        }
        return (dirs.length > 1 && dirs[1] != null);
    }

    /**
     * First entry of getAllStorageRootPaths: the reflected first volume path, or the primary
     * external storage directory in the fallback.
     */
    public static String getInternalRootPath() {
        return getAllStorageRootPaths()[0];
    }

    /**
     * The app's own files directory on the primary volume, not the volume root.
     */
    public static String getPrimaryStorageAppPath() {
        return FrameworksApplication.getInstance().getExternalFilesDirs(null)[0].getAbsolutePath();
    }

    /**
     * Empty string when no secondary volume is mounted, otherwise the app's files directory on
     * that volume.
     */
    public static String getSecondaryStorageAppPath() {
        return isSecondaryStorageAvailable() ? FrameworksApplication.getInstance().getExternalFilesDirs(null)[1].getAbsolutePath() : "";
    }

    /**
     * With the preference true (the default) this returns the primary volume root; with false it
     * returns the secondary app directory, or an empty string when no secondary volume exists. The
     * two choices differ in kind: a volume root versus an app directory.
     */
    public static String getCurrentStoragePath() {
        return SharedPreferenceUtils.getBoolean("setting_storage_location", true) ? getInternalRootPath() : isSecondaryStorageAvailable() ? getSecondaryStorageAppPath() : "";
    }

    public static long getPrimaryStorageAvailableSize() {
        // Free bytes are blocks available to the app times the block size, multiplied as longs so
        // large volumes do not overflow int.
        StatFs sf = new StatFs(getAllStorageRootPaths()[0]);
        return sf.getAvailableBlocksLong() * sf.getBlockSizeLong();
    }

    public static long getPrimaryStorageTotalSize() {
        // Capacity in bytes is the total block count times the block size at the primary path.
        StatFs sf = new StatFs(getAllStorageRootPaths()[0]);
        return sf.getBlockCountLong() * sf.getBlockSizeLong();
    }

    /**
     * Measured at the second storage root path; 0 when no secondary volume is mounted.
     */
    public static long getSecondaryStorageAvailableSize() {
        if (isSecondaryStorageAvailable()) {
            StatFs sf = new StatFs(getAllStorageRootPaths()[1]);
            return sf.getAvailableBlocksLong() * sf.getBlockSizeLong();
        }
        return 0;
    }

    public static long getSecondaryStorageTotalSize() {
        if (isSecondaryStorageAvailable()) {
            StatFs sf = new StatFs(getAllStorageRootPaths()[1]);
            return sf.getBlockCountLong() * sf.getBlockSizeLong();
        }
        return 0;
    }

    public static long getCurrentStorageAvailableSize() {
        // Uses the same preference as getCurrentStoragePath; false with no secondary volume gives
        // 0.
        return SharedPreferenceUtils.getBoolean("setting_storage_location", true) ? getPrimaryStorageAvailableSize() : getSecondaryStorageAvailableSize();
    }

    /**
     * Any existing path works, since StatFs reports on the whole file system that contains it.
     */
    public static long getAvailableSize(String path) {
        StatFs sf = new StatFs(path);
        return sf.getAvailableBlocksLong() * sf.getBlockSizeLong();
    }

    /**
     * The cases have no break until KB, so GB divides by STORAGE_CONVERT_UNIT three times, MB
     * twice and KB once: with a unit U, a size of 5·U² bytes converted from MB gives 5.
     */
    public static float convertStorageUnit(long size, StorageUnit fromUnit) {
        float result = size;
        switch (fromUnit) {
            case GB:
                result /= FrameworksAppConstants.Constants.STORAGE_CONVERT_UNIT;
            case MB:
                result /= FrameworksAppConstants.Constants.STORAGE_CONVERT_UNIT;
            case KB:
                result /= FrameworksAppConstants.Constants.STORAGE_CONVERT_UNIT;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Steps up one unit at a time while the value is still at least one unit; bytes, kilobytes and
     * megabytes print as integers truncated toward zero, and only gigabytes get decimals.
     */
    public static String formatFileSize(long sizeInByte) {
        if (sizeInByte < FrameworksAppConstants.Constants.STORAGE_CONVERT_UNIT) {
            return sizeInByte + "B";
        }
        float sizeInKB = sizeInByte / (float) FrameworksAppConstants.Constants.STORAGE_CONVERT_UNIT;
        if (sizeInKB < FrameworksAppConstants.Constants.STORAGE_CONVERT_UNIT) {
            return (int) sizeInKB + "K";
        }
        float sizeInMB = sizeInKB / (float) FrameworksAppConstants.Constants.STORAGE_CONVERT_UNIT;
        if (sizeInMB < FrameworksAppConstants.Constants.STORAGE_CONVERT_UNIT) {
            return (int) sizeInMB + "M";
        } else {
            float sizeInGB = sizeInMB / (float) FrameworksAppConstants.Constants.STORAGE_CONVERT_UNIT;
            // "#.00" always prints two fraction digits using DecimalFormat's default half-even
            // rounding, so 1.5 GB prints "1.50G".
            DecimalFormat df = new DecimalFormat("#.00");
            return df.format(sizeInGB) + "G";
        }
    }

    /**
     * Minutes are not folded into hours and can exceed two digits: 65 s gives "01:05" and 3725 s
     * gives "62:05".
     */
    public static String getFormattedTime(long seconds) {
        StringBuilder formattedTime = new StringBuilder();
        String min = seconds / 60 + "";
        String sec = seconds % 60 + "";
        // Pads with a zero only when the number is a single character.
        formattedTime.append(min.length() == 1 ? "0" + min : min).append(":");
        formattedTime.append(sec.length() == 1 ? "0" + sec : sec);
        return formattedTime.toString();
    }

    /**
     * Below 10000 returns the exact number; up to 98999 returns whole thousands, truncated, with
     * "k" (12345 gives "12k"); from 99000 up returns the fixed "99k+".
     */
    public static String getCountFormat(long count) {
        String countStr;
        if (count < 10000) {
            countStr = String.valueOf(count);
        } else if (count < 99000) {
            countStr = count / 1000 + "k";
        } else {
            countStr = "99k+";
        }
        return countStr;
    }

    /**
     * Joins two mm:ss strings, e.g. 65 and 3725 give "01:05/62:05".
     */
    public static String getFormattedTime(long seconds, long totalSeconds) {
        StringBuilder formattedTime = new StringBuilder();
        formattedTime.append(getFormattedTime(seconds)).append("/").append(getFormattedTime(totalSeconds));
        return formattedTime.toString();
    }

    /**
     * A negative decimalSize is logged and returns null. Sizes of at least one GB are shown in G
     * and smaller ones in M. decimalSize 0 truncates to an integer, while a positive value builds
     * a pattern with that many fixed fraction digits, e.g. 2 gives "0.00".
     */
    public static String getFormattedSize(long size, int decimalSize) {
        if (decimalSize < 0) {
            sLogger.e("Decimal size can not < 0");
            return null;
        }
        float sizeInGB = convertStorageUnit(size, StorageUnit.GB);
        if (decimalSize == 0) {
            if (sizeInGB >= 1) {
                return ((int) sizeInGB) + "G";
            } else {
                int sizeInMB = (int) convertStorageUnit(size, StorageUnit.MB);
                return sizeInMB + "M";
            }
        } else {
            // The zeros make DecimalFormat print exactly decimalSize fraction digits, padding
            // where needed, and the "0." before them keeps one integer digit, so half a megabyte
            // with 2 decimals prints "0.50M".
            StringBuilder prefix = new StringBuilder();
            for (int i = 0; i < decimalSize; i++) {
                prefix.append("0");
            }
            if (sizeInGB >= 1) {
                DecimalFormat df = new DecimalFormat("0." + prefix);
                return df.format(sizeInGB) + "G";
            } else {
                // sizeInGB is reused here to hold the megabyte value.
                sizeInGB = convertStorageUnit(size, StorageUnit.MB);
                DecimalFormat df = new DecimalFormat("0." + prefix);
                return df.format(sizeInGB) + "M";
            }
        }
    }

    /**
     * Extension tests look only at the name's ending, ignoring case, so "CLIP.MP4" matches; file
     * contents are never read.
     */
    public static boolean isMp4OrInsv(String fileName) {
        return StringUtils.endsWithIgnoreCase(fileName, ".mp4") || StringUtils.endsWithIgnoreCase(fileName, ".insv");
    }

    public static boolean isJpegOrPng(String fileName) {
        return StringUtils.endsWithIgnoreCase(fileName, ".jpg") || StringUtils.endsWithIgnoreCase(fileName, ".jpeg") || StringUtils.endsWithIgnoreCase(fileName, ".png");
    }

    /**
     * Same test as isJpegOrPng with ".insp" also accepted.
     */
    public static boolean isJpegOrInspOrPng(String fileName) {
        return StringUtils.endsWithIgnoreCase(fileName, ".jpg") || StringUtils.endsWithIgnoreCase(fileName, ".jpeg") || StringUtils.endsWithIgnoreCase(fileName, ".insp") || StringUtils.endsWithIgnoreCase(fileName, ".png");
    }

    public static boolean isInspOrInsv(String fileName) {
        return StringUtils.endsWithIgnoreCase(fileName, ".insp") || StringUtils.endsWithIgnoreCase(fileName, ".insv");
    }

    /**
     * Reorders the three angles QuaternionUtils returns, putting its third first, then its first
     * and second, each converted from radians to degrees.
     */
    public static double[] getEulersFromQuaternion(Quaternion quaternion) {
        double[] eulers = QuaternionUtils.quaternion2euler(quaternion);
        return new double[]{Math.toDegrees(eulers[2]), Math.toDegrees(eulers[0]), Math.toDegrees(eulers[1])};
    }

    public static void mediaCenterScanFile(String filePath) {
        sLogger.d("mediaCenterScanFile " + filePath);
        // No MIME type and no callback are passed, so the scan runs asynchronously and its
        // completion is not reported.
        MediaScannerConnection.scanFile(FrameworksApplication.getInstance(), new String[]{filePath}, null, null);
    }

    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        context.startActivity(intent);
    }

    /**
     * Returns -1 when the package manager cannot find this app's own package.
     */
    public static int getAppVersionCode() {
        int versionCode = -1;
        Context context = FrameworksApplication.getInstance();
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns null under the same lookup failure.
     */
    public static String getAppVersionName() {
        String versionName = null;
        Context context = FrameworksApplication.getInstance();
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


    /**
     * [API 21] 通过设置左上右上左下右下圆角半径，使View圆角化
     * @param view
     * @param radius 单位为dp
     */
    public static void cropViewByCornerRadius(View view, final int radius) {
        // Below API 21 the view is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The outline is built on demand from the view's current width and height, so the
            // rounded rectangle follows later size changes, and the dp radius is converted to
            // pixels each time.
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), dp2px(radius));
                    }
                }
            });
            // Clipping to the outline is what cuts the view's drawing to the rounded shape.
            view.setClipToOutline(true);
            // For a view group, children are clipped as well.
            if (view instanceof ViewGroup) {
                ((ViewGroup) view).setClipChildren(true);
            }
        }
    }

    /**
     * Both branches send an ACTION_VIEW intent for the parsed URL; when hasOtherBrowser is false
     * it is wrapped in a chooser with an empty title, so the user picks the handler.
     */
    public static void openBrowser(Context context, boolean hasOtherBrowser, String url) {
        if (hasOtherBrowser) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } else {
            final Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            context.startActivity(Intent.createChooser(intent, ""));
        }
    }

    /**
     * Finds this process's name among the running app processes by pid and compares it with the
     * package name. A pid that is not found keeps the empty name and gives false, as does a
     * process with its own name such as "package:remote".
     */
    public static boolean isMainProcess(Application application) {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager activityManager = (ActivityManager) application
                .getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName != null && processName.equals(application.getPackageName());
    }

    /**
     * Returns only a file name, not a path: the last "/" segment of fileName, minus everything
     * from its last dot, plus "(n)" and suffix, where n is one more than the highest index found
     * in folder. With fileName "a/photo.jpg", suffix ".png", and photo(1).png and photo(3).png
     * present, the result is "photo(4).png".
     */
    public static String getIncreasingFileName(String fileName, String folder, String suffix) {
        String[] splitedName = fileName.split("/");
        String fileNameWithSuffix = splitedName[splitedName.length - 1];
        // The last segment must contain a dot; without one, lastIndexOf gives -1 and substring
        // throws StringIndexOutOfBoundsException.
        int indexOfSuffix = fileNameWithSuffix.lastIndexOf(".");
        String fileNameWithoutSuffix = fileNameWithSuffix.substring(0, indexOfSuffix);
        int maxIndex = 0;
        // Every index is probed and gaps are not a stopping point, so the highest existing index
        // decides the result.
        for (int i = 1; i < STICKER_INDEX_MAX; i++) {
            // folder is concatenated directly, so it needs a trailing separator for the probe to
            // name the intended file.
            String newFileName = folder + fileNameWithoutSuffix + "(" + i + ")" + suffix;
            File fileCheck = new File(newFileName);
            if (fileCheck.exists()) {
                maxIndex = i;
            }
        }
        return fileNameWithoutSuffix + "(" + (maxIndex + 1) + ")" + suffix;
    }

    /**
     * Source units for convertStorageUnit; each later constant divides once more by
     * STORAGE_CONVERT_UNIT.
     */
    public enum StorageUnit {
        KB, MB, GB
    }

    /**
     * Current time to the millisecond in the default time zone, with fixed-width fields ordered
     * from year down, so these strings sort in time order.
     */
    public static String getTimestamp() {
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
        return format.format(timestamp);
    }


    /**
     * Returns null unless READ_PHONE_STATE is granted, and this check runs before TelephonyManager
     * is queried.
     */
    public static String getDeviceId(FrameworksApplication frameworksApplication) {
        TelephonyManager telephonyManager = (TelephonyManager) frameworksApplication.getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(frameworksApplication, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        String deviceId = telephonyManager.getDeviceId();
        return deviceId;
    }

    /**
     * Total memory known to the system in bytes, from a fresh ActivityManager.MemoryInfo snapshot.
     */
    public static long getTotalMemory() {
        ActivityManager am = (ActivityManager) FrameworksApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }

    /**
     * Memory currently available in bytes, read from a new snapshot on each call.
     */
    public static long getAvailMemory() {
        ActivityManager am = (ActivityManager) FrameworksApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }

}
