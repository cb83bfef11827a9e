/*
 * Base type for per-platform live settings that subclasses restore from a JSON string and
 * serialize back.
 */
package com.melsatra.insta360one2.live.liveinfo;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class LiveInfo implements Serializable {

    public abstract void reset();

    public abstract JSONObject toJson();

    public LiveInfo(String json) {}
}
