// Stand-in for Realm's io.realm.RealmList: the list type of model fields (to-many links, or plain
// values such as Strings). An ordinary ArrayList; the in-memory store (see Realm) stores the
// objects it holds along with their owner and takes deleted objects out of it.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
    }
}
