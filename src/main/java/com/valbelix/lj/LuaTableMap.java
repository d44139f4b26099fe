/*
 * Exposes a Lua table, held by the inherited LuaObject, as a java.util.Map. Every method pushes
 * the table with push(), works on it through stack-relative indices, and pops what it pushed.
 * Traversals follow the usual Lua pattern: push nil, call next(-2) for each key and value, then
 * pop the value and keep the key for the next step. When next returns 0, only the table is left.
 * Keys, entries and counts are read from the table again on each call.
 */
package com.valbelix.lj;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LuaTableMap<K, V> extends LuaObject implements Map<K, V> {

    protected LuaTableMap(LuaState l, int i) {
        super(l, i);
    }

    @Override
    public void clear() {
        push();
        this.luaState.pushNil();
        // sets the value of every key in the table to nil
        while (this.luaState.next(-2) != 0) {
            this.luaState.pop(1);
            // Stack per step is table, key, key copy, nil, so the table sits at -4; setTable pops
            // the copy and the nil and leaves the original key for next. Lua allows clearing
            // fields during a traversal.
            this.luaState.pushValue(-1);
            this.luaState.pushNil();
            this.luaState.setTable(-4);
        }
        this.luaState.pop(1);
    }

    @Override
    public boolean containsKey(Object key) {
        push();
        boolean captureError = false;
        try {
            // getTable replaces the pushed key with the field's value, which is popped next,
            // leaving only the table.
            this.luaState.pushObjectValue(key);
            captureError = this.luaState.getTable(-2) == 0;
            this.luaState.pop(1);
        } catch (LuaException e) {
            return false;
        }
        this.luaState.pop(1);
        return captureError;
    }

    @Override
    public boolean containsValue(Object value) {
        return false;
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        // Returns a snapshot. The Entry objects are new and do not override equals or hashCode, so
        // the set holds them by identity, and setValue on one changes only the Java entry, not the
        // table. Pairs whose conversion throws are skipped.
        HashSet<Map.Entry<K, V>> set = new HashSet<Map.Entry<K, V>>();
        push();
        this.luaState.pushNil();
        while (this.luaState.next(-2) != 0) {
            try {
                Object key = this.luaState.toJavaObject(-2);
                Object value = this.luaState.toJavaObject(-1);

                Entry<K, V> entry = new Entry<K, V>((K) key, (V) value);
                set.add(entry);
            } catch (LuaException e) {
            }
            this.luaState.pop(1);
        }
        this.luaState.pop(1);
        return set;
    }

    @Override
    public V get(Object key) {
        push();
        V value = null;
        try {
            this.luaState.pushObjectValue(key);
            this.luaState.getTable(-2);
            // The value is converted before the pop, while it is still on top of the stack.
            value = (V) this.luaState.toJavaObject(-1);
            this.luaState.pop(1);
        } catch (LuaException e1) {
        }
        this.luaState.pop(1);
        return value;
    }

    @Override
    public boolean isEmpty() {
        push();
        this.luaState.pushNil();
        // Stops at the first pair, so the cost stays constant, unlike size, which walks the whole
        // table.
        boolean c = this.luaState.next(-2) == 0;
        // a non-empty table leaves the table, a key and a value on the stack
        if (c) {
            this.luaState.pop(1);
        } else {
            this.luaState.pop(3);
        }
        return c;
    }

    @Override
    public Set<K> keySet() {
        HashSet<K> set = new HashSet<K>();
        push();
        this.luaState.pushNil();
        while (this.luaState.next(-2) != 0) {
            try {
                K key = (K) this.luaState.toJavaObject(-2);
                set.add(key);
            } catch (LuaException e) {
            }
            this.luaState.pop(1);
        }
        this.luaState.pop(1);
        return set;
    }

    @Override
    public V put(K key, V value) {
        push();
        try {
            this.luaState.pushObjectValue(key);
            this.luaState.pushObjectValue(value);
            this.luaState.setTable(-3);
        } catch (LuaException e) {
        }
        this.luaState.pop(1);
        return null;
    }

    @Override
    public void putAll(Map map) {

    }

    @Override
    public V remove(Object key) {
        push();
        try {
            this.luaState.pushObjectValue(key);
            this.luaState.setTable(-2);
        } catch (LuaException e) {
        }
        this.luaState.pop(1);
        return null;
    }

    @Override
    public int size() {
        int count = 0;
        push();
        this.luaState.pushNil();
        while (this.luaState.next(-2) != 0) {
            count++;
            this.luaState.pop(1);
        }
        this.luaState.pop(1);
        return count;
    }

    @Override
    public Collection values() {
        return null;
    }

    public class Entry<K, V> implements Map.Entry<K, V> {
        private K key;
        private V value;

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public V setValue(V value) {
            V oldValue = this.value;
            this.value = value;
            return oldValue;
        }

        public Entry(K key, V value) {
            this.key = key;
            this.value = value;
        }
    }
}
