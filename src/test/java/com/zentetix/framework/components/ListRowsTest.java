/*
 * Exercises row gestures on the "Editing" and "Picking" screens of the "list" back end. It uses
 * synthetic touch events and taps, then reads the results off row views by id. row climbs from a
 * shown text to the RecyclerView child that holds it. swipe sends a ten-step drag through the
 * window. checked collects the labels of the laid-out rows whose check view is visible. Rows are
 * looked up again after each settle, since the list can rebind its views.
 */
package com.zentetix.framework.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zentetix.framework.AppRun;
import com.zentetix.framework.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.zentetix.framework.AppRun.find;
import static com.zentetix.framework.components.ListScreenTest.dialogSaying;
import static com.zentetix.framework.components.ListScreenTest.open;
import static com.zentetix.framework.components.ListScreenTest.root;
import static com.zentetix.framework.components.ListScreenTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The row jobs of the list view in the "Editing" and "Picking" controllers of the example variant "list" (cell
 * template miabasictableviewcell): swipe editing, the button in a cell and multi-selection.
 */
@RunWith(RobolectricTestRunner.class)
public class ListRowsTest {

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

	/** The list row that shows the text. */
	static View row(Activity screen, String text) {
		// The text must be on screen; findText gives null otherwise and the climb below then
		// fails.
		View view = AppRun.findText(root(screen), text);
		while (!(view.getParent() instanceof RecyclerView))
			view = (View) view.getParent();
		return view;
	}

	/** Drags a finger across the row, from one side to the other, through the window. */
	static void swipe(Activity screen, View row, boolean toLeft) {
		int[] at = new int[2];
		row.getLocationInWindow(at);
		// Row at x 0, width 1000, swiping left: the drag starts at 800 and each of ten steps moves
		// by -60, ending at 200. Swiping right runs from 200 to 800. y stays at the row's middle.
		float y = at[1] + row.getHeight() / 2f, from = at[0] + row.getWidth() * (toLeft ? 0.8f : 0.2f);
		float step = row.getWidth() * 0.6f / 10 * (toLeft ? -1 : 1);
		View window = root(screen);
		// Events are stamped 30 ms apart from now, so the whole drag takes 330 ms.
		long down = SystemClock.uptimeMillis();
		// Sent to the window root, so normal touch dispatch carries them to the list's swipe
		// handling.
		window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 10; i++)
			window.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 30, MotionEvent.ACTION_MOVE, from + step * i, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(down, down + 330, MotionEvent.ACTION_UP, from + step * 10, y, 0));
	}

	/** The titles of the rows whose check mark shows. */
	static List<String> checked(RecyclerView list) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Every laid-out row must have the check and label0 views; rows scrolled out of view
			// are not counted.
			if (row.findViewById(R.id.check).getVisibility() == View.VISIBLE)
				titles.add(((TextView) row.findViewById(R.id.label0)).getText().toString());
		}
		return titles;
	}

	@Test
	public void aSwipedRowUncoversRemoveAndCancel() {
		Activity editing = open(run, "Editing");
		RecyclerView list = find(root(editing), MIARecyclerView.class);

		swipe(editing, row(editing, "Desk lamp"), true);
		run.settle(1500);
		View row = row(editing, "Desk lamp");
		// pinned: the box is slid off to the left and the halves under it answer taps
		assertTrue(row.findViewById(R.id.boxView).getTranslationX() <= 1 - row.getWidth());
		assertTrue(row.findViewById(R.id.remove).hasOnClickListeners());
		assertEquals("Remove", ((TextView) row.findViewById(R.id.remove_lbl)).getText().toString());
		assertEquals("Cancel", ((TextView) row.findViewById(R.id.cancel_lbl)).getText().toString());

		AppRun.tap(row, "Cancel");
		// Cancel keeps the same screen; the box returns to 0 within half a pixel and the remove
		// half stops taking taps.
		assertSame(editing, run.settle(1500));
		row = row(editing, "Desk lamp");
		assertEquals(0f, row.findViewById(R.id.boxView).getTranslationX(), 0.5f);
		assertFalse(row.findViewById(R.id.remove).hasOnClickListeners());

		swipe(editing, row(editing, "Oak chair"), false);
		run.settle(1500);
		row = row(editing, "Oak chair");
		// A right swipe pins the box its full width to the right, uncovering the halves on the
		// left.
		assertTrue(row.findViewById(R.id.boxView).getTranslationX() >= row.getWidth() - 1);
		AppRun.tap(row, "Remove");
		run.settle(1500);
		// One row fewer: two are left after the remove.
		assertEquals(2, list.getAdapter().getItemCount());
		assertFalse(shows(editing, "Oak chair"));
		assertTrue(shows(editing, "Desk lamp"));
	}

	@Test
	public void pickedRowsShowTheCheckMarkAndRowZeroStandsForNone() {
		Activity picking = open(run, "Picking");
		RecyclerView list = find(root(picking), MIARecyclerView.class);
		// Desk lamp is row zero; its mark shows while no other row is picked.
		assertEquals(Arrays.asList("Desk lamp"), checked(list));
		assertEquals("\u2713", ((TextView) row(picking, "Desk lamp").findViewById(R.id.check)).getText().toString());

		AppRun.tap(root(picking), "Oak chair");
		run.settle(500);
		// Picking another row takes the mark off row zero.
		assertEquals(Arrays.asList("Oak chair"), checked(list));
		AppRun.tap(root(picking), "Wool rug");
		run.settle(500);
		// Further picks add to the selection in list order.
		assertEquals(Arrays.asList("Oak chair", "Wool rug"), checked(list));
		AppRun.tap(root(picking), "Oak chair");
		run.settle(500);
		assertEquals(Arrays.asList("Wool rug"), checked(list));
		AppRun.tap(root(picking), "Wool rug");
		assertSame(picking, run.settle(500));
		// Unpicking the last picked row brings back row zero's mark, and the screen stays the
		// same.
		assertEquals(Arrays.asList("Desk lamp"), checked(list));
	}

	@Test
	public void theButtonInARowSendsTheRowAlongItsJunction() {
		Activity editing = open(run, "Editing");

		AppRun.tap(row(editing, "Oak chair").findViewById(R.id.actionButton));

		assertSame(editing, run.settle(1500));
		AlertDialog alert = dialogSaying("Oak chair");
		assertTrue(alert.isShowing());
		// The junction's alert shows the row's title as its message under the title "More about".
		assertEquals("More about", shadowOf(alert).getTitle().toString());
	}
}
