/*
 * Draws a centred row of circles, one per page of a ViewPager, with the current page filled.
 * setViewPager registers this view as the pager's listener and reads its current item.
 * onPageSelected then stores each new index and redraws. Size and positions come from the
 * adapter's page count and the radius, with circles spaced three radii apart.
 */
package com.zentetix.framework.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles under a ViewPager, one per page: page circles filled with the page colour and
 * outlined with the stroke colour, the current page drawn over them in the fill colour.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private ViewPager viewPager;
	private int currentPage;
	private float radius;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Default radius is 4 dp, converted to pixels with the screen density.
		radius = 4 * context.getResources().getDisplayMetrics().density;

		pagePaint.setStyle(Paint.Style.FILL);
		// Page circles start fully transparent, so by default only their outlines show.
		pagePaint.setColor(0x00000000);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(0xFFDDDDDD);
		strokePaint.setStrokeWidth(1);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(0xFFFFFFFF);
	}

	public void setViewPager(ViewPager viewPager) {
		// Detach from the previous pager so it stops moving this indicator's selection.
		if (this.viewPager != null) {
			this.viewPager.removeOnPageChangeListener(this);
		}
		this.viewPager = viewPager;
		viewPager.addOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	public void setRadius(float radius) {
		this.radius = radius;
		requestLayout();
		invalidate();
	}

	public void setStrokeWidth(float strokeWidth) {
		strokePaint.setStrokeWidth(strokeWidth);
		invalidate();
	}

	public void setPageColor(int pageColor) {
		pagePaint.setColor(pageColor);
		invalidate();
	}

	public void setFillColor(int fillColor) {
		fillPaint.setColor(fillColor);
		invalidate();
	}

	public void setStrokeColor(int strokeColor) {
		strokePaint.setColor(strokeColor);
		invalidate();
	}

	private int getPageCount() {
		// With no pager or adapter the count is 0, so onDraw draws nothing.
		if (viewPager == null || viewPager.getAdapter() == null) {
			return 0;
		}
		return viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For 3 pages at radius 8 the width is 3*16 + 2*8 + 1 = 65 px plus padding; the extra
		// pixel offsets truncation to int.
		int count = getPageCount();
		// Each circle takes its diameter plus one radius of spacing.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + (count - 1) * radius + 1);
		// Height leaves room for the outline's stroke width on top of one diameter.
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + strokePaint.getStrokeWidth() + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int count = getPageCount();
		if (count == 0) {
			return;
		}

		float step = 3 * radius;
		float rowWidth = count * 2 * radius + (count - 1) * radius;
		// left is the first circle's centre: the row is centred within the padded width, then
		// shifted in by one radius.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + radius;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

		for (int i = 0; i < count; i++) {
			float cx = left + i * step;
			canvas.drawCircle(cx, cy, radius, pagePaint);
			if (strokePaint.getStrokeWidth() > 0) {
				canvas.drawCircle(cx, cy, radius, strokePaint);
			}
		}
		// Drawn after the loop so the current page's fill covers its page circle and outline.
		canvas.drawCircle(left + currentPage * step, cy, radius, fillPaint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Only selection moves the fill; scroll offsets are ignored, so the fill jumps between
		// pages.
		currentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
