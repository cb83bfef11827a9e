package com.melsatra.insta360.frameworks.model.network;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Runs a request on the io scheduler and delivers on the main thread. A reply whose code is not 0
 * becomes an InstaApiError.
 */
public class RxNetworkHelper {

    /**
     * Builds clazz (which needs a public constructor taking the data JSONObject) from the reply's
     * data; a reply without data gives an empty object.
     */
    public static <T extends BaseApiResultData> Observable<T> pack(Observable<InstaApiResult> observable, final Class<T> clazz) {
        return observable
                .subscribeOn(Schedulers.io())
                .map(new Func1<InstaApiResult, T>() {
                    @Override
                    public T call(InstaApiResult result) {
                        if (result == null) {
                            throw new IllegalStateException("empty reply");
                        }
                        if (result.code != 0) {
                            throw new InstaApiError(result.code, result.msg, result.data);
                        }
                        JSONObject data = result.data == null ? new JSONObject() : result.data;
                        try {
                            return clazz.getConstructor(JSONObject.class).newInstance(data);
                        } catch (ReflectiveOperationException e) {
                            Throwable cause = e.getCause() != null ? e.getCause() : e;
                            throw new IllegalStateException("cannot read " + clazz.getSimpleName() + " from " + data, cause);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Delivers the typed payload of the reply (may be null when the reply has no data).
     */
    public static <T> Observable<T> pack2(Observable<InstaApiResult2<T>> observable) {
        return observable
                .subscribeOn(Schedulers.io())
                .map(new Func1<InstaApiResult2<T>, T>() {
                    @Override
                    public T call(InstaApiResult2<T> result) {
                        if (result == null) {
                            throw new IllegalStateException("empty reply");
                        }
                        if (result.code != 0) {
                            throw new InstaApiError(result.code, result.msg, null);
                        }
                        return result.data;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }
}
