// Stand-in for Realm's io.realm.Case: whether a string condition of the in-memory store's
// RealmQuery ignores letter case.
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
