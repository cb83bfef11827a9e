/*
 * Stands in for Realm Java's io.realm.RealmResults (Realm can't run here): the rows a query found,
 * read-only like Realm's, and able to delete them all.
 */
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {

    private final RealmStore mStore;
    private final List<E> mRows;

    RealmResults(RealmStore store, List<E> rows) {
        mStore = store;
        mRows = rows;
    }

    @Override
    public E get(int location) {
        return mRows.get(location);
    }

    @Override
    public int size() {
        return mRows.size();
    }

    public boolean deleteAllFromRealm() {
        mStore.checkInTransaction();
        boolean deleted = !mRows.isEmpty();
        for (E row : mRows) {
            mStore.delete((RealmObject) row);
        }
        mRows.clear();
        return deleted;
    }
}
