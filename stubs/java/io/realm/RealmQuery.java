// Stand-in for io.realm.RealmQuery (realm-android-library): conditions on the models' fields, read reflectively.
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Conditions are joined with AND; or() starts a new alternative in the current group, so AND binds
 * tighter than OR, as in Realm. Field names are the models' Java field names; a dotted name follows
 * links, and through a list it matches when any element matches.
 */
public class RealmQuery<E> {

    private final Supplier<List<E>> source;
    private final Deque<Group> groups = new ArrayDeque<>();
    private final List<String> sortFields = new ArrayList<>();
    private final List<Sort> sortOrders = new ArrayList<>();

    RealmQuery(Supplier<List<E>> source) {
        this.source = source;
        groups.push(new Group());
    }

    private static final class Group implements Predicate<Object> {
        final List<List<Predicate<Object>>> alternatives = new ArrayList<>();

        Group() {
            alternatives.add(new ArrayList<>());
        }

        @Override
        public boolean test(Object object) {
            for (List<Predicate<Object>> conditions : alternatives) {
                boolean all = true;
                for (Predicate<Object> condition : conditions) {
                    if (!condition.test(object)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    return true;
                }
            }
            return false;
        }
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> alternatives = groups.peek().alternatives;
        alternatives.get(alternatives.size() - 1).add(condition);
        return this;
    }

    private RealmQuery<E> anyValue(String fieldName, Predicate<Object> test) {
        final String[] path = fieldName.split("\\.");
        return add(object -> {
            for (Object value : values(object, path, 0)) {
                if (test.test(value)) {
                    return true;
                }
            }
            return false;
        });
    }

    private static List<Object> values(Object object, String[] path, int index) {
        List<Object> result = new ArrayList<>();
        if (object == null) {
            result.add(null);
            return result;
        }
        Object value = RealmStore.read(RealmStore.field(object.getClass(), path[index]), object);
        if (index == path.length - 1) {
            result.add(value);
        } else if (value instanceof RealmList) {
            for (Object element : (RealmList<?>) value) {
                result.addAll(values(element, path, index + 1));
            }
        } else {
            result.addAll(values(value, path, index + 1));
        }
        return result;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        if (casing == Case.INSENSITIVE && value != null) {
            return anyValue(fieldName, v -> v instanceof String && ((String) v).equalsIgnoreCase(value));
        }
        return anyValue(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return anyValue(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return anyValue(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> isNull(String fieldName) {
        return anyValue(fieldName, Objects::isNull);
    }

    public RealmQuery<E> or() {
        groups.peek().alternatives.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> beginGroup() {
        Group group = new Group();
        add(group);
        groups.push(group);
        return this;
    }

    public RealmQuery<E> endGroup() {
        groups.pop();
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        sortFields.add(fieldName);
        sortOrders.add(sortOrder);
        return this;
    }

    /**
     * Package-private here; Realm's two-field sort is public.
     */
    RealmQuery<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sort(fieldName1, sortOrder1).sort(fieldName2, sortOrder2);
    }

    /**
     * Realm's RealmResults are live and follow later writes; this list is filled once, from the
     * store's contents at this call, and never changes afterwards.
     */
    public RealmResults<E> findAll() {
        Group root = groups.peekLast();
        List<E> found = new ArrayList<>();
        for (E object : source.get()) {
            if (root.test(object)) {
                found.add(object);
            }
        }
        if (!sortFields.isEmpty()) {
            Collections.sort(found, comparator());
        }
        return new RealmResults<>(found);
    }

    public E findFirst() {
        List<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }

    /** Nulls sort first in ascending order, as in Realm. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Comparator<E> comparator() {
        return (a, b) -> {
            for (int i = 0; i < sortFields.size(); i++) {
                String[] path = sortFields.get(i).split("\\.");
                Comparable left = (Comparable) values(a, path, 0).stream().findFirst().orElse(null);
                Comparable right = (Comparable) values(b, path, 0).stream().findFirst().orElse(null);
                int result = left == null ? (right == null ? 0 : -1) : (right == null ? 1 : left.compareTo(right));
                if (result != 0) {
                    return sortOrders.get(i) == Sort.ASCENDING ? result : -result;
                }
            }
            return 0;
        };
    }
}
