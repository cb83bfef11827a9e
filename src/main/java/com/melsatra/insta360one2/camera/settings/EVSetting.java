/*
 * Holds EV configurations in two forms. Each constant uses one of two constructors, so exactly one
 * of mEvSelectNums and mEvRange is set and the other stays null. calculate(value, EVSetting) picks
 * the formatting by checking which field is set.
 */
package com.melsatra.insta360one2.camera.settings;

import java.text.NumberFormat;

public enum EVSetting {

    EV_RANGE_1(new EVRange(-40, 40, 0, 40)),
    EV_SELECT_NUM_1(new int[]{-30, -15, 0, 15, 30});

    public int[] mEvSelectNums;
    public EVRange mEvRange;

    private EVSetting(int[] evSelectNums) {
        mEvSelectNums = evSelectNums;
    }

    private EVSetting(EVRange evRange) {
        mEvRange = evRange;
    }

    public static String calculate(int value, EVSetting evSetting) {
        // A selection list takes priority. The range formula is used only when the list is null.
        if (evSetting.mEvSelectNums != null) {
            return calculate(value, evSetting.mEvSelectNums);
        }
        return calculate(value, evSetting.mEvRange);
    }

    public static String calculate(int value, int[] evSelectNums) {
        // The value is in tenths of an EV: 30 gives "3.0" and -15 gives "-1.5". The
        // evSelectNums argument is not read.
        return String.valueOf(value / 10f);
    }

    public static String calculate(int value, EVRange evRange) {
        // Worked example for EV_RANGE_1: the span is 40 - (-40) = 80, so a value of 40 gives 40 *
        // 8 / 80 = 4.0 and a value of -20 gives -2.0.
        double result = value * 8d / (evRange.mEnd - evRange.mStart);
        // 保留2位小数
        NumberFormat nft = NumberFormat.getNumberInstance();
        nft.setMinimumFractionDigits(2);
        nft.setMaximumFractionDigits(2);
        return nft.format(result);
    }

    public static class EVRange {

        public int mStart;
        public int mEnd;
        public int mDefaultNum;
        public int mSize;

        EVRange(int start, int end, int defaultNum, int size) {
            mStart = start;
            mEnd = end;
            mDefaultNum = defaultNum;
            mSize = size;
        }
    }

}
