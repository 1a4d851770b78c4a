package com.zentetix.framework.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ManipulateDataSets {

	/**
	 * A copy of the map whose entries iterate sorted: by value for "byValue", by key otherwise.
	 * Texts compare in natural order, nulls first.
	 */
	public static Map<String, String> sortMap(Map<String, String> map, final String order) {
		List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(map.entrySet());
		final Comparator<String> texts = Comparator.nullsFirst(Comparator.<String>naturalOrder());
		Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
			@Override
			public int compare(Map.Entry<String, String> first, Map.Entry<String, String> second) {
				// Any order other than "byValue", null included, sorts by key. The sort is stable,
				// so entries with equal values keep the source map's iteration order.
				return "byValue".equalsIgnoreCase(order)
						? texts.compare(first.getValue(), second.getValue())
						: texts.compare(first.getKey(), second.getKey());
			}
		});

		// Insertion order is the sorted order; keys were already unique in the source, so none are
		// lost.
		Map<String, String> sorted = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> entry : entries) {
			sorted.put(entry.getKey(), entry.getValue());
		}
		return sorted;
	}
}
