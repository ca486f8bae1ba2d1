package com.taltavik.riextensions.utilities;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Key/value bundle handed to analytics, ads and the config. Keys keep their insertion order, so a
 * query string built from it is stable, and null values are allowed.
 */
public class EventBundle {
	/**
	 * Public, so callers may change the map directly.
	 */
	public Map<Object, Object> data = new LinkedHashMap<Object, Object>();

	public void put(Object key, Object value) {
		data.put(key, value);
	}

	/**
	 * Returns null both for a missing key and for a null value. containsKey tells them apart.
	 */
	public Object get(Object key) {
		return data.get(key);
	}

	public boolean containsKey(Object key) {
		return data.containsKey(key);
	}

	public void remove(Object key) {
		data.remove(key);
	}

	public Object[] keys() {
		// A copy of the keys, so entries can be removed while looping over it.
		return data.keySet().toArray();
	}

	@Override
	public String toString() {
		return data.toString();
	}
}
