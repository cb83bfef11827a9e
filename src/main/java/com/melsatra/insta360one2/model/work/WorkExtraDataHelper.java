/*
 * Adapts a work's extra-data load to a listener that also receives the work, so one listener can
 * tell several works apart.
 */
package com.melsatra.insta360one2.model.work;

import com.melsatra.insta360.frameworks.model.IWork;

public class WorkExtraDataHelper {

    public interface ILoadExtraDataListener {

        void onExtraDataLoadFinish(IWork work, int error, byte[] data);
    }

    public static void loadExtraData(IWork work, ILoadExtraDataListener loadExtraDataListener) {
        work.loadExtraData(new IWork.ILoadExtraDataListener() {

            @Override
            public void onExtraDataLoadFinish(int error, byte[] data) {
                // The error code and data from IWork are passed on unchanged; with a null listener
                // the result is dropped.
                if (loadExtraDataListener != null) {
                    loadExtraDataListener.onExtraDataLoadFinish(work, error, data);
                }
            }
        });
    }
}
