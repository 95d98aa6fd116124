// Stand-in for Realm Java (io.realm.Realm): an in-memory object store shared by the whole process.
// The stored ("managed") objects are the app's own instances: copyToRealm keeps the object it is
// given (and every object reachable through its links and RealmLists), copyToRealmOrUpdate copies
// the field values onto the instance already stored under the same @PrimaryKey, so everything
// linking to it sees the change. Writes need an open transaction (IllegalStateException otherwise);
// there is no rollback, cancelTransaction only closes the transaction. Not thread-safe: use it from
// one thread (the app uses the main thread).
package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Realm {
    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Realm INSTANCE = new Realm();
    private static final Map<Class<?>, List<RealmObject>> TABLES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();
    /** Bumped on every change, so live RealmResults know to run their query again. */
    static int version;
    private static boolean inTransaction;

    private Realm() {
    }

    /** The one instance over the process-wide store. */
    public static Realm getDefaultInstance() {
        return INSTANCE;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void beginTransaction() {
        if (inTransaction) throw new IllegalStateException("The Realm is already in a write transaction");
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
        version++;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    /** Closes the open transaction; changes already made stay (no rollback). */
    public void cancelTransaction() {
        commitTransaction();
    }

    /** Runs the transaction between begin and commit; if it throws, the transaction is closed. */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (inTransaction) cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    /**
     * Stores the object and returns the stored instance (the object itself). Throws
     * RealmPrimaryKeyConstraintException if its primary key is already stored. Linked objects whose
     * primary key is already stored are linked to the stored instance, left as they were.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        return copy(object, false, new IdentityHashMap<>());
    }

    /** Stores the object, or copies its fields onto the stored one with the same primary key. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return copy(object, true, new IdentityHashMap<>());
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        Map<Object, Object> seen = new IdentityHashMap<>();
        List<E> stored = new ArrayList<>();
        for (E object : objects) stored.add(copy(object, true, seen));
        return stored;
    }

    /** Creates, stores and returns a new object with the given primary key. */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        Field pk = primaryKey(clazz);
        if (pk == null) throw new IllegalArgumentException(clazz.getSimpleName() + " has no @PrimaryKey");
        E object;
        try {
            object = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
        Object key = primaryKeyValue;
        if (key instanceof Number) {
            Class<?> t = pk.getType();
            if (t == int.class || t == Integer.class) key = ((Number) key).intValue();
            else if (t == long.class || t == Long.class) key = ((Number) key).longValue();
        }
        write(pk, object, key);
        return copy(object, false, new IdentityHashMap<>());
    }

    /** Deletes every stored object of the class. */
    public void delete(Class<? extends RealmObject> clazz) {
        remove(new ArrayList<>(table(clazz)));
    }

    // ---- store internals ----

    static List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = TABLES.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            TABLES.put(clazz, table);
        }
        return table;
    }

    /** Deletes the objects, then nulls links and empties RealmList entries pointing to them. */
    void remove(Collection<? extends RealmObject> objects) {
        checkInTransaction();
        Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
        for (RealmObject o : objects) {
            if (!o.managed) throw new IllegalStateException("Object is not stored in Realm, or was already deleted");
            gone.add(o);
        }
        if (gone.isEmpty()) return;
        for (List<RealmObject> table : TABLES.values()) table.removeIf(gone::contains);
        for (RealmObject o : objects) o.managed = false;
        for (List<RealmObject> table : TABLES.values()) {
            for (RealmObject o : table) {
                for (Field f : fields(o.getClass())) {
                    Object v = read(f, o);
                    if (v instanceof RealmObject && gone.contains(v)) write(f, o, null);
                    else if (v instanceof RealmList) ((RealmList<?>) v).removeIf(gone::contains);
                }
            }
        }
        version++;
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E copy(E object, boolean update, Map<Object, Object> seen) {
        checkInTransaction();
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        if (!object.managed) {
            Field pk = primaryKey(object.getClass());
            if (update && pk == null) {
                throw new IllegalArgumentException(object.getClass().getSimpleName() + " has no @PrimaryKey to update by");
            }
            if (!update && pk != null && find(object.getClass(), read(pk, object)) != null) {
                throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + read(pk, object));
            }
        }
        E stored = (E) resolve(object, update, seen);
        version++;
        return stored;
    }

    /** Returns the stored instance for obj, storing it (and what it links to) as needed. */
    @SuppressWarnings("unchecked")
    private Object resolve(Object obj, boolean update, Map<Object, Object> seen) {
        if (!(obj instanceof RealmObject)) return obj;
        Object done = seen.get(obj);
        if (done != null) return done;
        RealmObject source = (RealmObject) obj;
        RealmObject target = source;
        if (!source.managed) {
            Field pk = primaryKey(source.getClass());
            RealmObject stored = pk == null ? null : find(source.getClass(), read(pk, source));
            if (stored != null && !update) {
                seen.put(source, stored);
                return stored;
            }
            if (stored != null) {
                target = stored;
            } else {
                table(source.getClass()).add(source);
                source.managed = true;
            }
        }
        seen.put(source, target);
        for (Field f : fields(source.getClass())) {
            Object v = read(f, source);
            if (RealmList.class.isAssignableFrom(f.getType())) {
                RealmList<Object> list = (RealmList<Object>) (target == source ? v : read(f, target));
                if (list == null) {
                    list = new RealmList<>();
                    write(f, target, list);
                }
                List<Object> items = new ArrayList<>();
                if (v != null) {
                    for (Object item : new ArrayList<>((List<Object>) v)) items.add(resolve(item, update, seen));
                }
                list.clear();
                list.addAll(items);
            } else if (target != source || v instanceof RealmObject) {
                write(f, target, resolve(v, update, seen));
            }
        }
        return target;
    }

    private static RealmObject find(Class<?> clazz, Object key) {
        Field pk = primaryKey(clazz);
        for (RealmObject o : table(clazz)) {
            if (same(read(pk, o), key)) return o;
        }
        return null;
    }

    private void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    // ---- reflection helpers ----

    /** Value equality, with numbers compared by value whatever their boxed type. */
    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    /** Reads a field, or a dotted path of links; null if a link on the way is null. */
    static Object path(Object object, String path) {
        Object value = object;
        for (String name : path.split("\\.")) {
            if (value == null) return null;
            value = read(field(value.getClass(), name), value);
        }
        return value;
    }

    private static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) return f;
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' is not a field of " + clazz.getSimpleName());
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) return f;
        }
        return null;
    }

    /** The stored fields: non-static, non-transient fields of the model classes above RealmObject. */
    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0 || f.isSynthetic()) continue;
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    private static Object read(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field f, Object o, Object value) {
        try {
            f.set(o, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
