package com.zentetix.framework.storage.helpers;

import java.io.File;
import java.util.Comparator;

/**
 * Orders for listing the files of a storage directory.
 */
public enum OrderType {

	/**
	 * Alphabetical by file name.
	 */
	NAME {
		@Override
		public Comparator<File> getComparator() {
			// Each call returns a new comparator.
			return new Comparator<File>() {
				@Override
				public int compare(File lhs, File rhs) {
					// Case-sensitive comparison by char value, so "B.txt" sorts before "a.txt".
					return lhs.getName().compareTo(rhs.getName());
				}
			};
		}
	};

	public abstract Comparator<File> getComparator();
}
