/*
 * Stand-in for FlexibleDividerDecoration of recyclerview-flexibledivider (com.yqritc), which no package
 * registry serves. Only the builder members that components/MIARecyclerViewComponent calls: a
 * RecyclerView.ItemDecoration that leaves room after each item but the last row and fills it with a
 * solid colour, as wide or tall as the SizeProvider gives for that item.
 */
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

	private static final int DEFAULT_SIZE = 2;

	public interface SizeProvider {
		int dividerSize(int position, RecyclerView parent);
	}

	protected final Paint paint;
	protected final SizeProvider sizeProvider;

	protected FlexibleDividerDecoration(Builder builder) {
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(builder.color);
		sizeProvider = builder.sizeProvider != null ? builder.sizeProvider : new SizeProvider() {
			@Override
			public int dividerSize(int position, RecyclerView parent) {
				return DEFAULT_SIZE;
			}
		};
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		if (!hasDivider(position, parent)) {
			outRect.set(0, 0, 0, 0);
			return;
		}
		setItemOffsets(outRect, position, parent);
	}

	@Override
	public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
		int lastGroup = -1;
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			int position = parent.getChildAdapterPosition(child);
			if (!hasDivider(position, parent)) {
				continue;
			}
			// A grid row shares one divider across its width, so it is drawn once per row.
			int group = getGroupIndex(position, parent);
			if (group == lastGroup) {
				continue;
			}
			lastGroup = group;
			canvas.drawRect(getDividerBound(position, parent, child), paint);
		}
	}

	protected abstract void setItemOffsets(Rect outRect, int position, RecyclerView parent);

	protected abstract Rect getDividerBound(int position, RecyclerView parent, View child);

	/**
	 * Items of the last row (the last item in a plain list) get no divider.
	 */
	private boolean hasDivider(int position, RecyclerView parent) {
		if (position == RecyclerView.NO_POSITION || parent.getAdapter() == null) {
			return false;
		}
		int itemCount = parent.getAdapter().getItemCount();
		return position < itemCount - getLastDividerOffset(parent, itemCount);
	}

	private int getLastDividerOffset(RecyclerView parent, int itemCount) {
		if (parent.getLayoutManager() instanceof GridLayoutManager) {
			GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
			GridLayoutManager.SpanSizeLookup spanSizeLookup = layoutManager.getSpanSizeLookup();
			int spanCount = layoutManager.getSpanCount();
			for (int i = itemCount - 1; i >= 0; i--) {
				if (spanSizeLookup.getSpanIndex(i, spanCount) == 0) {
					return itemCount - i;
				}
			}
		}
		return 1;
	}

	private int getGroupIndex(int position, RecyclerView parent) {
		if (parent.getLayoutManager() instanceof GridLayoutManager) {
			GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
			return layoutManager.getSpanSizeLookup().getSpanGroupIndex(position, layoutManager.getSpanCount());
		}
		return position;
	}

	@SuppressWarnings("unchecked")
	public static class Builder<T extends Builder> {
		/**
		 * Unset, the colour stays 0 (transparent), while the library would draw the theme's list
		 * divider instead.
		 */
		private int color;
		private SizeProvider sizeProvider;

		/**
		 * The library reads its default drawable from the context's theme; every divider here is
		 * drawn in the colour given.
		 */
		public Builder(Context context) {
		}

		public T color(int color) {
			this.color = color;
			return (T) this;
		}

		public T sizeProvider(SizeProvider provider) {
			this.sizeProvider = provider;
			return (T) this;
		}
	}
}
