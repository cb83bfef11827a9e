/*
 * Realm object wrapping one string, where the string is also the primary key. Its equals lets a
 * wrapper match either another wrapper or a raw String with the same value.
 */
package com.melsatra.insta360.tutorial.db.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class TutorialDBString extends RealmObject {

    @PrimaryKey
    private String value;

    /**
     * Realm needs a public no-argument constructor to create managed instances.
     */
    public TutorialDBString() {

    }

    public TutorialDBString(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (obj instanceof TutorialDBString) {
            return ((TutorialDBString) obj).getValue().equals(value);
        } else if (obj instanceof String) {
            return obj.equals(value);
        }

        return false;
    }
}
