package com.melsatra.insta360.sdk.render.source;

import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;

/**
 * Told on the main thread when a source has loaded or failed to load.
 */
public interface OnLoadSourceListener {

    void loadSourceFinish(ISource source);

    void loadSourceError(SourceException e);
}
