package com.zentetix.framework.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;

import com.zentetix.framework.AppRun;
import com.zentetix.framework.core.ComponentContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackEnd;

import static com.zentetix.framework.AppRun.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "Products" controller of the example variant "list" (stubs/example/list), opened from the dashboard: a
 * navbar, a search view, a data source on /v2/products.php, a list with one cell template, load more, no-data
 * and error views, and a detail segue to the "product_detail" controller.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {

	/**
	 * Every test counts the requests that reach this path, so a change of path also changes each
	 * count below.
	 */
	static final String PRODUCTS = "/v2/products.php";

	AppRun run;

	@Before
	public void setUp() throws Exception {
		AppRun.backEnd("list");
		run = new AppRun();
	}

	@After
	public void tearDown() throws Exception {
		AppRun.endProcess();
	}


	/** Launcher -> settings -> dashboard -> the "Products" tile. */
	static Activity openProducts(AppRun run) {
		return open(run, "Products");
	}

	/** Launcher -> settings -> dashboard -> the tile of the controller. */
	static Activity open(AppRun run, String tile) {
		Activity dashboard = run.launch(1500);
		View item = AppRun.findText(dashboard.getWindow().getDecorView(), tile);
		// On failure, the message describes the dashboard, showing which tiles it held.
		assertNotNull(AppRun.describe(dashboard), item);
		tap(item);
		Activity screen = run.settle(2000);
		assertTrue(screen instanceof ComponentContainer);
		return screen;
	}

	static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	static boolean shows(Activity activity, String text) {
		return AppRun.findText(root(activity), text) != null;
	}


	/** Taps a view as a finger would: a list row or grid item where the text sits in one, else the view. */
	static void tap(View view) {
		// Walks up from the view until it finds the view whose parent is a list. The walk stops at
		// the root, whose parent is not a View.
		for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
			// A RecyclerView row takes a plain click.
			if (v.getParent() instanceof RecyclerView) {
				v.performClick();
				return;
			}
			// An AdapterView only tells its item listener through performItemClick, so a plain
			// click on the row would not count as choosing it.
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		// No list lies above the view, so the view itself is clicked.
		view.performClick();
	}

	/** The alert dialog shown with this message (the app's start may show others, e.g. about notifications). */
	static AlertDialog dialogSaying(String message) {
		// Dialogs without a message are skipped, and the first match wins. Returns null when no
		// shown dialog says the message.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && shadowOf((AlertDialog) dialog).getMessage() != null
					&& message.equals(shadowOf((AlertDialog) dialog).getMessage().toString()))
				return (AlertDialog) dialog;
		return null;
	}

	/** Types the query in the search view and presses the keyboard's search key. */
	static Activity search(AppRun run, Activity activity, String query) {
		EditText field = find(root(activity), EditText.class);
		field.setText(query);
		// Plays the keyboard's search key. Only the search action is sent, not a key event.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return run.settle(2000);
	}

	/** Flings the list to its last row and lets the scroll settle. */
	static void scrollToEnd(RecyclerView list) {
		// The last row is at count - 1. An empty adapter would ask for position -1.
		list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
		// Ten steps of 300 ms give the smooth scroll 3 s of main-looper time to finish.
		for (int i = 0; i < 10; i++)
			ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
	}

	@Test
	public void showsTheRowsOfTheBackEndInTheCellTemplate() {
		Activity products = openProducts(run);

		assertTrue(shows(products, "Desk lamp"));
		assertTrue(shows(products, "95 EUR"));
		assertTrue(shows(products, "Our catalogue"));
		List<BackEnd.Request> requests = BackEnd.received(PRODUCTS);
		assertEquals(1, requests.size());
		// Pages hold 3 rows, which is why a second page exists to load.
		assertEquals("3", requests.get(0).param("per_page"));
		assertEquals("android", requests.get(0).param("platform"));
		// the image of each row shown is asked from the url the row gives
		assertFalse(BackEnd.received("/img/lamp.png").isEmpty());
		// the loading view came up for the load and went once the rows were in
		ProgressDialog loading = null;
		// Keeps the last progress dialog shown. Not showing means it was dismissed, not that it
		// never came.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof ProgressDialog)
				loading = (ProgressDialog) dialog;
		assertNotNull(loading);
		assertFalse(loading.isShowing());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() {
		Activity products = openProducts(run);
		RecyclerView list = find(root(products), MIARecyclerView.class);

		scrollToEnd(list);
		run.settle(1500);

		List<BackEnd.Request> requests = BackEnd.received(PRODUCTS);
		assertEquals(2, requests.size());
		// The load-more request asks for page 2.
		assertEquals("2", requests.get(1).param("page"));
		// Scrolls again so the rows of page 2, such as "Steel shelf", come into view.
		scrollToEnd(list);
		products = run.settle(1500);
		assertTrue(shows(products, "Steel shelf"));
		// the second page ends the list ("next" is empty): no further request
		assertEquals(2, BackEnd.received(PRODUCTS).size());
	}

	@Test
	public void aSearchReloadsTheListWithTheFilter() {
		Activity products = search(run, openProducts(run), "lamp");

		assertEquals("Search", find(root(products), EditText.class).getHint().toString());
		List<BackEnd.Request> requests = BackEnd.received(PRODUCTS);
		// Only the latest request must carry the query; the earlier one was the unfiltered first
		// load.
		assertEquals("lamp", requests.get(requests.size() - 1).param("q"));
		assertTrue(shows(products, "Desk lamp"));
		assertFalse(shows(products, "Oak chair"));
	}

	@Test
	public void anEmptyAnswerShowsTheNoDataView() {
		Activity products = openProducts(run);
		assertFalse(shows(products, "No products"));

		products = search(run, products, "zzz");

		assertTrue(shows(products, "No products"));
		assertFalse(shows(products, "Desk lamp"));
		// a tap on the no-data view asks the data source again
		int asked = BackEnd.received(PRODUCTS).size();
		((View) AppRun.findText(root(products), "No products").getParent()).performClick();
		run.settle(1500);
		List<BackEnd.Request> requests = BackEnd.received(PRODUCTS);
		assertEquals(asked + 1, requests.size());
		// Index asked is the first request after the tap. The retry keeps the query "zzz".
		assertEquals("zzz", requests.get(asked).param("q"));
	}

	@Test
	public void aFailingAnswerShowsTheErrorDialog() {
		Activity products = search(run, openProducts(run), "fail");

		AlertDialog dialog = dialogSaying("Could not load the products");
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		// After a failure the list also falls back to its no-data view.
		assertTrue(shows(products, "No products"));
		assertFalse(shows(products, "Desk lamp"));
	}

	@Test
	public void tappingARowOpensItsDetailAndTheButtonDismissesIt() {
		Activity products = openProducts(run);

		tap(AppRun.findText(root(products), "Desk lamp"));
		Activity detail = run.settle(2000);

		assertTrue(detail instanceof ComponentContainer);
		// The detail is a new activity, not the list screen reused.
		assertTrue(detail != products);
		assertTrue(shows(detail, "Product"));
		assertTrue(shows(detail, "Desk lamp"));
		assertTrue(shows(detail, "95 EUR"));
		assertFalse(shows(detail, "Our catalogue"));

		AppRun.findText(root(detail), "Back to list").performClick();
		run.settle(500);
		// "Back to list" finishes only the detail, and the list stays alive beneath it.
		assertTrue(detail.isFinishing());
		assertFalse(products.isFinishing());
	}
}
