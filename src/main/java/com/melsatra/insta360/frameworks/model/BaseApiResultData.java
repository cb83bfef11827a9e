/*
 * Base for results built from a fastjson JSONObject: the constructor stores the object, then
 * passes it to the subclass parseData hook.
 */
package com.melsatra.insta360.frameworks.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public abstract class BaseApiResultData implements Serializable {

    protected JSONObject data;

    public BaseApiResultData(JSONObject data) {
        this.data = data;
        // Runs inside the superclass constructor, before subclass field initializers, so parseData
        // must not rely on them.
        parseData(data);
    }

    protected abstract void parseData(JSONObject data);

    public JSONObject getData() {
        return data;
    }
}
