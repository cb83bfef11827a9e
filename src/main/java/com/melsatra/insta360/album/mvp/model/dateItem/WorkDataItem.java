/*
 * Wraps one work as a list entry with optional trim bounds and a single-selection flag. It asks a
 * supplied listener for the work's selection index.
 */
package com.melsatra.insta360.album.mvp.model.dateItem;

import com.melsatra.insta360.album.mvp.model.IDataItem;
import com.melsatra.insta360.frameworks.model.IWork;

public class WorkDataItem implements IDataItem {

    public IWork mWork;

    public IGetSelectedWorkIndexListener mGetSelectedWorkIndexListener;

    // 裁剪范围，未设置时为-1L
    public long mTrimStart = -1L;
    public long mTrimEnd = -1L;

    public boolean mIsSingleSelected = false;

    public WorkDataItem(IWork work, IGetSelectedWorkIndexListener getSelectedWorkIndexListener) {
        mWork = work;
        mGetSelectedWorkIndexListener = getSelectedWorkIndexListener;
    }

    @Override
    public int getSelectedIndex() {
        // With no listener it returns -1, the same value the placeholder entries report.
        if (mGetSelectedWorkIndexListener != null) {
            return mGetSelectedWorkIndexListener.getSelectedWorkIndex(mWork);
        }

        return -1;
    }

    public interface IGetSelectedWorkIndexListener {

        int getSelectedWorkIndex(IWork work);
    }
}
