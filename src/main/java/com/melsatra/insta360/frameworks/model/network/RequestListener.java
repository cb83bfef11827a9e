package com.melsatra.insta360.frameworks.model.network;

/**
 * Callback of a request: the result, or the failure (an InstaApiError when the server answered
 * with an error code).
 */
public interface RequestListener<T> {

    void onResponse(T result);

    void onError(Throwable error);
}
