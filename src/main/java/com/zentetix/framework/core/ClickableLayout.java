package com.zentetix.framework.core;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.framework.R;

/**
 * A tappable row of an icon glyph and a label, e.g. the share or add-to-favourites link of a
 * detail screen; its kind ("share", "favorites") is its tag.
 */
public class ClickableLayout extends LinearLayout {

	private final AwesomeTextView icon;
	private final TextView label;

	public ClickableLayout(Context context, String type) {
		super(context);
		// The tag carries the kind so listeners can tell the rows apart.
		setTag(type);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setClickable(true);
		// The ripple gives touch feedback; setClickable above lets the row take taps.
		setBackgroundResource(R.drawable.default_ripple);
		int padding = getResources().getDimensionPixelOffset(R.dimen.default_margin_small);
		setPadding(padding, padding, padding, padding);

		icon = new AwesomeTextView(context);
		// Right padding spaces the icon from the label by the same margin as the row padding.
		icon.setPadding(0, 0, padding, 0);
		addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		label = new TextView(context);
		addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * @param iconText the icon glyph, as the character or an HTML entity
	 * @param labelRes the label's string resource
	 */
	public void setTexts(String iconText, int labelRes) {
		// Html.fromHtml turns an entity into its character, and a plain glyph passes through
		// unchanged.
		icon.setText(Html.fromHtml(iconText));
		label.setText(labelRes);
	}
}
