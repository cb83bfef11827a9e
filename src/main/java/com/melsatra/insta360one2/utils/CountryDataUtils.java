/*
 * Builds the selectable country list from a string resource and reads the device's country code
 * from the original system locale or from the SIM. The list methods and the lookup methods are
 * independent, and each lookup returns null when its source is unavailable.
 */
package com.melsatra.insta360one2.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.model.Country.CountryCodeData;

import java.util.ArrayList;
import java.util.Locale;

public class CountryDataUtils {

    private static Logger sLogger = Logger.getLogger(CountryDataUtils.class);

    public static ArrayList<CountryCodeData> getCountryCodeData() {
        // The split pattern is escaped because a bare | is regex alternation.
        String[] countryCodeArray = FrameworksStringUtils.getInstance().getString(R.string.country_code_list).split("\\|");
        // 导入国家代码数据
        ArrayList<CountryCodeData> countryCodeDatas = new ArrayList<>();
        for (String data : countryCodeArray) {
            // 格式为 国家_编码
            String[] nameAndCode = data.split("_");
            // Entries that do not split into exactly two non-empty parts are skipped, e.g. "A_B_C"
            // or "A_".
            if (nameAndCode.length == 2 && !TextUtils.isEmpty(nameAndCode[0]) && !TextUtils.isEmpty(nameAndCode[1])) {
                CountryCodeData countryCodeData = new CountryCodeData();
                countryCodeData.mCountryName = nameAndCode[0];
                // Uppercasing with a fixed English locale keeps the result the same whatever the
                // device locale is.
                countryCodeData.mCountryCode = nameAndCode[1].toUpperCase(Locale.ENGLISH);
                countryCodeDatas.add(countryCodeData);
            }
        }
        return countryCodeDatas;
    }

    /**
     * 尝试从系统原始Locale获取国家代码
     * @return 获取不到时返回null
     */
    public static String getCountryCodeFromSystemOriginalLocale() {
        String countryCode = null;
        Locale locale = LanguageManager.getInstance().getSystemOriginalLocale();
        if (locale != null) {
            // Locale.getCountry returns an empty string, not null, when the locale has no country.
            countryCode = locale.getCountry();
            sLogger.d("get country from system locale: " + countryCode);
        }
        return countryCode;
    }

    /**
     * 尝试从SIM卡中获取国家代码
     * @return 获取不到时返回null
     */
    public static String getCountryCodeFromSimCard() {
        String countryCode = null;
        TelephonyManager telephonyManager = (TelephonyManager) One2Application.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // The SIM code is returned as given and is not uppercased here, unlike the codes from
            // getCountryCodeData.
            countryCode = telephonyManager.getSimCountryIso();
            sLogger.d("get country from sim: " + countryCode);
        }
        return countryCode;
    }

}
