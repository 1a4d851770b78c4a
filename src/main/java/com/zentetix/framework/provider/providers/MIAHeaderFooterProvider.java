/*
 * Maps header and footer template names to layout resource IDs from the framework's R class and
 * hands the static map to Provider in the constructor.
 */
package com.zentetix.framework.provider.providers;

import com.zentetix.framework.R;
import com.zentetix.framework.provider.Provider;

import java.util.HashMap;

public class MIAHeaderFooterProvider extends Provider {
	/**
	 * Android resource IDs are positive, so the -1 entries can never clash with a real layout.
	 */
	private static HashMap<String, Integer> values = new HashMap<String, Integer>() {
		{
			put("textcollectionsupplementaryview", -1); // Special case (no layout resource)
			put("headertmpl0", -1); // Special case (no layout resource)
			put("headertmpl1", R.layout.headertmpl1);
			put("headertmplhr0", R.layout.headertmplhr0);
			put("load_more_footer", R.layout.load_more_footer);
			put("headercontestview", R.layout.headercontestview);
			put("miaheaderloyaltytmpl0", R.layout.miaheaderloyaltytmpl0);			
		}
	};

	public MIAHeaderFooterProvider() {
		super(values);
	}
}
