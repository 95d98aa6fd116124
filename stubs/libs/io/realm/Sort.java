// Stand-in for Realm's io.realm.Sort: the order RealmQuery.sort uses in the in-memory store.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
