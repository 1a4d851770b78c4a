/*
 * Drives the "Catalogue" screen of the "list" back end through ListScreenTest's helpers. open taps
 * the dashboard tile, and search types a query and submits it. BackEnd.route swaps the products
 * endpoint's answer partway through a test. One test lets a search fail after one good load, so
 * the cache answers it filtered. Another fails the very first load, so there is no cache and the
 * alert view shows. setUp only picks the back end and makes the AppRun; each test launches the app
 * itself.
 */
package com.zentetix.framework.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.zentetix.framework.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackEnd;

import static com.zentetix.framework.components.ListScreenTest.PRODUCTS;
import static com.zentetix.framework.components.ListScreenTest.dialogSaying;
import static com.zentetix.framework.AppRun.find;
import static com.zentetix.framework.components.ListScreenTest.open;
import static com.zentetix.framework.components.ListScreenTest.root;
import static com.zentetix.framework.components.ListScreenTest.search;
import static com.zentetix.framework.components.ListScreenTest.shows;
import static com.zentetix.framework.components.ListScreenTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "Catalogue" controller of the example variant "list": the same back-end list with the httpReadOnly cache,
 * the second search view template, a segue router to the detail and an alert view joined to the data source's
 * error signal.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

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

	@Test
	public void aFailingSearchIsAnsweredFromTheCacheFiltered() {
		Activity catalogue = open(run, "Catalogue");
		assertTrue(shows(catalogue, "Desk lamp"));
		assertEquals("Search the catalogue", find(root(catalogue), EditText.class).getHint().toString());

		// Routed only after the first load, so the cache already holds the unfiltered rows when
		// the search fails.
		BackEnd.route(PRODUCTS, request -> new BackEnd.Response(500, "down"));
		catalogue = search(run, catalogue, "chair");

		List<BackEnd.Request> requests = BackEnd.received(PRODUCTS);
		// The last request carries the query, so the search did reach the back end before the
		// cache answered.
		assertEquals("chair", requests.get(requests.size() - 1).param("q"));
		assertTrue(shows(catalogue, "Oak chair"));
		// The cached rows are filtered by "chair": the lamp from the first load is gone.
		assertFalse(shows(catalogue, "Desk lamp"));
		// The cache answered, so no alert is raised.
		assertNull(dialogSaying("The catalogue is not available"));
	}

	@Test
	public void withoutACacheTheAlertViewTellsOfTheError() {
		// Routed before open, so the very first load fails and nothing is cached.
		BackEnd.route(PRODUCTS, request -> new BackEnd.Response(500, "down"));
		open(run, "Catalogue");

		AlertDialog alert = dialogSaying("The catalogue is not available");
		assertTrue(alert.isShowing());
		// The alert's title is the screen's name.
		assertEquals("Catalogue", shadowOf(alert).getTitle().toString());
	}

	@Test
	public void aRowOpensTheDetailThroughTheSegueRouter() {
		Activity catalogue = open(run, "Catalogue");

		tap(AppRun.findText(root(catalogue), "Desk lamp"));
		Activity detail = run.settle(2000);

		// The row tap must have opened a new activity, not left the catalogue on top.
		assertTrue(detail != catalogue);
		assertTrue(shows(detail, "Product"));
		assertTrue(shows(detail, "Desk lamp"));
		assertTrue(shows(detail, "95 EUR"));
	}
}
