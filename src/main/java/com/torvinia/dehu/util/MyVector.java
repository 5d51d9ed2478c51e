/*
 * A raw ArrayList with Vector-style and stack-style aliases, plus add-if-absent helpers that test
 * membership with contains, that is equals, before each add. The stack methods treat the last
 * element as the top: push appends, peek reads index size()-1, and pop reads that element and then
 * removes it.
 */
package com.torvinia.dehu.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EmptyStackException;
import java.util.Iterator;

public class MyVector extends ArrayList 
{
	private static final long serialVersionUID = -6888427738077108841L;

	public MyVector(int initialCapacity, int capacityIncrement)
	{
		super(initialCapacity);
	}

	public MyVector(int initialCapacity)
	{
		this(initialCapacity, 0);
	}

	public MyVector()
	{
		this(10);
	}

	public MyVector(int[] intArray)
	{
		this(intArray.length);
		for(int i = 0; i < intArray.length; i++)
			add(Integer.valueOf(intArray[i]));
	}

	public MyVector(Object[] objArray)
	{
		this(objArray.length);
		for(int i = 0; i < objArray.length; i++)
			add(objArray[i]);
	}

	/**
	 * Returns the stored element equal to the argument, which can be a different instance from the
	 * one passed in; returns null when nothing matches.
	 */
	public Object getElementAtObject(Object object)
	{
		int index = indexOf(object);
		if (index != -1)
			return get(index);
		else
			return null;
	}

	public Object elementAt(int index)
	{
		return get(index);
	}

	public void setElementAt(Object obj, int index)
	{
		set(index, obj);
	}

	public void removeAt(int index)
	{
		remove(index);
	}

	public void removeElementAt(int index)
	{
		remove(index);
	}

	public void insertElementAt(Object obj, int index)
	{
		add(index, obj);
	}

	public void addElement(Object obj)
	{
		add(obj);
	}

	public void addUnique(Object obj)
	{
		if (!contains(obj))
			add(obj);
	}

	public void addAll(Object[] objArray)
	{
		if (objArray != null)
		{
			for(int i = 0; i < objArray.length; i++)
				add(objArray[i]);
		}
	}

	/**
	 * Each add is checked against the growing list, so repeats inside c are added once; for
	 * example, [a] plus [a, b, b] gives [a, b].
	 */
	public void addAllUnique(Collection c)
	{
		Iterator e = c.iterator();
		int numNew = c.size();
		for (int i=0; i<numNew; i++)
		{
			Object obj = e.next();
			if (!contains(obj))
			{
				add(obj);
			}
		}
	}
	public void addAllUnique(Object[] objArray)
	{
		if (objArray != null)
		{		
			for (int i=0; i<objArray.length; i++)
			{
				if (!contains(objArray[i]))
				{
					add(objArray[i]);
				}
			}
		}
	}

	public MyVector addAgain(Object obj)
	{
		add(obj);
		return this;
	}
	/**
	 * Overrides ArrayList.remove(Object) to drop only the first equal element and report whether
	 * one was found.
	 */
	public boolean remove(Object obj)
	{
		int pos = indexOf(obj);
		if (pos != -1)
		{
			remove(pos);
			return true;
		}
		else
			return false;
	}
	public void removeObject(Object obj)
	{
		remove(obj);
	}
	public void removeElement(Object obj)
	{
		remove(obj);
	}
	public void removeAllElements()
	{
		clear();
	}

	public Object push(Object item)
	{
		addElement(item);
		return item;
	}

	public synchronized Object pop()
	{
		Object obj;
		int len = size();
		// peek runs before the removal, so an empty list throws EmptyStackException rather than
		// removing at index -1.
		obj = peek();
		removeElementAt(len - 1);
		return obj;
	}

	public synchronized Object peek()
	{
		int len = size();
		if (len == 0) throw new EmptyStackException();
		else return elementAt(len - 1);
	}

	public boolean empty()
	{
		return size() == 0;
	}

	public String toString2()
	{
		StringBuilder buf = new StringBuilder();
		buf.append("[");

		Iterator i = iterator();
		int db = 0;
		boolean hasNext = i.hasNext();
		while (hasNext)
		{
			Object o = i.next();
			String s; 
			if (o == this)
			{
				s = "(this Collection)";
			}
			else 
			{
				// Counts only the printed elements, so [x, y] prints as [*0:x, *1:y]; a
				// self-reference gets a label instead and does not use a number.
				s = "*" + (db++) + ":" + o; 
			}
			buf.append(s);
			hasNext = i.hasNext();
			if (hasNext)
			{
				buf.append(", ");
			}
		}
		buf.append("]");
		return buf.toString();
	}
}
