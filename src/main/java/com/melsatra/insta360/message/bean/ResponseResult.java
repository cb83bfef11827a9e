package com.melsatra.insta360.message.bean;

/**
 * The server's reply envelope (code 0 on success, msg, data) read with a typed payload. The
 * fields are public for the JSON converter.
 */
public class ResponseResult<T> {

    public int code;
    public String msg;
    public T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
