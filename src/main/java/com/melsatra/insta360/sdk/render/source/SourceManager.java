package com.melsatra.insta360.sdk.render.source;

import android.os.Handler;
import android.os.Looper;

import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;

import java.util.ArrayList;
import java.util.List;

/**
 * The sources of a renderer and which one is shown. start makes a source current and has the
 * renderer load it; while a load runs no other may start. The load's result reaches the listener
 * on the main thread.
 */
public class SourceManager {

    private final ISourceControllable mControllable;
    private final List<ISource> mSources = new ArrayList<>();
    private ISource mCurrentSource;
    private volatile boolean mTextureLoading;
    private OnLoadSourceListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public SourceManager(ISourceControllable controllable) {
        mControllable = controllable;
    }

    /**
     * The first source added becomes the current one when there is none yet.
     */
    public synchronized void addSource(List<ISource> sources) {
        for (ISource source : sources) {
            if (source != null && !mSources.contains(source)) {
                mSources.add(source);
            }
        }
        if (mCurrentSource == null && !mSources.isEmpty()) {
            mCurrentSource = mSources.get(0);
        }
    }

    public synchronized ISource getCurrentSource() {
        return mCurrentSource;
    }

    public synchronized void setCurrentSource(ISource source) {
        if (source != null && !mSources.contains(source)) {
            mSources.add(source);
        }
        mCurrentSource = source;
    }

    /**
     * Makes source current and has the renderer load it. Returns false when another load is
     * still running, and source then stays current for the next setTextureDirty.
     */
    public boolean start(ISource source) {
        setCurrentSource(source);
        return mControllable.setTextureDirty();
    }

    public boolean setModelDirty() {
        return mControllable.setModelDirty();
    }

    public boolean isTextureLoading() {
        return mTextureLoading;
    }

    public void setTextureLoading(boolean loading) {
        mTextureLoading = loading;
    }

    public void setOnLoadSourceListener(OnLoadSourceListener listener) {
        mListener = listener;
    }

    public void onLoadSourceFinish(final ISource source) {
        mTextureLoading = false;
        final OnLoadSourceListener listener = mListener;
        if (listener != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.loadSourceFinish(source);
                }
            });
        }
    }

    public void onLoadSourceError(final SourceException e) {
        mTextureLoading = false;
        final OnLoadSourceListener listener = mListener;
        if (listener != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.loadSourceError(e);
                }
            });
        }
    }

    public synchronized void release() {
        mSources.clear();
        mCurrentSource = null;
        mListener = null;
        mMainHandler.removeCallbacksAndMessages(null);
    }
}
