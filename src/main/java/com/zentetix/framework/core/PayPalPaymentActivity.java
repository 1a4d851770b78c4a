package com.zentetix.framework.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentetix.framework.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the legacy detail screens (VideoDetailActivity): a frame with a background image, a
 * title bar, an offline view and the share panel container, into which the subclass puts its
 * detail layout with setContentView(layout, scrollContainerId). The subclass fills detailMap (and
 * productMap, the products sold with the item) from its task and then calls onCreateContentView.
 */
public class PayPalPaymentActivity extends UIServiceBaseActivity {

	protected AppPreference mAppPreference;
	protected SQLiteHelper mDatabaseHelper;

	/**
	 * The shown item's fields, and those of the first product sold with it.
	 */
	protected ConcurrentHashMap<String, String> detailMap;
	protected ConcurrentHashMap<String, String> productMap;
	/**
	 * The item's gallery images, stored with it for offline use.
	 */
	protected CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mGalleryImages = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
	/**
	 * The item's comments, as read by getComments.
	 */
	protected ArrayList<HashMap<String, String>> comments;
	/**
	 * Advertising parameters handed to the share panel when set.
	 */
	protected HashMap<String, String> adMap;

	protected View detailView;
	protected ScrollView mScrollView;
	/**
	 * Id of the view at the bottom of the scroll content that keeps room for a payment bar; set it
	 * before calling onCreateContentView.
	 */
	protected int scrollViewBottomPadResId;
	protected MemCacheableImageView bgContainer;
	/**
	 * Shown when the detail could not be loaded.
	 */
	protected View offlineBody;
	protected ProgressDialog loadingDialog;
	protected ClickableLayout addFavouriteBtn;
	protected int widthDevice;

	private FrameLayout detailBody;
	private TextView navTitle;
	private int scrollContainerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppPreference = AppPreference.getInstance(this);
		mDatabaseHelper = SQLiteHelper.getInstance(this);

		// The frame is set once. Subclasses put their layout inside detail_body through
		// setContentView(layout, id) instead of replacing the frame.
		super.setContentView(R.layout.paypal_payment_layout);
		bgContainer = (MemCacheableImageView) findViewById(R.id.detail_bg_container);
		navTitle = (TextView) findViewById(R.id.detail_nav_title);
		detailBody = (FrameLayout) findViewById(R.id.detail_body);
		offlineBody = findViewById(R.id.detail_offline_body);
	}

	@Override
	protected void onDestroy() {
		// Dismissed before the window goes away, since a dialog still showing when the activity is
		// destroyed leaks its window.
		hideProgressDialog();
		super.onDestroy();
	}

	/**
	 * Puts the given detail layout into the screen and returns it; scrollContainerId names the
	 * layout's ScrollView, which setScrollView then takes as mScrollView.
	 */
	public View setContentView(int contentView, int scrollContainerId) {
		// Kept for setScrollView.
		this.scrollContainerId = scrollContainerId;
		// A second call replaces the detail layout rather than stacking a new one on it.
		detailBody.removeAllViews();
		// Inflated against detailBody so the FrameLayout params apply, then added explicitly.
		View view = getLayoutInflater().inflate(contentView, detailBody, false);
		detailBody.addView(view);
		return view;
	}

	public void setScrollView() {
		// Call after setContentView(layout, id). The result is null when the layout has no view
		// with that id.
		mScrollView = (ScrollView) detailBody.findViewById(scrollContainerId);
	}

	/**
	 * Builds the parts of the content common to the detail screens, once detailMap is filled: no
	 * payment bar is shown, so the pad kept for it at the bottom of the scroll content is hidden.
	 */
	public void onCreateContentView() {
		// 0 means no pad was set.
		if (scrollViewBottomPadResId != 0) {
			View pad = detailBody.findViewById(scrollViewBottomPadResId);
			if (pad != null) {
				pad.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows text as the title of the screen, in the given colour.
	 */
	public void ableNavText(String text, int color) {
		navTitle.setText(text);
		navTitle.setTextColor(color);
		navTitle.setVisibility(View.VISIBLE);
	}

	public void showProgressDialog() {
		// A dialog already showing is kept, so repeated calls show a single dialog.
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			// Not cancelable: back does not close it; only hideProgressDialog does.
			loadingDialog = ProgressDialog.show(this, null, getString(R.string.loading), true);
		}
	}

	public void hideProgressDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public int getDeviceWidth() {
		// In pixels, for the current orientation.
		return getResources().getDisplayMetrics().widthPixels;
	}

	public Context getContext() {
		return this;
	}

	public Activity getActivity() {
		return this;
	}

	public void addedToFavToast() {
		Toast.makeText(this, R.string.added_to_favorites, Toast.LENGTH_SHORT).show();
	}

	public void existedInFavToast() {
		Toast.makeText(this, R.string.already_in_favorites, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reads every row of the cursor, from the first, as a map of column name to value (null
	 * values as "").
	 */
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> converter(Cursor c) {
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> rows = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		// A null or empty cursor gives an empty list. The cursor is left open for the caller.
		if (c != null && c.moveToFirst()) {
			do {
				ConcurrentHashMap<String, String> row = new ConcurrentHashMap<String, String>();
				for (int i = 0; i < c.getColumnCount(); i++) {
					String value = c.getString(i);
					// ConcurrentHashMap rejects null values, so a null column becomes "". When two
					// columns share a name, the last one wins.
					row.put(c.getColumnName(i), value != null ? value : "");
				}
				rows.add(row);
			} while (c.moveToNext());
		}
		return rows;
	}

	/**
	 * Reads the item's comments from the JSON array text of its "comments" field into comments.
	 */
	public void getComments(String commentsJson) {
		comments = UserCommentsView.parseComments(commentsJson);
	}

}
