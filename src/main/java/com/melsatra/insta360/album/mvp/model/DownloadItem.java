/*
 * Pairs one work with optional trim bounds and walks it through trim-and-download steps, starting
 * at INIT, with the result stored in mDownloadWork. getDownloadType picks how the work is fetched.
 */
package com.melsatra.insta360.album.mvp.model;

import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.frameworks.model.IWork;

public class DownloadItem {

    public IWork mWork;
    public long[] mTrimData;

    public IWork mDownloadWork; // 下载完成和裁剪后的workItem
    public TrimDownloadStep mTrimDownloadStep;

    public DownloadItem(IWork work, long[] trimData) {
        mWork = work;
        mTrimData = trimData;

        mTrimDownloadStep = TrimDownloadStep.INIT;
    }

    public DownloadType getDownloadType() {
        if (Album.getInstance().getDependency().isSample(mWork)) {
            return DownloadType.SELF;
        }

        if (mWork.isPhoto()) {
            return DownloadType.SELF;
        }

        // Full download when no trim is set, or it starts at 0 and ends at 0 or at or past the
        // duration; with duration 10000, {0, 10000} gives FULL and {2000, 8000} gives TRIM. A
        // non-null array needs two entries.
        if (mTrimData == null || (mTrimData[0] <= 0 && (mTrimData[1] <= 0 || mTrimData[1] >= mWork.getDurationInMs()))) {
            return DownloadType.FULL;
        } else {
            return DownloadType.TRIM;
        }
    }

    public enum DownloadType {
        FULL, // 下载整个视频
        TRIM, // 下载已裁剪的视频
        SELF  // 不用下载，单独处理
    }

    public enum TrimDownloadStep {
        INIT, // 初始化

        TRIMMING, // 裁剪中
        APPENDING, // 转换中

        FINISH // 全部完成
    }
}
