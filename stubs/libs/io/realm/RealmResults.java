// Stand-in for Realm's io.realm.RealmResults: the live result list of a RealmQuery in the
// in-memory store (see Realm). The query is run again on first read after any change to the
// store (object stored, updated or deleted, or a transaction committed); iterating walks a
// snapshot, so deleting objects inside a for-each loop is safe.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private List<E> rows;
    private int version = -1;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    private List<E> rows() {
        if (version != Realm.version) {
            rows = query.run();
            version = Realm.version;
        }
        return rows;
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(rows()).iterator();
    }

    /** Deletes every object in these results from the store (needs an open transaction). */
    public boolean deleteAllFromRealm() {
        List<E> all = new ArrayList<>(rows());
        Realm.getDefaultInstance().remove(all);
        return !all.isEmpty();
    }
}
