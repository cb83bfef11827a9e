/*
 * Carries the inputs of one trim download: the input and output URL lists, a start and end time,
 * and the callback to notify. A Builder takes both lists in its constructor and the rest through
 * chained setters, and build() copies its fields into a holder that has getters only.
 * TrimDownloadTask reads the holder once, when it is constructed. The lists are stored by
 * reference, so later changes the caller makes to them show through.
 */
package com.melsatra.insta360.sdk.trimdownloader;

import java.util.ArrayList;

public class TrimDownloadParam {
    private TrimDownloader.TrimDownloadCallback mCallback;
    private long mEndTime;
    private ArrayList<String> mInputUrl;
    private ArrayList<String> mOutputUrl;
    private long mStartTime;

    public static final class Builder {
        private TrimDownloader.TrimDownloadCallback mCallback;
        private long mEndTime;
        private ArrayList<String> mInputUrl;
        private ArrayList<String> mOutputUrl;
        private long mStartTime;

        public Builder(ArrayList<String> inputUrl, ArrayList<String> outputUrl) {
            this.mInputUrl = inputUrl;
            this.mOutputUrl = outputUrl;
        }

        /**
         * Unset times stay 0. TrimDownloadTask.check later clamps a negative start to 0, and an
         * end time of 0 or less makes that check fail.
         */
        public Builder startTime(long startTime) {
            this.mStartTime = startTime;
            return this;
        }

        public Builder endTime(long endTime) {
            this.mEndTime = endTime;
            return this;
        }

        public Builder callback(TrimDownloader.TrimDownloadCallback callback) {
            this.mCallback = callback;
            return this;
        }

        public TrimDownloadParam build() {
            return new TrimDownloadParam(this);
        }
    }

    private TrimDownloadParam(Builder builder) {
        this.mInputUrl = builder.mInputUrl;
        this.mOutputUrl = builder.mOutputUrl;
        this.mStartTime = builder.mStartTime;
        this.mEndTime = builder.mEndTime;
        this.mCallback = builder.mCallback;
    }

    public ArrayList<String> getInputUrl() {
        return this.mInputUrl;
    }

    public ArrayList<String> getOutputUrl() {
        return this.mOutputUrl;
    }

    public long getStartTime() {
        return this.mStartTime;
    }

    public long getEndTime() {
        return this.mEndTime;
    }

    public TrimDownloader.TrimDownloadCallback getCallback() {
        return this.mCallback;
    }
}
