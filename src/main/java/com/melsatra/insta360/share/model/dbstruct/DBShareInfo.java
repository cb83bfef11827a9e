package com.melsatra.insta360.share.model.dbstruct;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Record of a share whose items have all been uploaded, keyed by the md5 file name the upload was
 * requested under, so a share is stored once.
 */
public class DBShareInfo extends RealmObject {

    @PrimaryKey
    public String fileMd5;

    public String realmGet$fileMd5() {
        return fileMd5;
    }

    public void realmSet$fileMd5(String value) {
        fileMd5 = value;
    }
}
