package com.zentetix.framework.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.zentetix.framework.R;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the list screens (the dashboard): a frame with a background image and a header, into
 * which the subclass puts its list layout with setContentView(layout, listId). The loading dialog
 * is shown from creation until the subclass hides it; the subclass builds its content in
 * onCreateContentView and fills its list in populateListView (offlineListView without a
 * connection).
 */
public abstract class ZenteTixListActivity extends UIServiceBaseActivity {

	protected AppPreference mAppPreference;
	protected MemCacheableImageView bgContainer;
	protected View headerContainer;
	protected GPSTracker gps;
	protected ProgressDialog loadingDialog;
	/**
	 * Screen density, to turn dp sizes into pixels.
	 */
	protected float density;

	private FrameLayout listBody;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppPreference = AppPreference.getInstance(this);
		// For example, 10 dp at density 1.5 is 15 px.
		density = getResources().getDisplayMetrics().density;

		// The frame with background and header is set here. A subclass calling setContentView(int)
		// would replace all of it, so it must use setContentView(layout, listId).
		super.setContentView(R.layout.zentetix_list_layout);
		bgContainer = (MemCacheableImageView) findViewById(R.id.list_bg_container);
		headerContainer = findViewById(R.id.list_header_container);
		listBody = (FrameLayout) findViewById(R.id.list_body);

		// Stays up until the subclass calls hideProgressDialog().
		showProgressDialog();
	}

	@Override
	protected void onDestroy() {
		// Dismissed before the window goes away, which Android would otherwise report as a leaked
		// window.
		hideProgressDialog();
		super.onDestroy();
	}

	/**
	 * Builds the screen's content once its data is there.
	 */
	public abstract void onCreateContentView();

	/**
	 * Fills the list with the rows of the given data set.
	 */
	public abstract void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet);

	/**
	 * Fills the list from the stored data when there is no connection.
	 */
	public abstract void offlineListView();

	/**
	 * Puts the given list layout into the screen; listId names the layout's list view, which is
	 * returned.
	 */
	public View setContentView(int contentView, int listId) {
		// A second call replaces the list layout instead of stacking it.
		listBody.removeAllViews();
		// Inflating against listBody without attaching gives the view listBody's layout
		// parameters.
		View view = getLayoutInflater().inflate(contentView, listBody, false);
		listBody.addView(view);
		// Null when listId is not in the inflated layout.
		return view.findViewById(listId);
	}

	public void showProgressDialog() {
		// Keeps a second dialog from opening over one already showing.
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			loadingDialog = ProgressDialog.show(this, null, getString(R.string.loading), true);
		}
	}

	public void hideProgressDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public Context getContext() {
		return this;
	}

	public Activity getActivity() {
		return this;
	}
}
