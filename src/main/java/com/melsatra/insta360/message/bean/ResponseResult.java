package com.melsatra.insta360.message.bean;

/**
 * The server's reply envelope, read with a generic payload.
 */
public class ResponseResult<T> {

    private int code;
    private String errorMsg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public T getData() {
        return data;
    }
}
