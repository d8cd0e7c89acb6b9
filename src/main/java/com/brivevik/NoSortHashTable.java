/*
 * A Hashtable whose keys() returns keys in first-insertion order, tracked in a side Vector that
 * put, remove and clear keep in step.
 */
package com.brivevik;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NoSortHashTable extends Hashtable {

	private Vector list;

	public NoSortHashTable() {
		super();
		list = new Vector();
	}
	
	/**
	 * Re-putting an existing key keeps its original position.
	 */
	public Object put(Object key,Object value){
		if (!super.containsKey(key))
			list.add(key);
		return super.put(key, value);
	}

	public void clear() {
		super.clear();
		list.clear();
	}

	public Object remove(Object key) {
		list.remove(key);
		return super.remove(key);
	}

	public Enumeration keys() {
		return list.elements();
	}

}
