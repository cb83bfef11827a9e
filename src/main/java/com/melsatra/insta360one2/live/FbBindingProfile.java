/*
 * Holds a social-profile payload that the constructor copies from an org.json object, one optional
 * key at a time. getExtraJson re-emits it as a fastjson object without the id, and the getters
 * expose each field. Any parse error leaves the fields read so far in place and the rest at their
 * defaults.
 */
package com.melsatra.insta360one2.live;

import com.alibaba.fastjson.JSONObject;

public class FbBindingProfile {

    String mId;
    String mName;
    String mFirst_name;
    String mLast_name;

    /**
     * Holds only "min" and "max", copied as ints; any other keys in the source object are dropped.
     */
    JSONObject mAge_range;

    String mLink;
    String mGender;
    String mLocale;
    String mTimezone;
    String mUpdated_time;
    /**
     * Stays false when the key is absent or parsing stopped before it.
     */
    boolean mVerified;

    /**
     * Any exception ends parsing at that point and is swallowed, so later fields keep their
     * defaults. A null argument throws on the first has call, leaving every field null or false.
     */
    public FbBindingProfile(org.json.JSONObject jsonObject) {
        try {
            if (jsonObject.has("id"))
                mId = jsonObject.getString("id");
            if (jsonObject.has("name"))
                mName = jsonObject.getString("name");
            if (jsonObject.has("first_name"))
                mFirst_name = jsonObject.getString("first_name");
            if (jsonObject.has("last_name"))
                mLast_name = jsonObject.getString("last_name");

            if (jsonObject.has("age_range")) {
                org.json.JSONObject object = jsonObject.getJSONObject("age_range");
                // Assigned before its keys are read. With age_range {"min":"abc"}, getInt throws,
                // so mAge_range stays an empty object and link through verified stay unset.
                mAge_range = new JSONObject();
                if (object.has("min")) {
                    int min = object.getInt("min");
                    mAge_range.put("min", min);
                }

                if (object.has("max")) {
                    int max = object.getInt("max");
                    mAge_range.put("max", max);
                }

            }

            if (jsonObject.has("link"))
                mLink = jsonObject.getString("link");
            if (jsonObject.has("gender"))
                mGender = jsonObject.getString("gender");
            if (jsonObject.has("locale"))
                mLocale = jsonObject.getString("locale");
            if (jsonObject.has("timezone"))
                mTimezone = jsonObject.getString("timezone");
            if (jsonObject.has("updated_time"))
                mUpdated_time = jsonObject.getString("updated_time");
            if (jsonObject.has("verified"))
                mVerified = jsonObject.getBoolean("verified");
        } catch (Exception e) {
        }
    }

    /**
     * Leaves out the id and skips null fields. verified is always written, as false when it was
     * never read.
     */
    public JSONObject getExtraJson() {
        JSONObject object = new JSONObject();
        try {

            if (mName != null)
                object.put("name", mName);
            if (mFirst_name != null)
                object.put("first_name", mFirst_name);
            if (mLast_name != null)
                object.put("last_name", mLast_name);

            if (mAge_range != null)
                object.put("age_range", mAge_range);

            if (mLink != null)
                object.put("link", mLink);
            if (mGender != null)
                object.put("gender", mGender);
            if (mLocale != null)
                object.put("locale", mLocale);
            if (mTimezone != null)
                object.put("timezone", mTimezone);
            if (mUpdated_time != null)
                object.put("updated_time", mUpdated_time);
            object.put("verified", mVerified);
        } catch (Exception e) {

        }
        return object;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getFirst_name() {
        return mFirst_name;
    }

    public String getLast_name() {
        return mLast_name;
    }

    public JSONObject getAge_range() {
        return mAge_range;
    }

    public String getLink() {
        return mLink;
    }

    public String getGender() {
        return mGender;
    }

    public String getLocale() {
        return mLocale;
    }

    public String getTimezone() {
        return mTimezone;
    }

    public String getUpdated_time() {
        return mUpdated_time;
    }

    public boolean isVerified() {
        return mVerified;
    }

    @Override
    public String toString() {
        return "FbBindingProfile{" +
                "mId='" + mId + '\'' +
                ", mName='" + mName + '\'' +
                ", mFirst_name='" + mFirst_name + '\'' +
                ", mLast_name='" + mLast_name + '\'' +
                ", mAge_range=" + mAge_range +
                ", mLink='" + mLink + '\'' +
                ", mGender='" + mGender + '\'' +
                ", mLocale='" + mLocale + '\'' +
                ", mTimezone='" + mTimezone + '\'' +
                ", mUpdated_time='" + mUpdated_time + '\'' +
                ", mVerified=" + mVerified +
                '}';
    }
}
