package com.taltavik.engine;

import java.util.HashMap;

/**
 *
 *         Wrapper class around a HashMap, as ListWrapper is around a LinkedList.
 */
public class Dictionary<K, V> {

    /**
     * A plain HashMap: null keys and values are allowed and nothing is synchronized.
     */
    private HashMap<K, V> items = new HashMap<K, V>();

    /**
     * stores a value under a key
     * @param key key
     * @param value value
     * @return the value the key held before, or null
     */
    public V put(K key, V value) {
        return items.put(key, value);
    }

    /**
     * returns the value of a key
     * @param key key
     * @return value, or null when the key is missing
     */
    public V get(Object key) {
        return items.get(key);
    }

    /**
     * returns the value of a key, or a default when the key is missing
     * @param key key
     * @param defaultValue returned when the key is missing
     * @return value
     */
    public V getOrDefault(Object key, V defaultValue) {
        // A key stored with null returns null here, not the default; only a missing key gives the
        // default.
        return items.containsKey(key) ? items.get(key) : defaultValue;
    }

    /**
     * reads the value of a key as a boolean
     * @param key key
     * @return true only when the value is "true"
     */
    public boolean getBoolean(Object key) {
        // A missing key or a null value becomes "null" and so false. The match ignores case, so
        // "TRUE" is true as well.
        return Boolean.parseBoolean(String.valueOf(items.get(key)));
    }

    /**
     * boolean for check key exists
     * @param key key
     * @return true/false
     */
    public boolean containsKey(Object key) {
        return items.containsKey(key);
    }

    /**
     * removes a key
     * @param key key
     * @return the value the key held, or null
     */
    public V remove(Object key) {
        return items.remove(key);
    }

    /**
     * @return the keys as an array
     */
    public Object[] keys() {
        // A new array in HashMap order, not insertion order; later changes do not affect it.
        return items.keySet().toArray();
    }

    /**
     * @return the values as an array
     */
    public Object[] values() {
        return items.values().toArray();
    }

    /**
     * dictionary items as String
     * @return dictionary items as string
     */
    @Override
    public String toString() {
        return items.toString();
    }
}
