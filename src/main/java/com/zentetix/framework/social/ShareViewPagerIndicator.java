/*
 * Draws the dots from two pieces of state: the adapter's page count, which a DataSetObserver
 * follows, and currentPage, which setAdapter resets, onPageSelected moves and the observer clamps.
 * The highlighted dot follows the pager only while this view receives the pager's page-change
 * callbacks. Sizes come from screen density: a 3dp radius with 8dp gaps.
 */
package com.zentetix.framework.social;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under the share pager, one per page, with the current page's dot filled darker.
 * Nothing is drawn while there is only one page.
 */
public class ShareViewPagerIndicator extends View implements ViewPager.OnPageChangeListener {

	private PagerAdapter adapter;
	private int currentPage;
	private final float radius;
	private final float spacing;
	private final Paint selectedPaint;
	private final Paint unselectedPaint;

	/**
	 * When pages are removed, currentPage is pulled back into range so the filled dot stays on an
	 * existing page. For example, a count falling from 5 to 3 moves page 4 to 2, and an empty
	 * adapter keeps 0. A relayout follows.
	 */
	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			if (adapter != null && currentPage >= adapter.getCount()) {
				currentPage = Math.max(0, adapter.getCount() - 1);
			}
			requestLayout();
			invalidate();
		}
	};

	public ShareViewPagerIndicator(Context context) {
		this(context, null);
	}

	public ShareViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		radius = 3 * density;
		spacing = 8 * density;
		selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectedPaint.setColor(0xFF333333);
		unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		unselectedPaint.setColor(0x55333333);
	}

	public void setAdapter(PagerAdapter adapter) {
		// The old adapter's observer is removed so that its later changes stop redrawing this
		// view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		currentPage = 0;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is one dot diameter plus one gap, plus padding. At density 2 that is
		// 6+6+16=28px.
		int height = (int) Math.ceil(2 * radius + spacing) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = adapter != null ? adapter.getCount() : 0;
		if (count <= 1) {
			return;
		}
		float step = 2 * radius + spacing;
		float totalWidth = count * 2 * radius + (count - 1) * spacing;
		// The row is centred in the content area, then shifted by one radius because drawCircle
		// takes centres. With 3 dots, radius 6, gap 16 and width 200, the row spans 68, x=72, and
		// the centres fall at 72, 100 and 128.
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - totalWidth) / 2 + radius;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x + i * step, y, radius, i == currentPage ? selectedPaint : unselectedPaint);
		}
	}

	/**
	 * Only a completed selection moves the filled dot; scroll offsets are ignored.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
