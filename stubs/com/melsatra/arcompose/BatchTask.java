// Stand-in for the maker's native batch renderer (com.melsatra.arcompose): one picture to render
// from a file, at a target size; it is told the result as JPEG bytes.
package com.melsatra.arcompose;

public abstract class BatchTask {

    private final String mInput;
    private int mTargetWidth;
    private int mTargetHeight;

    public BatchTask(String input) {
        mInput = input;
    }

    public String getInput() {
        return mInput;
    }

    public void setTargetSize(int width, int height) {
        mTargetWidth = width;
        mTargetHeight = height;
    }

    public int getTargetWidth() {
        return mTargetWidth;
    }

    public int getTargetHeight() {
        return mTargetHeight;
    }

    public abstract BatchImageFilter onCreateNewImageFilter();

    public abstract int onInit();

    public abstract boolean onIsCompatibleWithTask(BatchTask task);

    /**
     * result 0: data holds the JPEG; anything else: it failed and data is null.
     */
    public abstract void onTaskComplete(int result, byte[] data);
}
