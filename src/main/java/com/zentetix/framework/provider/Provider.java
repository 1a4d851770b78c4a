/*
 * Wraps a key-to-value map and answers a lookup by scanning its entries until EntryComparator
 * reports a match; a null key or an empty map gives null.
 */
package com.zentetix.framework.provider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Provider {

	private HashMap<String, ? extends Object> values;
	
	private EntryComparator entryComparator;
	
	public Provider(HashMap<String, ? extends Object> values) {
		this.values = values;
		this.entryComparator = new EntryComparator();
	}
	
	/**
	 * Procedimiento de carga
	 * @param key
	 */
	public Object provide(String key) {
		
		if(key != null && this.values != null && this.values.size() != 0) {
			
			Iterator<?> it = this.values.entrySet().iterator();
			
			while(it.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, ? extends Object> entry = (Map.Entry<String, ? extends Object>) it
						.next();
				
				// Matching ignores case and also accepts a null map key; HashMap order is
				// unspecified, so keys that differ only in case have no defined winner.
				if(this.entryComparator.compare(key, entry.getKey()) == 0) {
					return entry.getValue();
				}
			}
		}
		
		return null;
	}
}
