/*
 * A selectable sharing parameter with an id, a display name, and a JSON form that
 * SelectParamsItemCache stores and reloads.
 */
package com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model;

import org.json.JSONObject;

public interface ISelectParamsItem {

    String getId();

    String getName();

    JSONObject toJson();

}
