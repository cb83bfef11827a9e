/*
 * Turns a request's reply into a typed result and reports it to a WBIMLiveValueCallBack.
 * Subclasses only supply getRequestResult, which converts the response string into T.
 * PostConnection calls handleHttpResponse, handleJsonResponse or handleResponse depending on how
 * the reply arrived. It calls handleResponse with a null header when no reply was read.
 */
package com.sina.sinalivesdk.refactor.post;

import com.sina.sinalivesdk.interfaces.WBIMLiveValueCallBack;
import com.sina.sinalivesdk.refactor.messages.PostData;
import com.sina.sinalivesdk.refactor.messages.ResponseHeader;
import com.sina.sinalivesdk.refactor.push.utils.DataUtils;
import com.sina.sinalivesdk.util.LogUtil;

import java.util.HashMap;

public abstract class ResponseHelper<T> {
    private WBIMLiveValueCallBack<T> mCallBack;
    /**
     * Set only by handleResponse after a successful protobuf reply.
     */
    private T mResponse;

    public ResponseHelper(WBIMLiveValueCallBack<T> mCallBack) {
        this.mCallBack = mCallBack;
    }

    abstract public T getRequestResult(String response);

    public T getResponseData() {
        return mResponse;
    }

    /**
     * The callback always receives an empty request id here. The converted result is not stored,
     * and nothing is converted when there is no callback.
     */
    public int handleHttpResponse(String data) {
        if (mCallBack != null) {
            T t = getRequestResult(data);
            mCallBack.onSuccess(t, "");
        }
        return 0;
    }

    public int handleJsonResponse(int state, ResponseHeader header, String responseString, PostData data) {

        // Ignores the JSON reply and reports nothing to the callback.
        return 1;
    }

    public int handleResponse(int state, ResponseHeader header, HashMap<Integer, Object> body, PostData postData) {
        // Body field 0 is the code (a missing field gives -1), field 1 the message and field 2 the
        // response text. Only code 0 counts as success; code 5 leads to onError(5, msg, requestId)
        // and a return of 1.
        if (state == 0 && header != null && body != null) {
            int code = (int) DataUtils.getLong(body, 0, -1L);
            String msg = DataUtils.getString(body, 1);
            LogUtil.verbose("hcl", "code:" + code + " msg:" + msg);
            if (code == 0) {
                String response = DataUtils.getString(body, 2);
                LogUtil.verbose("hcl", "response:" + response);
                mResponse = getRequestResult(response);
                if (mCallBack != null) {
                    mCallBack.onSuccess(mResponse, header.requestId());
                }
                return 0;
            } else if (mCallBack != null) {
                mCallBack.onError(code, msg, header.requestId());
            }
        } else {
            // With no reply or a non-zero transport state, the callback gets "net error", the
            // transport state as the code and an empty request id.
            if (mCallBack != null) {
                mCallBack.onError(state, "net error", "");
            }
        }
        return 1;
    }

    /**
     * Always reports an error, whatever the state, and returns 0.
     */
    public int handleResponse(int state, ResponseHeader header, HashMap<Integer, Object> body,
                              PostData postData, String requestId) {
        if(mCallBack!=null) {
            mCallBack.onError(state, "net error", requestId);
        }
        return 0;
    }
}
