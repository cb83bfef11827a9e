/*
 * Orders dotted numeric version strings component by component. Any string that is not exactly
 * mVersionSize numeric parts compares as all zeros.
 */
package com.melsatra.insta360one2.utils;

import java.util.Arrays;
import java.util.Comparator;

public class VersionComparator implements Comparator<String> {

    /**
     * Expected number of components, 3 by default. Change it before sorting, since it affects
     * parsing of both operands.
     */
    private int mVersionSize = 3;

    public VersionComparator setVersionSize(int size) {
        mVersionSize = size;
        return this;
    }

    @Override
    public int compare(String lsV, String rsV) {
        Long[] lVersion = parseVersion(lsV);
        Long[] rVersion = parseVersion(rsV);
        // Both arrays always have mVersionSize entries, so indexes line up. For example "1.2.10"
        // against "1.2.9" returns 1 at the third part.
        for (int i = 0; i < lVersion.length; i++) {
            if (lVersion[i] < rVersion[i]) {
                return -1;
            } else if (lVersion[i] > rVersion[i]) {
                return 1;
            }
        }
        return 0;
    }

    private Long[] parseVersion(String version) {
        Long[] result = new Long[mVersionSize];
        boolean flag = null != version;
        String[] s = null == version ? new String[0] : version.split("\\.");
        flag &= s.length == mVersionSize;
        try {
            for (int i = 0; i < s.length; i++) {
                result[i] = Long.parseLong(s[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        // Also reached for null input and for non-numeric parts such as "1.x.3".
        if (!flag) {
            // invalid versions are treated as all zeros, with the same length as valid ones
            result = new Long[mVersionSize];
            Arrays.fill(result, 0L);
        }
        return result;
    }
}
