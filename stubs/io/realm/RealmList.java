/*
 * Stands in for Realm Java's io.realm.RealmList (Realm can't run here). Unmanaged it is a plain
 * list; a stored object's list (managed) may change only in a write transaction, and an object
 * added to it is copied into the store, as Realm does.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RealmList<E> extends ArrayList<E> {

    transient RealmStore mStore;

    public RealmList() {
    }

    private E managed(E object) {
        if (mStore == null) {
            return object;
        }
        mStore.checkInTransaction();
        return object instanceof RealmObject ? mStore.copyOrUpdate(object) : object;
    }

    private List<E> managed(Collection<? extends E> objects) {
        List<E> result = new ArrayList<>();
        for (E object : objects) {
            result.add(managed(object));
        }
        return result;
    }

    private void checkWrite() {
        if (mStore != null) {
            mStore.checkInTransaction();
        }
    }

    /**
     * Used by the store when it copies a list into a stored object.
     */
    void rawReplace(List<E> objects) {
        super.clear();
        super.addAll(objects);
    }

    @Override
    public boolean add(E object) {
        return super.add(managed(object));
    }

    @Override
    public void add(int location, E object) {
        super.add(location, managed(object));
    }

    @Override
    public boolean addAll(Collection<? extends E> objects) {
        return super.addAll(managed(objects));
    }

    @Override
    public boolean addAll(int location, Collection<? extends E> objects) {
        return super.addAll(location, managed(objects));
    }

    @Override
    public E set(int location, E object) {
        return super.set(location, managed(object));
    }

    @Override
    public E remove(int location) {
        checkWrite();
        return super.remove(location);
    }

    @Override
    public boolean remove(Object object) {
        checkWrite();
        return super.remove(object);
    }

    @Override
    public void clear() {
        checkWrite();
        super.clear();
    }
}
