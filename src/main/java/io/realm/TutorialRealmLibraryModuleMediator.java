/*
 * Routes each per-model Realm operation to the proxy class for one of four model classes:
 * DBCategory, TutorialDBString, DBLike and DBTutorial. The operations are table naming, schema
 * creation, table validation, instantiation, copying, inserting, JSON import and detached copies.
 * Every method first settles on a concrete model class, tests it with equals against the four in a
 * fixed order, and forwards its arguments to the matching proxy's static method. Any other class
 * ends in the exception built by getMissingProxyClassException. Methods given an object rather
 * than a class resolve a managed proxy to its superclass first. The shared state is the immutable
 * MODEL_CLASSES set and, inside newInstance, the per-thread object context that proxy constructors
 * read.
 */
package io.realm;

import android.util.JsonReader;

import com.melsatra.insta360.tutorial.db.model.DBCategory;
import com.melsatra.insta360.tutorial.db.model.DBLike;
import com.melsatra.insta360.tutorial.db.model.DBTutorial;
import com.melsatra.insta360.tutorial.db.model.TutorialDBString;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marked as a Realm module whose classes are exactly the four placed in MODEL_CLASSES below.
 */
@RealmModule
class TutorialRealmLibraryModuleMediator extends RealmProxyMediator {

    /**
     * Built once in the static block and handed out unchanged by getModelClasses, so every caller
     * sees the same instance.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<>();
        modelClasses.add(DBCategory.class);
        modelClasses.add(TutorialDBString.class);
        modelClasses.add(DBLike.class);
        modelClasses.add(DBTutorial.class);
        // Wrapping makes the returned set read-only, so a caller's add or remove throws
        // UnsupportedOperationException instead of changing which classes the module reports.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    @Override
    public boolean transformerApplied() {
        return true;
    }

    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        // checkClass runs before any comparison, so a class it rejects never reaches the dispatch
        // chain.
        checkClass(clazz);

        if (clazz.equals(DBCategory.class)) {
            return DBCategoryRealmProxy.getTableName();
        } else if (clazz.equals(TutorialDBString.class)) {
            return TutorialDBStringRealmProxy.getTableName();
        } else if (clazz.equals(DBLike.class)) {
            return DBLikeRealmProxy.getTableName();
        } else if (clazz.equals(DBTutorial.class)) {
            return DBTutorialRealmProxy.getTableName();
        } else {
            // The chain compares with equals, not isAssignableFrom, so only the four exact classes
            // match; a subclass of DBTutorial, for example, lands here.
            throw getMissingProxyClassException(clazz);
        }
    }

    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // Proxy constructors take no arguments, so the realm, row and column info they need are
        // parked in this thread's context object before construction.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // The context must be filled before the proxy constructor runs; baseRealm arrives as
            // Object and the cast throws ClassCastException if it is not a BaseRealm.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            checkClass(clazz);

            if (clazz.equals(DBCategory.class)) {
                return clazz.cast(new DBCategoryRealmProxy());
            } else if (clazz.equals(TutorialDBString.class)) {
                return clazz.cast(new TutorialDBStringRealmProxy());
            } else if (clazz.equals(DBLike.class)) {
                return clazz.cast(new DBLikeRealmProxy());
            } else if (clazz.equals(DBTutorial.class)) {
                return clazz.cast(new DBTutorialRealmProxy());
            } else {
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Clearing in finally means a later construction on this thread cannot pick up this
            // call's row or realm, even when checkClass, the cast or the constructor throws.
            objectContext.clear();
        }
    }

    @Override
    public RealmObjectSchema createRealmObjectSchema(Class<? extends RealmModel> clazz, RealmSchema realmSchema) {
        checkClass(clazz);

        // Each proxy builds its own object schema inside the given realmSchema; this method only
        // chooses which proxy does it.
        if (clazz.equals(DBCategory.class)) {
            return DBCategoryRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(TutorialDBString.class)) {
            return TutorialDBStringRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(DBLike.class)) {
            return DBLikeRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(DBTutorial.class)) {
            return DBTutorialRealmProxy.createRealmObjectSchema(realmSchema);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public ColumnInfo validateTable(Class<? extends RealmModel> clazz, SharedRealm sharedRealm, boolean allowExtraColumns) {
        checkClass(clazz);

        // allowExtraColumns is passed through unchanged, and the ColumnInfo returned is whatever
        // the chosen proxy builds from its table in sharedRealm.
        if (clazz.equals(DBCategory.class)) {
            return DBCategoryRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(TutorialDBString.class)) {
            return TutorialDBStringRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(DBLike.class)) {
            return DBLikeRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(DBTutorial.class)) {
            return DBTutorialRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public List<String> getFieldNames(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        // The field-name list comes straight from the proxy, with no copying or filtering here.
        if (clazz.equals(DBCategory.class)) {
            return DBCategoryRealmProxy.getFieldNames();
        } else if (clazz.equals(TutorialDBString.class)) {
            return TutorialDBStringRealmProxy.getFieldNames();
        } else if (clazz.equals(DBLike.class)) {
            return DBLikeRealmProxy.getFieldNames();
        } else if (clazz.equals(DBTutorial.class)) {
            return DBTutorialRealmProxy.getFieldNames();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @SuppressWarnings({"cast", "unchecked"})
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // Managed objects are instances of a proxy subclass, so getSuperclass recovers the model
        // class: a DBLikeRealmProxy instance resolves to DBLike, while a plain DBLike resolves to
        // itself. A null obj fails at getClass with NullPointerException.
        Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        if (clazz.equals(DBCategory.class)) {
            // The update flag and the caller's cache map go to the proxy unchanged, so one map
            // passed across several calls is shared by all of them.
            return clazz.cast(DBCategoryRealmProxy.copyOrUpdate(realm, (DBCategory) obj, update, cache));
        } else if (clazz.equals(TutorialDBString.class)) {
            return clazz.cast(TutorialDBStringRealmProxy.copyOrUpdate(realm, (TutorialDBString) obj, update, cache));
        } else if (clazz.equals(DBLike.class)) {
            return clazz.cast(DBLikeRealmProxy.copyOrUpdate(realm, (DBLike) obj, update, cache));
        } else if (clazz.equals(DBTutorial.class)) {
            return clazz.cast(DBTutorialRealmProxy.copyOrUpdate(realm, (DBTutorial) obj, update, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // Same unwrapping as in copyOrUpdate; a null object throws NullPointerException here,
        // before any proxy is reached.
        Class<? extends RealmModel> clazz = (Class<? extends RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

        if (clazz.equals(DBCategory.class)) {
            DBCategoryRealmProxy.insert(realm, (DBCategory) object, cache);
        } else if (clazz.equals(TutorialDBString.class)) {
            TutorialDBStringRealmProxy.insert(realm, (TutorialDBString) object, cache);
        } else if (clazz.equals(DBLike.class)) {
            DBLikeRealmProxy.insert(realm, (DBLike) object, cache);
        } else if (clazz.equals(DBTutorial.class)) {
            DBTutorialRealmProxy.insert(realm, (DBTutorial) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        // A null collection throws at iterator(), and an empty one does nothing, because both
        // dispatch blocks sit inside the first hasNext test.
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // One cache sized to the collection serves every element, so the single-object insert and
        // the iterator insert below write into the same map.
        Map<RealmModel, Long> cache = new HashMap<>(objects.size());
        if (iterator.hasNext()) {
            //  The class of the first element decides which proxy handles the rest
            object = iterator.next();
            // The class is resolved once, from the first element only; later elements are never
            // re-inspected here.
            Class<? extends RealmModel> clazz = (Class<? extends RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            if (clazz.equals(DBCategory.class)) {
                DBCategoryRealmProxy.insert(realm, (DBCategory) object, cache);
            } else if (clazz.equals(TutorialDBString.class)) {
                TutorialDBStringRealmProxy.insert(realm, (TutorialDBString) object, cache);
            } else if (clazz.equals(DBLike.class)) {
                DBLikeRealmProxy.insert(realm, (DBLike) object, cache);
            } else if (clazz.equals(DBTutorial.class)) {
                DBTutorialRealmProxy.insert(realm, (DBTutorial) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // The iterator has already moved past the first element, so the proxy receives only
            // the rest. For [DBLike a, DBLike b, DBLike c], a goes through
            // DBLikeRealmProxy.insert(realm, a, cache) and the iterator holding b and c goes to
            // DBLikeRealmProxy.insert(realm, iterator, cache).
            if (iterator.hasNext()) {
                if (clazz.equals(DBCategory.class)) {
                    DBCategoryRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(TutorialDBString.class)) {
                    TutorialDBStringRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(DBLike.class)) {
                    DBLikeRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(DBTutorial.class)) {
                    DBTutorialRealmProxy.insert(realm, iterator, cache);
                } else {
                    // Unreachable in practice for the same class, since the first chain already
                    // threw for anything outside the four.
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        // Resolves a managed proxy to its model class the same way insert does; a null obj throws
        // NullPointerException here.
        Class<? extends RealmModel> clazz = (Class<? extends RealmModel>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        if (clazz.equals(DBCategory.class)) {
            DBCategoryRealmProxy.insertOrUpdate(realm, (DBCategory) obj, cache);
        } else if (clazz.equals(TutorialDBString.class)) {
            TutorialDBStringRealmProxy.insertOrUpdate(realm, (TutorialDBString) obj, cache);
        } else if (clazz.equals(DBLike.class)) {
            DBLikeRealmProxy.insertOrUpdate(realm, (DBLike) obj, cache);
        } else if (clazz.equals(DBTutorial.class)) {
            DBTutorialRealmProxy.insertOrUpdate(realm, (DBTutorial) obj, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // As in the bulk insert, one map sized to the collection is shared by the first element's
        // call and the iterator call that follows.
        Map<RealmModel, Long> cache = new HashMap<>(objects.size());
        if (iterator.hasNext()) {
            //  The class of the first element decides which proxy handles the rest
            object = iterator.next();
            // Only the first element's class is used; a collection mixing model classes still
            // sends every later element to that first element's proxy.
            Class<? extends RealmModel> clazz = (Class<? extends RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            if (clazz.equals(DBCategory.class)) {
                DBCategoryRealmProxy.insertOrUpdate(realm, (DBCategory) object, cache);
            } else if (clazz.equals(TutorialDBString.class)) {
                TutorialDBStringRealmProxy.insertOrUpdate(realm, (TutorialDBString) object, cache);
            } else if (clazz.equals(DBLike.class)) {
                DBLikeRealmProxy.insertOrUpdate(realm, (DBLike) object, cache);
            } else if (clazz.equals(DBTutorial.class)) {
                DBTutorialRealmProxy.insertOrUpdate(realm, (DBTutorial) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // A single-element collection stops after the first call, because the iterator
            // overload runs only while elements remain.
            if (iterator.hasNext()) {
                if (clazz.equals(DBCategory.class)) {
                    DBCategoryRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(TutorialDBString.class)) {
                    TutorialDBStringRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(DBLike.class)) {
                    DBLikeRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(DBTutorial.class)) {
                    DBTutorialRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update) throws JSONException {
        // Unlike the object-based methods, the class comes from the caller, so no proxy unwrapping
        // is needed and checkClass guards it directly.
        checkClass(clazz);


        if (clazz.equals(DBCategory.class)) {
            // The update flag and the JSONObject are forwarded untouched; clazz.cast only re-types
            // the proxy's result to E.
            return clazz.cast(DBCategoryRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(TutorialDBString.class)) {
            return clazz.cast(TutorialDBStringRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(DBLike.class)) {
            return clazz.cast(DBLikeRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(DBTutorial.class)) {
            return clazz.cast(DBTutorialRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader) throws IOException {
        // The JsonReader is handed to the proxy, which reads the object from the stream's current
        // position; nothing here advances or closes it.
        checkClass(clazz);


        if (clazz.equals(DBCategory.class)) {
            return clazz.cast(DBCategoryRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(TutorialDBString.class)) {
            return clazz.cast(TutorialDBStringRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(DBLike.class)) {
            return clazz.cast(DBLikeRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(DBTutorial.class)) {
            return clazz.cast(DBTutorialRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @SuppressWarnings({"cast", "unchecked"})
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // getSuperclass is taken without an instanceof check, so the input is expected to be a
        // managed proxy. An unmanaged model object would resolve to its own superclass instead of
        // itself and fall through to the exception.
        Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(DBCategory.class)) {
            // 0 is passed as the starting depth and maxDepth as the limit, and the caller's cache
            // goes along so the proxy can record objects it has already copied.
            return clazz.cast(DBCategoryRealmProxy.createDetachedCopy((DBCategory) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(TutorialDBString.class)) {
            return clazz.cast(TutorialDBStringRealmProxy.createDetachedCopy((TutorialDBString) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(DBLike.class)) {
            return clazz.cast(DBLikeRealmProxy.createDetachedCopy((DBLike) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(DBTutorial.class)) {
            return clazz.cast(DBTutorialRealmProxy.createDetachedCopy((DBTutorial) realmObject, 0, maxDepth, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }
}
