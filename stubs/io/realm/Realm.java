/*
 * Stands in for Realm Java's io.realm.Realm, which needs Android-only native code and can't run
 * here. Objects live in memory, one store per configuration path (files dir + name); an instance
 * is cached per thread and path, as Realm does.
 */
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    static Context sApplicationContext;

    private static final ThreadLocal<Map<String, Realm>> sThreadInstances = new ThreadLocal<Map<String, Realm>>() {
        @Override
        protected Map<String, Realm> initialValue() {
            return new HashMap<>();
        }
    };

    final RealmStore mStore;
    private final String mPath;
    private int mReferences;

    private Realm(RealmStore store, String path) {
        mStore = store;
        mPath = path;
    }

    public static synchronized void init(Context context) {
        sApplicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        Map<String, Realm> instances = sThreadInstances.get();
        Realm realm = instances.get(configuration.getPath());
        if (realm == null) {
            realm = new Realm(RealmStore.of(configuration), configuration.getPath());
            instances.put(configuration.getPath(), realm);
        }
        realm.mReferences++;
        return realm;
    }

    /**
     * As in Realm, each getInstance on a thread needs a close; the last one drops the thread's
     * instance, and the next getInstance opens a new one on the same store.
     */
    public void close() {
        if (--mReferences == 0) {
            sThreadInstances.get().remove(mPath);
        }
    }

    public void beginTransaction() {
        mStore.begin();
    }

    public void commitTransaction() {
        mStore.commit();
    }

    public boolean isInTransaction() {
        return mStore.inTransaction();
    }

    public void cancelTransaction() {
        mStore.cancel();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        mStore.checkSchema(clazz);
        return new RealmQuery<>(mStore, clazz);
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        checkHasPrimaryKey(object.getClass());
        return mStore.copyOrUpdate(object);
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> managed = new ArrayList<>();
        for (E object : objects) {
            managed.add(copyToRealmOrUpdate(object));
        }
        return managed;
    }

    private static void checkHasPrimaryKey(Class<?> clazz) {
        for (java.lang.reflect.Field field : RealmStore.fields(clazz)) {
            if (field.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) {
                return;
            }
        }
        throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz.toString());
    }
}
