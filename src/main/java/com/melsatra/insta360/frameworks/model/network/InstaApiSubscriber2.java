/*
 * Sends each outcome of a request packed with RxNetworkHelper.pack2 to one of three abstract
 * methods: the emitted payload, a reply with an error code, or any other failure.
 */
package com.melsatra.insta360.frameworks.model.network;

import rx.Subscriber;

/**
 * InstaApiSubscriber for requests packed with RxNetworkHelper.pack2 (typed payloads).
 */
public abstract class InstaApiSubscriber2<T> extends Subscriber<T> {

    public abstract void onApiSuccess(T data);

    public abstract void onApiError(InstaApiError error);

    public abstract void onPlainError(Throwable t);

    @Override
    public void onNext(T data) {
        onApiSuccess(data);
    }

    @Override
    public void onError(Throwable e) {
        // Only InstaApiError goes to onApiError; pack2 throws it from its map step for a non-zero
        // code.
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
