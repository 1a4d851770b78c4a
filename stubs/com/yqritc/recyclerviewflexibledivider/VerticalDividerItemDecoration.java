/*
 * Stand-in for VerticalDividerItemDecoration of recyclerview-flexibledivider (com.yqritc), which no
 * package registry serves. Only the members that components/MIARecyclerViewComponent calls: a
 * vertical line after each item of a horizontal list, over the list's height inside its padding.
 */
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VerticalDividerItemDecoration extends FlexibleDividerDecoration {

	protected VerticalDividerItemDecoration(Builder builder) {
		super(builder);
	}

	@Override
	protected void setItemOffsets(Rect outRect, int position, RecyclerView parent) {
		outRect.set(0, 0, sizeProvider.dividerSize(position, parent), 0);
	}

	@Override
	protected Rect getDividerBound(int position, RecyclerView parent, View child) {
		RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
		int left = child.getRight() + params.rightMargin + (int) child.getTranslationX();
		return new Rect(left, parent.getPaddingTop(), left + sizeProvider.dividerSize(position, parent),
				parent.getHeight() - parent.getPaddingBottom());
	}

	public static class Builder extends FlexibleDividerDecoration.Builder<Builder> {

		public Builder(Context context) {
			super(context);
		}

		public VerticalDividerItemDecoration build() {
			return new VerticalDividerItemDecoration(this);
		}
	}
}
