/*
 * Holds two lists of string-keyed maps so they can be passed around as one object. The first is a
 * copy-on-write list of concurrent maps and the second a plain list of hash maps. The constructor
 * and setters store the given references without copying them. The getters return those same
 * references, so a change made through one holder is seen by every other holder.
 */
package com.zentetix.framework.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MultiProductObject {
	/**
	 * A copy-on-write list can be iterated while other threads add or remove rows; productsArray
	 * has no such thread-safety.
	 */
	private CopyOnWriteArrayList<ConcurrentHashMap<String,String>> dataArray;
	private ArrayList<HashMap<String, String>> productsArray;
	
	
	public MultiProductObject(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataArray, ArrayList<HashMap<String, String>> productsArray) {
		super();
		this.dataArray = dataArray;
		this.productsArray = productsArray;
	}
	
	
	public CopyOnWriteArrayList<ConcurrentHashMap<String,String>> getDataArray() {
		return dataArray;
	}
	
	public ArrayList<HashMap<String,String>> getProductsArray() {
		return productsArray;
	}
	
	public void setDataArray(CopyOnWriteArrayList<ConcurrentHashMap<String,String>> dataArray) {
		this.dataArray = dataArray;
	}
	
	public void setProductsArray(ArrayList<HashMap<String, String>> productsArray) {
		this.productsArray = productsArray;
	}
	
	
}
