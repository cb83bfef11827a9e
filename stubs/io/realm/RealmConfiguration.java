/*
 * Stands in for Realm Java's io.realm.RealmConfiguration (Realm can't run here): names the store
 * a Realm opens and the modules that make up its schema.
 */
package io.realm;

import java.io.File;

public class RealmConfiguration {

    private final String mPath;
    private final Object[] mModules;

    private RealmConfiguration(Builder builder) {
        mPath = new File(builder.mDirectory, builder.mName).getAbsolutePath();
        mModules = builder.mModules;
    }

    String getPath() {
        return mPath;
    }

    Object[] getModules() {
        return mModules;
    }

    public static class Builder {

        private final File mDirectory;
        private String mName = "default.realm";
        private Object[] mModules;

        public Builder() {
            if (Realm.sApplicationContext == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
            mDirectory = Realm.sApplicationContext.getFilesDir();
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            mName = filename;
            return this;
        }

        public Builder modules(Object baseModule, Object... additionalModules) {
            mModules = new Object[additionalModules.length + 1];
            mModules[0] = baseModule;
            System.arraycopy(additionalModules, 0, mModules, 1, additionalModules.length);
            return this;
        }

        /**
         * A store lives in memory and starts from the current classes, so it never needs a
         * migration and there is nothing to delete.
         */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
