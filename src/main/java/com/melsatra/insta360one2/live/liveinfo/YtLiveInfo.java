/*
 * Keeps a YouTube live session's account, broadcast and stream details and round-trips them
 * through JSON. The account pair comes from the two-argument constructor or from JSON. reset
 * clears only the broadcast and stream fields, so the account survives between sessions.
 * setBroadcast fills the broadcast id, title and scheduled times from an API LiveBroadcast and
 * empties rtmpUrl and streamId.
 */
package com.melsatra.insta360one2.live.liveinfo;

import com.google.api.services.youtube.model.LiveBroadcast;

import org.json.JSONException;
import org.json.JSONObject;

public class YtLiveInfo extends LiveInfo {
    public String accountName = "";

    public String title = "";

    public String accountType = "";

    public String broadcastId = "";

    public long startTime = 0;

    public long endTime = 0;

    public String rtmpUrl = "";

    public String streamId = "";

    /**
     * reset leaves the two given account fields untouched and puts every other field back to its
     * empty or zero default.
     */
    public YtLiveInfo(String accountName, String accountType) {
        super(null);
        this.accountName = accountName;
        this.accountType = accountType;
        reset();
    }

    /**
     * Keys missing from the JSON keep their empty-string or zero defaults. If a read fails
     * partway, for example a non-numeric startTime, the fields read before it keep their values,
     * the rest keep their defaults, and the exception is only logged.
     */
    public YtLiveInfo(String json) {
        super(json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("accountName")) {
                this.accountName = jsonObject.getString("accountName");
            }

            if (jsonObject.has("accountType")) {
                this.accountType = jsonObject.getString("accountType");
            }

            if (jsonObject.has("title")) {
                this.title = jsonObject.getString("title");
            }

            if (jsonObject.has("broadcastId")) {
                this.broadcastId = jsonObject.getString("broadcastId");
            }
            if (jsonObject.has("startTime")) {
                this.startTime = jsonObject.getLong("startTime");
            }

            if (jsonObject.has("endTime")) {
                this.endTime = jsonObject.getLong("endTime");
            }

            if (jsonObject.has("rtmpUrl")) {
                this.rtmpUrl = jsonObject.getString("rtmpUrl");
            }
            if (jsonObject.has("streamId")) {
                this.streamId = jsonObject.getString("streamId");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accountName", this.accountName);
            jsonObject.put("accountType", this.accountType);
            jsonObject.put("title", this.title);
            jsonObject.put("broadcastId", this.broadcastId);
            // Times are written as numbers, matching the getLong reads in the JSON constructor.
            jsonObject.put("startTime", this.startTime);
            jsonObject.put("endTime", this.endTime);
            jsonObject.put("rtmpUrl", this.rtmpUrl);
            jsonObject.put("streamId", this.streamId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public void reset() {
        this.title = "";
        this.broadcastId = "";
        this.startTime = 0;
        this.endTime = 0;
        this.streamId = "";
        this.rtmpUrl = "";
    }

    public void setBroadcast(LiveBroadcast broadcast) {
        this.broadcastId = broadcast.getId();
        this.title = broadcast.getSnippet().getTitle();
        // getValue gives milliseconds since the epoch. The snippet must carry a scheduled start
        // time; the end time is optional, and endTime keeps its previous value when it is absent.
        this.startTime = broadcast.getSnippet().getScheduledStartTime().getValue();
        if (broadcast.getSnippet().getScheduledEndTime() != null) {
            this.endTime = broadcast.getSnippet().getScheduledEndTime().getValue();
        }
        // Stream fields are cleared so values from an earlier broadcast are not carried over to
        // this one.
        this.rtmpUrl = "";
        this.streamId = "";
    }
}
