/*
 * Shows its image centre-cropped inside a circle. onDraw clips the canvas to the largest circle
 * that fits the padded area before the ImageView draws, and loadImage fetches a URL with Glide
 * into this view.
 */
package com.zentetix.framework.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * An ImageView whose content is cropped to the largest circle that fits its bounds.
 */
public class CircularImageView extends ImageView {

	/**
	 * Reused across draws and reset each time, so the clip follows size and padding changes.
	 */
	private Path clip = new Path();

	public CircularImageView(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.CENTER_CROP);
	}

	/**
	 * Loads the image at the url into this view.
	 */
	public void loadImage(String url) {
		Glide.with(getContext()).load(url).centerCrop().into(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();

		clip.reset();
		clip.addCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);

		// save and restore keep the clip from affecting anything drawn after this view's content.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}

}
