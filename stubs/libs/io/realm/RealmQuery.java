// Stand-in for Realm's io.realm.RealmQuery: a query over one model class of the in-memory store
// (see Realm). Conditions really filter: field names are the models' Java field names, and a
// dotted name ("subCategory.modelId") follows object links; a null link never matches.
// Conditions are ANDed; or() starts an alternative within the current group (beginGroup ..
// endGroup). distinct, sort and limit apply in the order they are called, after filtering.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

public class RealmQuery<E extends RealmObject> {
    private final Class<E> clazz;
    /** Open groups, innermost first; each group is an OR of AND-lists of conditions. */
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();
    private final List<UnaryOperator<List<E>>> steps = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
        groups.push(newGroup());
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return add(o -> Realm.same(Realm.path(o, field), value));
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return add(o -> Realm.same(Realm.path(o, field), value));
    }

    /** True when the field's text contains value; Case.INSENSITIVE ignores letter case. */
    public RealmQuery<E> contains(String field, String value, Case casing) {
        return add(o -> {
            Object v = Realm.path(o, field);
            if (v == null || value == null) return false;
            if (casing == Case.INSENSITIVE) {
                return v.toString().toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
            }
            return v.toString().contains(value);
        });
    }

    public RealmQuery<E> beginGroup() {
        groups.push(newGroup());
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) throw new IllegalStateException("endGroup() without beginGroup()");
        return add(matches(groups.pop()));
    }

    /** Keeps the first object (in the current order) for each value of the field. */
    public RealmQuery<E> distinct(String field) {
        steps.add(list -> {
            Set<Object> seen = new HashSet<>();
            List<E> out = new ArrayList<>();
            for (E e : list) {
                if (seen.add(Realm.path(e, field))) out.add(e);
            }
            return out;
        });
        return this;
    }

    /** Stable sort on the field's value; nulls come first in ASCENDING order. */
    @SuppressWarnings("unchecked")
    public RealmQuery<E> sort(String field, Sort order) {
        Comparator<E> c = (a, b) -> {
            Object x = Realm.path(a, field);
            Object y = Realm.path(b, field);
            if (x == null || y == null) return x == null ? (y == null ? 0 : -1) : 1;
            return ((Comparable<Object>) x).compareTo(y);
        };
        Comparator<E> cmp = order == Sort.DESCENDING ? c.reversed() : c;
        steps.add(list -> {
            list.sort(cmp);
            return list;
        });
        return this;
    }

    public RealmQuery<E> limit(long count) {
        steps.add(list -> list.size() > count ? new ArrayList<>(list.subList(0, (int) count)) : list);
        return this;
    }

    /** Live results (see RealmResults). */
    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    /** The first matching object, or null. */
    public E findFirst() {
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Runs the query now against the store. */
    List<E> run() {
        Predicate<Object> filter = matches(groups.getLast());
        List<E> rows = new ArrayList<>();
        for (RealmObject o : Realm.table(clazz)) {
            if (filter.test(o)) rows.add(clazz.cast(o));
        }
        for (UnaryOperator<List<E>> step : steps) rows = step.apply(rows);
        return rows;
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    private static List<List<Predicate<Object>>> newGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        return group;
    }

    private static Predicate<Object> matches(List<List<Predicate<Object>>> group) {
        return o -> {
            for (List<Predicate<Object>> all : group) {
                boolean ok = true;
                for (Predicate<Object> p : all) {
                    if (!p.test(o)) {
                        ok = false;
                        break;
                    }
                }
                if (ok) return true;
            }
            return false;
        };
    }
}
