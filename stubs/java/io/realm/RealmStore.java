// Stand-in for the storage engine of io.realm:realm-android-library: one in-memory object store per Realm name.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds the objects of one Realm name for the life of the process. Stored objects are the managed
 * instances themselves: queries hand them out, so setters called on them inside a transaction change
 * the store. copyToRealm stores deep copies; an unmanaged object that a transaction links to a managed
 * one is taken in when the transaction commits, and links to deleted objects are dropped then. As in
 * Realm, the list fields of managed objects are never null.
 */
final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    static synchronized RealmStore forName(String name) {
        return STORES.computeIfAbsent(name, RealmStore::new);
    }

    final String name;
    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    private final List<ListenerEntry> listeners = new ArrayList<>();

    private RealmStore(String name) {
        this.name = name;
    }

    // ---- transactions ----

    void beginTransaction() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + name);
        }
        writeLock.lock();
    }

    void commitTransaction() {
        checkInTransaction();
        try {
            sweep();
        } finally {
            writeLock.unlock();
        }
        notifyListeners();
    }

    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    // ---- reading ----

    /** Live objects of exactly this class, in insertion order (a snapshot list). */
    <E> List<E> all(Class<E> clazz) {
        List<E> result = new ArrayList<>();
        synchronized (tables) {
            List<RealmObject> table = tables.get(clazz);
            if (table != null) {
                for (RealmObject object : table) {
                    if (!object.realm$deleted) {
                        result.add(clazz.cast(object));
                    }
                }
            }
        }
        return result;
    }

    // ---- writing ----

    <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        if (object.realm$store == this && !object.realm$deleted) {
            return object;
        }
        return copy(object, new IdentityHashMap<>(), this);
    }

    <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        if (object.realm$store == this && !object.realm$deleted) {
            return object;
        }
        Field primaryKey = primaryKeyField(object.getClass());
        if (primaryKey != null) {
            Object key = read(primaryKey, object);
            for (Object stored : all(object.getClass())) {
                if (Objects.equals(read(primaryKey, stored), key)) {
                    copyFields(object, (RealmObject) stored, new IdentityHashMap<>(), this);
                    fillLists((RealmObject) stored);
                    @SuppressWarnings("unchecked") E existing = (E) stored;
                    return existing;
                }
            }
        }
        return copy(object, new IdentityHashMap<>(), this);
    }

    <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        E object = newInstance(clazz);
        Field primaryKey = primaryKeyField(clazz);
        if (primaryKey == null) {
            throw new IllegalStateException(clazz.getSimpleName() + " has no @PrimaryKey field");
        }
        write(primaryKey, object, primaryKeyValue);
        add(object);
        fillLists(object);
        return object;
    }

    void delete(Class<?> clazz) {
        checkInTransaction();
        synchronized (tables) {
            List<RealmObject> table = tables.remove(clazz);
            if (table != null) {
                for (RealmObject object : table) {
                    object.realm$deleted = true;
                }
            }
        }
    }

    void deleteAll() {
        checkInTransaction();
        synchronized (tables) {
            for (List<RealmObject> table : tables.values()) {
                for (RealmObject object : table) {
                    object.realm$deleted = true;
                }
            }
            tables.clear();
        }
    }

    void deleteObject(RealmObject object) {
        checkInTransaction();
        object.realm$deleted = true;
    }

    private void add(RealmObject object) {
        object.realm$store = this;
        object.realm$deleted = false;
        synchronized (tables) {
            tables.computeIfAbsent(object.getClass(), k -> new ArrayList<>()).add(object);
        }
    }

    /**
     * Run at commit: drops deleted objects from the tables, from the lists that hold them and from the
     * links that point at them, and takes in the unmanaged objects that managed ones now link to.
     */
    private void sweep() {
        Deque<RealmObject> work = new ArrayDeque<>();
        synchronized (tables) {
            for (List<RealmObject> table : tables.values()) {
                table.removeIf(object -> object.realm$deleted);
                work.addAll(table);
            }
        }
        while (!work.isEmpty()) {
            RealmObject object = work.poll();
            for (Field field : persistedFields(object.getClass())) {
                Object value = read(field, object);
                if (value instanceof RealmObject) {
                    RealmObject target = (RealmObject) value;
                    if (target.realm$deleted) {
                        write(field, object, null);
                    } else if (target.realm$store == null) {
                        add(target);
                        work.add(target);
                    }
                } else if (value == null && field.getType() == RealmList.class) {
                    write(field, object, new RealmList<>());
                } else if (value instanceof RealmList) {
                    RealmList<?> list = (RealmList<?>) value;
                    for (Iterator<?> iterator = list.iterator(); iterator.hasNext(); ) {
                        Object element = iterator.next();
                        if (element instanceof RealmObject) {
                            RealmObject target = (RealmObject) element;
                            if (target.realm$deleted) {
                                iterator.remove();
                            } else if (target.realm$store == null) {
                                add(target);
                                work.add(target);
                            }
                        }
                    }
                }
            }
        }
    }

    // ---- copying ----

    /**
     * Deep copy of a model graph. With a target store the copies are managed by it (objects that store
     * already manages are linked, not copied); without one they are detached.
     */
    static <E extends RealmObject> E copy(E source, Map<Object, Object> done, RealmStore target) {
        if (target != null && source.realm$store == target && !source.realm$deleted) {
            return source;
        }
        Object already = done.get(source);
        if (already != null) {
            @SuppressWarnings("unchecked") E copy = (E) already;
            return copy;
        }
        @SuppressWarnings("unchecked") E copy = (E) newInstance(source.getClass());
        done.put(source, copy);
        if (target != null) {
            target.add(copy);
        }
        copyFields(source, copy, done, target);
        if (target != null) {
            fillLists(copy);
        }
        return copy;
    }

    private static void copyFields(RealmObject source, RealmObject copy, Map<Object, Object> done, RealmStore target) {
        for (Field field : persistedFields(source.getClass())) {
            write(field, copy, copyValue(read(field, source), done, target));
        }
    }

    private static Object copyValue(Object value, Map<Object, Object> done, RealmStore target) {
        if (value instanceof RealmObject) {
            return copy((RealmObject) value, done, target);
        } else if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object element : (RealmList<?>) value) {
                list.add(copyValue(element, done, target));
            }
            return list;
        } else if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        } else if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        return value;
    }

    /** As in Realm, a managed object's list fields are never null: a missing list reads as an empty one. */
    private static void fillLists(RealmObject object) {
        for (Field field : persistedFields(object.getClass())) {
            if (field.getType() == RealmList.class && read(field, object) == null) {
                write(field, object, new RealmList<>());
            }
        }
    }

    static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + clazz.getName(), e);
        }
    }

    // ---- fields ----

    /** The fields Realm would persist: instance fields declared below RealmObject, not transient. */
    static List<Field> persistedFields(Class<?> clazz) {
        List<Field> cached = FIELDS.get(clazz);
        if (cached != null) {
            return cached;
        }
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        FIELDS.put(clazz, fields);
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : persistedFields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    static Field primaryKeyField(Class<?> clazz) {
        for (Field field : persistedFields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- change listeners ----

    private static final class ListenerEntry {
        final RealmObject object;
        final RealmChangeListener<RealmObject> listener;
        final Looper looper;
        List<Object> state;

        ListenerEntry(RealmObject object, RealmChangeListener<RealmObject> listener, Looper looper) {
            this.object = object;
            this.listener = listener;
            this.looper = looper;
            this.state = stateOf(object);
        }
    }

    @SuppressWarnings("unchecked")
    void addChangeListener(RealmObject object, RealmChangeListener<?> listener) {
        synchronized (listeners) {
            listeners.add(new ListenerEntry(object, (RealmChangeListener<RealmObject>) listener, Looper.myLooper()));
        }
    }

    void removeAllChangeListeners(RealmObject object) {
        synchronized (listeners) {
            listeners.removeIf(entry -> entry.object == object);
        }
    }

    /** After a commit: each listener whose object changed (or was deleted) hears of it on its own looper. */
    private void notifyListeners() {
        List<ListenerEntry> changed = new ArrayList<>();
        synchronized (listeners) {
            for (ListenerEntry entry : listeners) {
                List<Object> state = stateOf(entry.object);
                if (!state.equals(entry.state)) {
                    entry.state = state;
                    changed.add(entry);
                }
            }
        }
        for (final ListenerEntry entry : changed) {
            Runnable call = () -> {
                boolean stillRegistered;
                synchronized (listeners) {
                    stillRegistered = listeners.contains(entry);
                }
                if (stillRegistered) {
                    entry.listener.onChange(entry.object);
                }
            };
            if (entry.looper != null) {
                new Handler(entry.looper).post(call);
            } else {
                call.run();
            }
        }
    }

    private static List<Object> stateOf(RealmObject object) {
        List<Object> state = new ArrayList<>();
        state.add(object.realm$deleted);
        for (Field field : persistedFields(object.getClass())) {
            Object value = read(field, object);
            if (value instanceof RealmObject) {
                state.add(new IdentityKey(value));
            } else if (value instanceof RealmList) {
                List<Object> elements = new ArrayList<>();
                for (Object element : (RealmList<?>) value) {
                    elements.add(element instanceof RealmObject ? new IdentityKey(element) : element);
                }
                state.add(elements);
            } else if (value instanceof byte[]) {
                state.add(Arrays.hashCode((byte[]) value));
            } else {
                state.add(value instanceof Date ? ((Date) value).getTime() : value);
            }
        }
        return state;
    }

    private static final class IdentityKey {
        final Object object;

        IdentityKey(Object object) {
            this.object = object;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof IdentityKey && ((IdentityKey) other).object == object;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(object);
        }
    }
}
