package com.melsatra.insta360.frameworks.model.network;

/**
 * The same envelope as InstaApiResult with the payload read straight into a typed object;
 * RxNetworkHelper.pack2 unwraps it.
 */
public class InstaApiResult2<T> {

    public int code;
    public String msg;
    public T data;

    @Override
    public String toString() {
        return "InstaApiResult2{code=" + code + ", msg='" + msg + "', data=" + data + '}';
    }
}
