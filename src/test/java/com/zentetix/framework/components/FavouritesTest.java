/*
 * Adds a video to favourites from its detail screen, then removes it from the favourites list
 * after the confirm dialog. Both screens are reached by tapping the dashboard captured at launch.
 * count reads the "videogallery" favourites straight from SQLiteHelper, so the checks see stored
 * rows and not only what the list shows.
 */
package com.zentetix.framework.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;

import com.zentetix.framework.AppRun;
import com.zentetix.framework.R;
import com.zentetix.framework.core.SQLiteHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Favourites of the "offline" example: the "Video" screen (VideoDetailActivity) adds its video, the
 * "Favourites" screen (components favourites + list_view, joined by junctions) lists it and removes a tapped
 * one after confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	@After
	public void tearDown() throws Exception {
		AppRun.endProcess();
	}

	@Test
	public void favouriteAddedOnADetailScreenIsListedAndRemovedAfterConfirmation() throws Exception {
		AppRun.backEnd("offline");
		AppRun run = new AppRun();
		Activity dashboard = run.launch(1500);
		AppRun.tap(dashboard.getWindow().getDecorView(), "Video");
		Activity detail = run.settle(1500);
		// The link text comes from the app's string resource, so the lookup follows whatever text
		// that resource holds.
		AppRun.tap(detail.getWindow().getDecorView(), detail.getString(R.string.std_link_add_favorites));

		// The dashboard captured before is tapped again, without first closing the detail screen.
		AppRun.tap(dashboard.getWindow().getDecorView(), "Favourites");
		Activity favourites = run.settle(1500);
		AppRun.tap(favourites.getWindow().getDecorView(), "Harbour tour");
		run.settle(300);

		// The row tap asks for confirmation; the latest alert dialog is taken as that request.
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(confirm);
		// The tap alone has removed nothing; the row stays until the positive button is pressed.
		assertEquals(1, count(favourites));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.settle(500);

		// After confirmation the row is gone from both the database and the list.
		assertEquals(0, count(favourites));
		assertNull(AppRun.findText(favourites.getWindow().getDecorView(), "Harbour tour"));
	}

	private static int count(Activity activity) {
		// try-with-resources closes the cursor once the count is read.
		try (Cursor favourites = SQLiteHelper.getInstance(activity).getFavorites("videogallery")) {
			return favourites.getCount();
		}
	}
}
