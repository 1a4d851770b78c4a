/*
 * Stand-in for HorizontalDividerItemDecoration of recyclerview-flexibledivider (com.yqritc), which no
 * package registry serves. Only the members that components/MIARecyclerViewComponent calls: a
 * horizontal line under each item of a vertical list, across the list's width inside its padding.
 */
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalDividerItemDecoration extends FlexibleDividerDecoration {

	protected HorizontalDividerItemDecoration(Builder builder) {
		super(builder);
	}

	@Override
	protected void setItemOffsets(Rect outRect, int position, RecyclerView parent) {
		outRect.set(0, 0, 0, sizeProvider.dividerSize(position, parent));
	}

	@Override
	protected Rect getDividerBound(int position, RecyclerView parent, View child) {
		RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
		int top = child.getBottom() + params.bottomMargin + (int) child.getTranslationY();
		return new Rect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
				top + sizeProvider.dividerSize(position, parent));
	}

	public static class Builder extends FlexibleDividerDecoration.Builder<Builder> {

		public Builder(Context context) {
			super(context);
		}

		public HorizontalDividerItemDecoration build() {
			return new HorizontalDividerItemDecoration(this);
		}
	}
}
