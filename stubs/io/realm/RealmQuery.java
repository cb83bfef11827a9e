/*
 * Stands in for Realm Java's io.realm.RealmQuery (Realm can't run here): equality conditions on
 * model fields, answered from the in-memory store in the order the rows were stored.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmModel> {

    private final RealmStore mStore;
    private final Class<E> mClass;
    private final List<Field> mFields = new ArrayList<>();
    private final List<Object> mValues = new ArrayList<>();

    RealmQuery(RealmStore store, Class<E> clazz) {
        mStore = store;
        mClass = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, value, String.class);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return condition(fieldName, value, Number.class);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return condition(fieldName, value, Number.class);
    }

    /**
     * As in Realm, a field the class doesn't have, or of another kind than the value, fails here.
     */
    private RealmQuery<E> condition(String fieldName, Object value, Class<?> kind) {
        Field field = RealmStore.field(mClass, fieldName);
        Class<?> type = field.getType();
        boolean integral = type == int.class || type == long.class || type == short.class || type == byte.class
                || type == Integer.class || type == Long.class || type == Short.class || type == Byte.class;
        if (kind == Number.class ? !integral : type != kind) {
            throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was " + kind.getSimpleName()
                    + ", expected " + type.getSimpleName() + ".");
        }
        mFields.add(field);
        mValues.add(value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        List<E> matches = new ArrayList<>();
        for (RealmObject row : mStore.rows(mClass)) {
            if (matches(row)) {
                matches.add((E) row);
            }
        }
        // The results are a copy taken at this call and don't follow later writes, unlike Realm's
        // RealmResults, which are live and update as the Realm changes.
        return new RealmResults<>(mStore, matches);
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    private boolean matches(RealmObject row) {
        for (int i = 0; i < mFields.size(); i++) {
            if (!RealmStore.valuesEqual(RealmStore.get(mFields.get(i), row), mValues.get(i))) {
                return false;
            }
        }
        return true;
    }
}
