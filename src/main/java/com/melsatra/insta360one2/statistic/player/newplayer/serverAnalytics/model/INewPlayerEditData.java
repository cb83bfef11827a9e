/*
 * Contract for edit-analytics models that each render themselves as a JSONObject.
 */
package com.melsatra.insta360one2.statistic.player.newplayer.serverAnalytics.model;

import org.json.JSONObject;

public interface INewPlayerEditData {
    JSONObject toJSON();
}
