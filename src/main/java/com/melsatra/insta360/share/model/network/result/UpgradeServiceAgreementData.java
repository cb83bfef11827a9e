/*
 * Parses the latest service agreement response. It keeps the raw data string, reads the refresh
 * code and timestamp when present, and picks the agreement text and its link by the current app
 * language. Simplified Chinese selects the service_agreement keys, and every other language the
 * service_agreement_en keys.
 */
package com.melsatra.insta360.share.model.network.result;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;

public class UpgradeServiceAgreementData extends BaseApiResultData {

    public String dataStr;
    public String service_agreement;
    public int refresh_code;
    public long timestamp;
    public String serviceAgreement_url;

    public UpgradeServiceAgreementData(JSONObject resultJsonObject) {
        super(resultJsonObject);
    }

    @Override
    protected void parseData(JSONObject dataJsonObject) {
        dataStr = dataJsonObject.toString();
        // When these keys are absent, refresh_code and timestamp stay at 0.
        if (dataJsonObject.containsKey("refresh_code")) {
            refresh_code = dataJsonObject.getInteger("refresh_code");
        }
        if (dataJsonObject.containsKey("timestamp")) {
            timestamp = dataJsonObject.getLong("timestamp");
        }
        if (dataJsonObject.containsKey("description")) {
            JSONObject jsonObjectDescription = dataJsonObject.getJSONObject("description");
            // The language is checked at parse time, so a later language switch does not change an
            // already parsed result.
            if (LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                // A missing key for the chosen language leaves service_agreement null; the code
                // does not fall back to the other language.
                if (jsonObjectDescription.containsKey("service_agreement")) {
                    service_agreement = jsonObjectDescription.getString("service_agreement");
                }
            } else {
                if (jsonObjectDescription.containsKey("service_agreement_en")) {
                    service_agreement = jsonObjectDescription.getString("service_agreement_en");
                }
            }
        }
        if (dataJsonObject.containsKey("url")) {
            JSONObject jsonObjectUrl = dataJsonObject.getJSONObject("url");
            if (LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                // Unlike the description keys, the url keys are not checked first, so a missing
                // key sets the link to null.
                serviceAgreement_url = jsonObjectUrl.getString("service_agreement");
            } else {
                serviceAgreement_url = jsonObjectUrl.getString("service_agreement_en");
            }
        }
    }

    @Override
    public String toString() {
        return "UpgradeServiceAgreementData{" +
                "dataStr='" + dataStr + '\'' +
                ", service_agreement='" + service_agreement + '\'' +
                ", refresh_code=" + refresh_code +
                ", timestamp=" + timestamp +
                ", serviceAgreement_url='" + serviceAgreement_url + '\'' +
                '}';
    }
}
