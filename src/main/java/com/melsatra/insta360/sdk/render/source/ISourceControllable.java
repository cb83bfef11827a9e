package com.melsatra.insta360.sdk.render.source;

/**
 * What shows the sources: it loads the current source into its texture and model, or rebuilds
 * the model for it. Each returns whether the work was queued.
 */
public interface ISourceControllable {

    boolean setTextureDirty();

    boolean setModelDirty();
}
