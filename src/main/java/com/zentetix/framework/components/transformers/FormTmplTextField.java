/*
 * Replaces the view's background with a drawable from Utils.getCustomDrawable, built from fixed
 * arguments; FormTmplSquareTextField passes the same arguments.
 */
package com.zentetix.framework.components.transformers;

import android.view.View;

import com.zentetix.framework.utils.Utils;

public class FormTmplTextField extends BaseTransformer {
	@Override
	public void transform(View view) {
		view.setBackgroundDrawable(Utils.getCustomDrawable(view.getContext(), -1, -1, -1, 0, 2, 0));
	}
}
