/*
 * Keeps the firmware-update and related settings in shared preferences through a process-wide
 * singleton. Each getter returns the stored value, or, on first read, writes a default and returns
 * it. The constructor calls copySettings, which reads every setting once, so all keys are seeded
 * and logged on creation. initialize must run before getInstance, which otherwise returns null
 * after logging a warning.
 */
package com.melsatra.insta360one2.setting.bleRemoteControl;

import android.content.Context;
import android.text.TextUtils;

import com.realsil.sdk.core.base.BaseSharedPrefes;
import com.realsil.sdk.core.logger.ZLogger;

public class SettingsHelper extends BaseSharedPrefes {
    /**
     * volatile so the double-checked locking in initialize publishes a fully built instance to
     * other threads.
     */
    private static volatile SettingsHelper instance = null;

    public static final String KEY_VERSION_CHECK_MECHANISM = "dfu_version_check_mechanism";
    private static final String KEY_BATTERY_CHECK_MECHANISM = "dfu_battery_check_mechanism";
    private static final String KEY_WORK_MODE_MECHANISM = "dfu_work_mode_mechanism";
    private static final String KEY_FILE_CONTENT_MECHANISM = "dfu_file_content_mechanism";
    private static final String KEY_BANK_LINK = "switch_dfu_backlink";
    private static final String KEY_DFU_AUTOMATIC_ACTIVE = "switch_dfu_automatic_active";
    private static final String KEY_HID_AUTO_PAIR = "switch_hid_auto_pair";
    private static final String KEY_DFU_SPEED_CONTROL_LEVEL = "dfu_speed_control_level";
    private static final String KEY_AUTO_TEST_STOP_WITH_ERROR = "switch_ota_auto_test_stop_with_error";

    /**
     * Values stored for the check and mode settings. Most getters default to the prompt value, and
     * only the file content setting defaults to the silent value.
     */
    public static final int MECHANISM_WORK_MODE_PROMPT = 0;
    public static final int MECHANISM_WORK_MODE_SLIENT_PREF = 1;
    public static final int MECHANISM_WORK_MODE_NORMAL_PREF = 2;


    /**
     * Constructing the instance triggers copySettings, which writes defaults for any key that is
     * missing.
     */
    private SettingsHelper(Context context) {
        super(context);
        copySettings();
    }

    /**
     * Only the first call creates the instance; later calls, even with another context, change
     * nothing. The application context is kept rather than the one passed in.
     */
    public static void initialize(Context context){
        if(instance == null){
            synchronized (SettingsHelper.class){
                if(instance == null){
                    instance = new SettingsHelper(context.getApplicationContext());
                }
            }
        }
    }

    /**
     * May return null if initialize was never called.
     */
    public static SettingsHelper getInstance(){
        if(instance == null){
            ZLogger.w("not initialized, please call initialize(Context context) first");
        }
        return instance;
    }

    public int getDfuVersionCheckMechanism(){
        // Values are stored as strings. A missing or empty value writes "0" and returns 0, while a
        // stored value that is not numeric makes parseInt throw NumberFormatException.
        String check = getString(KEY_VERSION_CHECK_MECHANISM, null);
        if(TextUtils.isEmpty(check)){
            set(KEY_VERSION_CHECK_MECHANISM, String.valueOf(MECHANISM_WORK_MODE_PROMPT));
            return MECHANISM_WORK_MODE_PROMPT;
        }else{
            return Integer.parseInt(check);
        }
    }

    public int getDfuBatteryCheckMechanism(){
        String check = getString(KEY_BATTERY_CHECK_MECHANISM, null);
        if(TextUtils.isEmpty(check)){
            set(KEY_BATTERY_CHECK_MECHANISM, String.valueOf(MECHANISM_WORK_MODE_PROMPT));
            return MECHANISM_WORK_MODE_PROMPT;
        }else{
            return Integer.parseInt(check);
        }
    }

    public int getDfuWorkModeMechanism(){
        String check = getString(KEY_WORK_MODE_MECHANISM, null);
        if(TextUtils.isEmpty(check)){
            set(KEY_WORK_MODE_MECHANISM, String.valueOf(MECHANISM_WORK_MODE_PROMPT));
            return MECHANISM_WORK_MODE_PROMPT;
        }else{
            return Integer.parseInt(check);
        }
    }

    /**
     * Unlike the other mechanism getters, the default written here is 1.
     */
    public int getDfuFileContentMechanism(){
        String check = getString(KEY_FILE_CONTENT_MECHANISM, null);
        if(TextUtils.isEmpty(check)){
            set(KEY_FILE_CONTENT_MECHANISM, String.valueOf(MECHANISM_WORK_MODE_SLIENT_PREF));
            return MECHANISM_WORK_MODE_SLIENT_PREF;
        }else{
            return Integer.parseInt(check);
        }
    }

    public boolean isDfuBankLinkEnabled(){
        // contains tells an unset key apart from a stored false. A missing key is seeded with
        // false.
        if(!contains(KEY_BANK_LINK)){
            set(KEY_BANK_LINK, false);
            return false;
        }else{
            return getBoolean(KEY_BANK_LINK, false);
        }
    }

    public boolean isAutomaticActiveEnabled(){
        // Seeded with false when missing, so the first read returns false.
        if(!contains(KEY_DFU_AUTOMATIC_ACTIVE)){
            set(KEY_DFU_AUTOMATIC_ACTIVE, false);
            return false;
        }else{
            return getBoolean(KEY_DFU_AUTOMATIC_ACTIVE, true);
        }
    }

    public boolean isHidAutoPairEnabled(){
        if(!contains(KEY_HID_AUTO_PAIR)){
            set(KEY_HID_AUTO_PAIR, false);
            return false;
        }else{
            return getBoolean(KEY_HID_AUTO_PAIR, false);
        }
    }

    /**
     * Stored as a string like the mechanisms. The default level is 0, and a non-numeric value
     * makes parseInt throw.
     */
    public int getDfuSpeedControlLevel(){
        String check = getString(KEY_DFU_SPEED_CONTROL_LEVEL, null);
        if(TextUtils.isEmpty(check)){
            set(KEY_DFU_SPEED_CONTROL_LEVEL, String.valueOf(0));
            return 0;
        }else{
            return Integer.parseInt(check);
        }
    }

    public boolean isAutoTestStopWithError(){
        if(!contains(KEY_AUTO_TEST_STOP_WITH_ERROR)){
            set(KEY_AUTO_TEST_STOP_WITH_ERROR, false);
            return false;
        }else{
            return getBoolean(KEY_AUTO_TEST_STOP_WITH_ERROR, false);
        }
    }

    /**
     * On a fresh preference file, this first pass writes all nine defaults. On later runs it only
     * reads and logs the stored values at verbose level.
     */
    public void copySettings(){
        ZLogger.v("copySettings");
        ZLogger.v("DfuVersionCheckMechanism:"+getDfuVersionCheckMechanism());
        ZLogger.v("DfuBatteryCheckMechanism:"+getDfuBatteryCheckMechanism());
        ZLogger.v("DfuWorkModeMechanism:"+getDfuWorkModeMechanism());
        ZLogger.v("DfuFileContentMechanism:"+getDfuFileContentMechanism());
        ZLogger.v("isDfuBankLinkEnabled:"+isDfuBankLinkEnabled());
        ZLogger.v("isAutomaticActiveEnabled:"+isAutomaticActiveEnabled());
        ZLogger.v("isHidAutoPairEnabled:"+isHidAutoPairEnabled());
        ZLogger.v("DfuSpeedControlLevel:"+getDfuSpeedControlLevel());
        ZLogger.v("isAutoTestStopWithError:"+isAutoTestStopWithError());
    }
}
