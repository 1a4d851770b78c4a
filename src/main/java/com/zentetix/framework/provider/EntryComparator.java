/*
 * Reports 0 when either string is null or both are equal ignoring case, and 1 otherwise.
 */
package com.zentetix.framework.provider;

import java.util.Comparator;

public class EntryComparator implements Comparator<String> {

	@Override
	public int compare(String lhs, String rhs) {
		if(lhs != null && rhs != null && !lhs.equalsIgnoreCase(rhs)) {
			return 1;
		}
		
		return 0;
	}

}
