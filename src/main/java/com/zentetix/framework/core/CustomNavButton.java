package com.zentetix.framework.core;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;

/**
 * Navigation bar button: a title, or an icon glyph of the icon font.
 */
public class CustomNavButton extends AwesomeTextView {

	public CustomNavButton(Context context) {
		super(context);
	}

	public CustomNavButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows an icon glyph, given as the character itself or as an HTML entity such as "&#xf053;".
	 */
	public void setIcon(String icon) {
		// A plain glyph passes through unchanged, and an entity becomes its character.
		setText(Html.fromHtml(icon));
	}
}
