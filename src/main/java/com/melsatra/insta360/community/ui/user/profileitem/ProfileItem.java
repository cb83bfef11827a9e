/*
 * Base model for one editable row of a profile list, holding its label, optional sub text, value
 * and arrow flag. Subclasses supply the tap action and the base line choice. The KEY constants are
 * used as Intent extra names; for example, subclasses put the current value under KEY_EMAIL or
 * KEY_GENDER when opening a screen.
 */
package com.melsatra.insta360.community.ui.user.profileitem;

import android.content.Context;

public abstract class ProfileItem {

    /**
     * Values for mType. The adapter only checks for TYPE_IMAGE, so any other type renders mValue
     * as text.
     */
    public static final int TYPE_STRING = 1;

    public static final int TYPE_IMAGE = 2;

    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_NICK_NAME = "nickname";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_FOLLOWER_OR_FOLLOWING = "follow_or_following";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_BIND_NAME = "bind_name";
    public static final String KEY_BIND_PLATFORM = "platform";

    protected int mType;
    protected String mPrimaryText;
    protected String mSubText;
    protected String mValue;
    /**
     * Public with no accessors; the adapter reads it directly.
     */
    public boolean mShowArrow;

    public void setType(int type) {
        mType = type;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public String getPrimaryText() {
        return mPrimaryText;
    }

    public void setPrimaryText(String primaryText) {
        mPrimaryText = primaryText;
    }

    public String getSubText() {
        return mSubText;
    }

    public int getType() {
        return mType;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Called by the adapter when the row is tapped, with the adapter's context, which subclasses
     * use to start activities.
     */
    public abstract void onClick(Context context);

    public abstract boolean isShowBaseLine();
}
