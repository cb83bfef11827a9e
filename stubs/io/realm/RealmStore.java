/*
 * Stands in for Realm Java's storage engine (io.realm), which needs Android-only native code and
 * can't run here. One RealmStore holds the objects of one Realm file (configuration path) in
 * memory: a table per model class, rows in insertion order, upserts by @PrimaryKey.
 */
package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmModule;
import io.realm.annotations.Required;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class RealmStore {

    /**
     * Stores live only in this process's memory, one per configuration path, so their rows are
     * gone when the process ends, while Realm keeps them in its file on disk.
     */
    private static final Map<String, RealmStore> sStores = new ConcurrentHashMap<>();
    private static final Map<Class<?>, List<Field>> sFields = new ConcurrentHashMap<>();

    private final Object[] mModules;
    private final Map<Class<?>, List<RealmObject>> mTables = new HashMap<>();
    private final Set<Thread> mWriters = Collections.synchronizedSet(new HashSet<Thread>());
    private final Map<Thread, Object[]> mSnapshots = new ConcurrentHashMap<>();

    private RealmStore(Object[] modules) {
        mModules = modules;
    }

    static RealmStore of(RealmConfiguration configuration) {
        return sStores.computeIfAbsent(configuration.getPath(), path -> new RealmStore(configuration.getModules()));
    }

    /*------------------------- transactions -------------------------*/

    synchronized void begin() {
        // A thread that is already writing is refused, as in Realm, but other threads can begin
        // their own write transactions at the same time, whereas Realm's beginTransaction blocks
        // until the current writer finishes.
        if (!mWriters.add(Thread.currentThread())) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        Map<RealmObject, Object[]> rows = new IdentityHashMap<>();
        for (List<RealmObject> table : mTables.values()) {
            for (RealmObject row : table) {
                List<Field> fields = fields(row.getClass());
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    Object value = get(fields.get(i), row);
                    values[i] = value instanceof RealmList ? new ArrayList<>((RealmList<?>) value) : value;
                }
                rows.put(row, values);
            }
        }
        Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
        mTables.forEach((clazz, table) -> tables.put(clazz, new ArrayList<>(table)));
        mSnapshots.put(Thread.currentThread(), new Object[]{tables, rows});
    }

    boolean inTransaction() {
        return mWriters.contains(Thread.currentThread());
    }

    /**
     * Ends this thread's write transaction and puts back the rows and values that it changed.
     */
    @SuppressWarnings("unchecked")
    synchronized void cancel() {
        if (!mWriters.remove(Thread.currentThread())) {
            throw new IllegalStateException("Can't cancel a non-existing write transaction");
        }
        Object[] snapshot = mSnapshots.remove(Thread.currentThread());
        for (List<RealmObject> table : mTables.values()) {
            table.forEach(row -> row.mStore = null);
        }
        mTables.clear();
        mTables.putAll((Map<Class<?>, List<RealmObject>>) snapshot[0]);
        ((Map<RealmObject, Object[]>) snapshot[1]).forEach((row, values) -> {
            row.mStore = this;
            List<Field> fields = fields(row.getClass());
            for (int i = 0; i < values.length; i++) {
                Object value = get(fields.get(i), row);
                if (value instanceof RealmList) {
                    ((RealmList<Object>) value).rawReplace((List<Object>) values[i]);
                } else {
                    set(fields.get(i), row, values[i]);
                }
            }
        });
    }

    /**
     * Commit only ends the transaction and drops this thread's snapshot: nothing is written to
     * disk and no change listener is called, unlike Realm's commitTransaction.
     */
    void commit() {
        if (!mWriters.remove(Thread.currentThread())) {
            throw new IllegalStateException("Can't commit a non-existing write transaction");
        }
        mSnapshots.remove(Thread.currentThread());
    }

    void checkInTransaction() {
        if (!mWriters.contains(Thread.currentThread())) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    /*------------------------- schema -------------------------*/

    /**
     * A class belongs to the schema when a module lists it, or when an allClasses module sits in
     * its package or a parent package. No module means every class.
     */
    void checkSchema(Class<?> clazz) {
        if (mModules == null || mModules.length == 0) {
            return;
        }
        for (Object module : mModules) {
            RealmModule annotation = module.getClass().getAnnotation(RealmModule.class);
            if (annotation == null) {
                continue;
            }
            for (Class<?> listed : annotation.classes()) {
                if (listed == clazz) {
                    return;
                }
            }
            String modulePackage = module.getClass().getPackage().getName();
            String classPackage = clazz.getPackage().getName();
            if (annotation.allClasses() && (classPackage.equals(modulePackage) || classPackage.startsWith(modulePackage + "."))) {
                return;
            }
        }
        throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm.");
    }

    /*------------------------- reflection on model fields -------------------------*/

    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = sFields.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            sFields.put(clazz, fields);
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Realm stores every integer type in one column kind, so an int field matches a Long value.
     */
    static boolean valuesEqual(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    /*------------------------- reads -------------------------*/

    synchronized List<RealmObject> rows(Class<?> clazz) {
        List<RealmObject> table = mTables.get(clazz);
        return table == null ? new ArrayList<RealmObject>() : new ArrayList<>(table);
    }

    /*------------------------- writes -------------------------*/

    /**
     * Copies an unmanaged object (and the objects and lists it links to) into the store, updating
     * the stored row with the same primary key. An object already in this store is returned as is.
     */
    @SuppressWarnings("unchecked")
    synchronized <E> E copyOrUpdate(E object, Map<Object, RealmObject> cache) {
        checkInTransaction();
        if (object == null) {
            return null;
        }
        RealmObject source = (RealmObject) object;
        if (source.mStore == this) {
            return object;
        }
        RealmObject cached = cache.get(source);
        if (cached != null) {
            return (E) cached;
        }
        Class<?> clazz = source.getClass();
        checkSchema(clazz);

        // A class with no @PrimaryKey field gets a new row on every call, while Realm's
        // copyToRealmOrUpdate throws IllegalArgumentException for such a class.
        Field primaryKey = primaryKey(clazz);
        RealmObject target = null;
        if (primaryKey != null) {
            Object key = get(primaryKey, source);
            for (RealmObject row : rows(clazz)) {
                if (valuesEqual(key, get(primaryKey, row))) {
                    target = row;
                    break;
                }
            }
        }
        boolean isNew = target == null;
        if (isNew) {
            target = newInstance(clazz);
        }
        cache.put(source, target);

        for (Field field : fields(clazz)) {
            Object value = get(field, source);
            if (field.isAnnotationPresent(Required.class) && value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field '" + field.getName() + "' to null.");
            }
            if (RealmList.class.isAssignableFrom(field.getType())) {
                List<Object> copies = new ArrayList<>();
                if (value != null) {
                    for (Object element : (List<Object>) value) {
                        copies.add(element instanceof RealmObject ? copyOrUpdate(element, cache) : element);
                    }
                }
                RealmList<Object> list = (RealmList<Object>) get(field, target);
                if (list == null || list.mStore != this) {
                    list = new RealmList<>();
                    list.mStore = this;
                    set(field, target, list);
                }
                list.rawReplace(copies);
            } else if (value instanceof RealmObject) {
                set(field, target, copyOrUpdate(value, cache));
            } else {
                set(field, target, value);
            }
        }

        if (isNew) {
            target.mStore = this;
            List<RealmObject> table = mTables.get(clazz);
            if (table == null) {
                table = new ArrayList<>();
                mTables.put(clazz, table);
            }
            table.add(target);
        }
        return (E) target;
    }

    <E> E copyOrUpdate(E object) {
        return copyOrUpdate(object, new IdentityHashMap<Object, RealmObject>());
    }

    /**
     * Removes the row; as in Realm, links to it become null and lists drop it.
     */
    synchronized void delete(RealmObject object) {
        checkInTransaction();
        List<RealmObject> table = mTables.get(object.getClass());
        if (table == null || !table.removeIf(row -> row == object)) {
            return;
        }
        object.mStore = null;
        for (List<RealmObject> rows : mTables.values()) {
            for (RealmObject row : rows) {
                for (Field field : fields(row.getClass())) {
                    Object value = get(field, row);
                    if (value == object) {
                        set(field, row, null);
                    } else if (value instanceof RealmList) {
                        ((RealmList<?>) value).removeIf(element -> element == object);
                    }
                }
            }
        }
    }

    private static RealmObject newInstance(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (RealmObject) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Class " + clazz.getSimpleName() + " needs a no-argument constructor.", e);
        }
    }
}
