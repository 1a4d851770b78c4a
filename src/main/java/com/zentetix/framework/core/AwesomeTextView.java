package com.zentetix.framework.core;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text view drawn with the FontAwesome icon font, so its text is icon glyphs (e.g. "\uf00d").
 */
public class AwesomeTextView extends AppCompatTextView {

	private static final String FONT = "FontAwesome.otf";

	public AwesomeTextView(Context context) {
		super(context);
		init();
	}

	public AwesomeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Both constructors apply the icon font, so glyph text renders the same when the view is built
	 * in code or inflated from XML.
	 */
	private void init() {
		setTypeface(FontManager.getInstance(getContext()).getFont(FONT));
	}
}
