/*
 * Singleton that starts the tutorial network calls and hands their outcomes to listeners. Each
 * method wraps a TutorialRequest observable with RxNetworkHelper.pack2 and subscribes an
 * InstaApiSubscriber2. It returns the Subscription so the caller can stop the call through
 * cancelRequest. API-level failures and other throwables both reach the listener's onError, but as
 * different argument types. The like and unlike calls take no listener and ignore every outcome.
 */
package com.melsatra.insta360.tutorial.request;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.network.InstaApiError;
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber2;
import com.melsatra.insta360.frameworks.model.network.RequestListener;
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper;
import com.melsatra.insta360.tutorial.request.model.GetCategoryItemListResult;
import com.melsatra.insta360.tutorial.request.model.GetTutorialCategoryResult;

import rx.Subscription;

public class TutorialRequestController {
    private static TutorialRequestController sInstance;

    private TutorialRequestController() {

    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the instance is never
     * released.
     */
    public static synchronized TutorialRequestController getInstance() {
        if (sInstance == null) {
            sInstance = new TutorialRequestController();
        }
        return sInstance;
    }

    /**
     * Unsubscribing stops further callbacks to the listener. A null subscription, such as one from
     * a request never started, is ignored.
     */
    public void cancelRequest(Subscription subscription) {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * Always requests categories without items. A null listener is accepted: each callback then
     * logs the fact and drops the outcome instead of calling it.
     */
    public Subscription loadCategoryList(
            final RequestListener<GetTutorialCategoryResult> listener) {
        return RxNetworkHelper.pack2(TutorialRequest.getTutorialCategory(false)).subscribe(
                new InstaApiSubscriber2<GetTutorialCategoryResult>() {
                    @Override
                    public void onApiSuccess(GetTutorialCategoryResult data) {
                        if (listener == null) {
                            sLogger.d("listener is null");
                            return;
                        }

                        listener.onResponse(data);
                    }

                    @Override
                    public void onApiError(InstaApiError result) {
                        if (listener != null) {
                            listener.onError(result);
                        } else {
                            sLogger.d("listener is null");
                        }
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        if (listener != null) {
                            listener.onError(throwable);
                        } else {
                            sLogger.d("listener is null");
                        }
                    }
                });
    }

    /**
     * Unlike loadCategoryList, this method needs a non-null listener, because every callback calls
     * it without a check.
     */
    public Subscription loadCategoryItemList(long categoryId, int pageNumber, int pageSize,
            final RequestListener<GetCategoryItemListResult> listener) {
        return RxNetworkHelper.pack2(
                TutorialRequest.getCategoryTutorialItems(categoryId, pageNumber, pageSize)).subscribe(
                new InstaApiSubscriber2<GetCategoryItemListResult>() {
                    @Override
                    public void onApiSuccess(GetCategoryItemListResult data) {
                        listener.onResponse(data);
                    }

                    @Override
                    public void onApiError(InstaApiError result) {
                        listener.onError(result);
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        listener.onError(throwable);
                    }
                });
    }

    /**
     * The subscriber's callbacks are all empty, including the overridden onNext. So the server's
     * answer and any error are discarded, and nothing tells the caller whether the like was
     * recorded.
     */
    public Subscription markItemLike(long categoryId, long itemId) {
        return RxNetworkHelper.pack2(
                TutorialRequest.markItemLike(categoryId, itemId)).subscribe(
                new InstaApiSubscriber2() {
                    @Override
                    public void onApiSuccess(Object data) {
                    }

                    @Override
                    public void onApiError(InstaApiError result) {

                    }

                    @Override
                    public void onNext(Object o) {
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {

                    }
                });
    }

    /**
     * Same pattern as markItemLike but for the undoLike endpoint, with the same empty callbacks.
     */
    public Subscription markItemUnlike(long categoryId, long itemId) {
        return RxNetworkHelper.pack2(
                TutorialRequest.markItemUnlike(categoryId, itemId)).subscribe(
                new InstaApiSubscriber2() {
                    @Override
                    public void onApiSuccess(Object data) {
                    }

                    @Override
                    public void onApiError(InstaApiError result) {

                    }

                    @Override
                    public void onNext(Object o) {
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {

                    }
                });
    }

    /**
     * Used only by loadCategoryList, to note callbacks that arrived with no listener.
     */
    private static final Logger sLogger = Logger.getLogger(TutorialRequestController.class);
}
