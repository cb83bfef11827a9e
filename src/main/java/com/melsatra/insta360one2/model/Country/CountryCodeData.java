/*
 * Holds one country entry: its name, its code, and a CollationKey for locale-aware ordering.
 */
package com.melsatra.insta360one2.model.Country;

import java.text.CollationKey;

public class CountryCodeData {
    public CollationKey mCollationKey;
    public String mCountryName;
    public String mCountryCode;
}
