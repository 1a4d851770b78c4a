package com.zentetix.framework.core;

import android.view.View;

/**
 * A list whose rows are grouped under section headers.
 */
public interface ISectionedList {

	/**
	 * The header view for the named section, or null for none.
	 */
	View getSectionHeaderView(String section);
}
