// Stand-in for Realm's io.realm.RealmObject: base class of the stored models. The in-memory store
// (see Realm) keeps the instances themselves; "managed" marks one that is stored.
package io.realm;

import java.util.Collections;

public abstract class RealmObject {
    /** True while this instance is held by the store. Transient, so Gson never sees it. */
    transient boolean managed;

    /**
     * Removes this object from the store and from every RealmList and link that points to it.
     * Needs an open transaction and a stored object, else IllegalStateException.
     */
    public final void deleteFromRealm() {
        Realm.getDefaultInstance().remove(Collections.singletonList(this));
    }
}
