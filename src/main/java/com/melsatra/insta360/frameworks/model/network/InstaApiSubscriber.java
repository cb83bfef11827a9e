package com.melsatra.insta360.frameworks.model.network;

import com.melsatra.insta360.frameworks.model.BaseApiResultData;

import rx.Subscriber;

/**
 * Subscriber of a packed request: the result goes to onApiSuccess, a reply with an error code to
 * onApiError, and any other failure (no connection, HTTP error, unreadable reply) to
 * onPlainError.
 */
public abstract class InstaApiSubscriber<T extends BaseApiResultData> extends Subscriber<T> {

    public abstract void onApiSuccess(T data);

    public abstract void onApiError(InstaApiError error);

    public abstract void onPlainError(Throwable t);

    @Override
    public void onNext(T data) {
        onApiSuccess(data);
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof InstaApiError) {
            onApiError((InstaApiError) e);
        } else {
            onPlainError(e);
        }
    }

    @Override
    public void onCompleted() {
    }
}
