package com.torvinia.dehu.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A HashMap whose key sets can be combined like MyHashSet: and, or, and not against
 * fullIntervallHashMap.
 */
@SuppressWarnings("unchecked")
public final class MyHashMap extends HashMap {
	private static final long serialVersionUID = -2184350919387104753L;

	public MyHashMap fullIntervallHashMap = null;

	public MyHashMap() {
		super();
	}

	public MyHashMap(int initialCapacity) {
		super(initialCapacity);
	}

	/**
	 * The entries of this map whose key is also in nextHashMap.
	 */
	public MyHashMap and(MyHashMap nextHashMap) {
		MyHashMap newHashMap = new MyHashMap();
		newHashMap.fullIntervallHashMap = fullIntervallHashMap;
		Map.Entry entry;

		Iterator e = entrySet().iterator();
		while (e.hasNext()) {
			entry = (Map.Entry) e.next();
			if (nextHashMap.containsKey(entry.getKey()))
				newHashMap.put(entry.getKey(), entry.getValue());
		}

		return newHashMap;
	}

	/**
	 * The entries of both maps; for a key in both, the value of nextHashMap.
	 */
	public MyHashMap or(MyHashMap nextHashMap) {
		MyHashMap newHashMap = new MyHashMap();
		newHashMap.fullIntervallHashMap = fullIntervallHashMap;
		Map.Entry entry;

		Iterator e = entrySet().iterator();
		while (e.hasNext()) {
			entry = (Map.Entry) e.next();
			newHashMap.put(entry.getKey(), entry.getValue());
		}

		e = nextHashMap.entrySet().iterator();
		while (e.hasNext()) {
			entry = (Map.Entry) e.next();
			newHashMap.put(entry.getKey(), entry.getValue());
		}

		return newHashMap;
	}

	/**
	 * Complement against fullIntervallHashMap, which must be set: its entries whose key is not
	 * in this map.
	 */
	public MyHashMap not() {
		MyHashMap newHashMap = new MyHashMap();
		newHashMap.fullIntervallHashMap = fullIntervallHashMap;
		Map.Entry entry;

		Iterator e = fullIntervallHashMap.entrySet().iterator();
		while (e.hasNext()) {
			entry = (Map.Entry) e.next();
			if (!containsKey(entry.getKey()))
				newHashMap.put(entry.getKey(), entry.getValue());
		}

		return newHashMap;
	}
}
