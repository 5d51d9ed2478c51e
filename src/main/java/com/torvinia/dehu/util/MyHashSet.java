/*
 * Set algebra over a raw HashSet. The methods and, or and not each build a new set and leave both
 * operands unchanged. Each copies this set's fullIntervallHashSet reference into the result, so a
 * chain such as a.and(b).not() still has a universe to complement against.
 */
package com.torvinia.dehu.util;

import java.util.HashSet;
import java.util.Iterator;

@SuppressWarnings("unchecked")
public final class MyHashSet extends HashSet {
	private static final long serialVersionUID = 5346344529290952477L;

	/**
	 * The universe that not() complements against; not() needs it set, and results of and, or and
	 * not share the same reference rather than a copy.
	 */
	public MyHashSet fullIntervallHashSet = null;
	
	public MyHashSet() {
		super();
	}

	public MyHashSet(int initialCapacity) {
		super(initialCapacity);
	}

	public MyHashSet and(MyHashSet nextHashSet) {
		MyHashSet newHashSet = new MyHashSet();
		newHashSet.fullIntervallHashSet = fullIntervallHashSet;
		Object obj;
		
		Iterator e = iterator();
		while (e.hasNext()) {
			obj = e.next();
			if (nextHashSet.contains(obj))
				newHashSet.add(obj);
		}
		
		return newHashSet;
	}
	
	public MyHashSet or(MyHashSet nextHashSet) {
		MyHashSet newHashSet = new MyHashSet();
		newHashSet.fullIntervallHashSet = fullIntervallHashSet;
		Object obj;
		
		Iterator e = iterator();
		while (e.hasNext()) {
			obj = e.next();
			newHashSet.add(obj);
		}
		
		e = nextHashSet.iterator();
		while (e.hasNext()) {
			obj = e.next();
			newHashSet.add(obj);
		}
		
		return newHashSet;
	}

	/**
	 * Returns the universe's elements that are absent from this set; elements of this set that lie
	 * outside the universe never appear in the result.
	 */
	public MyHashSet not() {
		MyHashSet newHashSet = new MyHashSet();
		newHashSet.fullIntervallHashSet = fullIntervallHashSet;
		Object obj;
		
		Iterator e = fullIntervallHashSet.iterator();
		while (e.hasNext()) {
			obj = e.next();
			if (!contains(obj))
				newHashSet.add(obj);
		}
		
		return newHashSet;
	}
}
