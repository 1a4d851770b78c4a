package com.zentetix.framework.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentetix.framework.AppRun;
import com.zentetix.framework.R;
import com.zentetix.framework.components.models.MessageModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackEnd;

import static com.zentetix.framework.components.ListScreenTest.PRODUCTS;
import static com.zentetix.framework.AppRun.find;
import static com.zentetix.framework.components.ListScreenTest.openProducts;
import static com.zentetix.framework.components.ListScreenTest.root;
import static com.zentetix.framework.components.ListScreenTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The parts around the list of the "Products" controller (example variant "list"): the navbar and its buttons
 * with their junctions, the container's messages, the sorter with the data source filter, pull to refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class ListControlsTest {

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

	static MIABaseComponentContainer container(Activity activity) {
		// Throws if the activity is not a FragmentActivity; the container is the fragment in
		// R.id.fragmentContainer.
		return (MIABaseComponentContainer) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	@Test
	public void theNavbarIsStyledAndItsButtonsLeadOnAndBack() {
		Activity products = openProducts(run);

		TextView title = (TextView) AppRun.findText(root(products), "Products");
		// Opaque ARGB text colour set by the navbar's style.
		assertEquals(0xFFFFEB3B, title.getCurrentTextColor());
		// the "#" rule of the "container" style: the wrapper below the navbar and sticked top rows
		ViewGroup window = (ViewGroup) container(products).getView();
		// Child 2 is the wrapper, so changing the order of the container's children breaks this
		// check.
		assertEquals(0xFFFAFAFA, ((ColorDrawable) window.getChildAt(2).getBackground()).getColor());

		// right button "info": its pressed signal is joined to the segue to the "about" instance
		AppRun.findText(root(products), "i").performClick();
		Activity about = run.settle(2000);
		assertTrue(about != products);
		assertTrue(shows(about, "We sell furniture"));
		// its toolbar button's signal is joined to an alert view
		AppRun.findText(root(about), "Contact").performClick();
		run.settle(300);
		assertTrue(ListScreenTest.dialogSaying("Write to shop@example.com").isShowing());

		// left button of a screen opened from the dashboard: back
		TextView back = (TextView) AppRun.findText(root(about), "\uf053");
		back.performClick();
		// Back finishes the screen instead of opening another.
		assertTrue(about.isFinishing());
	}

	@Test
	public void messagesReachTheComponentsByNameAndAll() {
		Activity products = openProducts(run);
		MIABaseComponentContainer container = container(products);
		MIADispatcher dispatcher = container.getDispatcher();

		// By name, the dispatcher returns the component's answer; to all, it returns the list of
		// answers.
		assertEquals(Boolean.TRUE, dispatcher.dispatchMessageByComponentName("mia.uicontrol", new MessageModel(null, null, "searchExists")));
		assertEquals(Arrays.asList(Boolean.TRUE), dispatcher.dispatchMessageToAll(new MessageModel(null, null, "navBarExists")));

		// a data source reached by name loads again
		dispatcher.dispatchMessageByComponentName("data_source", new MessageModel(null, "FALSE", "dataRequested"));
		run.settle(1000);
		// Two requests: the one from opening and the one from the message.
		assertEquals(2, BackEnd.received(PRODUCTS).size());

		// A disabled container delivers nothing and answers null, not false and not an empty list.
		container.setEnabled(false);
		assertNull(dispatcher.dispatchMessageByComponentName("mia.uicontrol", new MessageModel(null, null, "searchExists")));
		assertNull(dispatcher.dispatchMessageToAll(new MessageModel(null, null, "navBarExists")));
	}

	@Test
	public void theSorterReloadsTheListSorted() {
		Activity products = openProducts(run);

		AppRun.findText(root(products), "s").performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Item 1, the second choice, is the one that sorts by "price".
		shadowOf(dialog).clickOnItem(1);
		products = run.settle(2000);

		List<BackEnd.Request> requests = BackEnd.received(PRODUCTS);
		assertEquals("price", requests.get(requests.size() - 1).param("sort"));
		// Index 1 holds the first product row after the sort.
		TextView first = find(find(root(products), MIARecyclerView.class).getChildAt(1), TextView.class);
		assertEquals("Wool rug", first.getText().toString());
	}

	@Test
	public void pullingTheListDownReloadsIt() throws Exception {
		Activity products = openProducts(run);
		SwipeRefreshLayout pull = find(root(products), SwipeRefreshLayout.class);
		assertTrue(pull.isEnabled());

		long now = SystemClock.uptimeMillis();
		// A press near the top, dragged in 40 px steps down to 600, is long enough to start a
		// refresh.
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 40; y <= 600; y += 40)
			pull.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, 100, 600, 0));
		// Ten idles of 200 ms each let the spinner's animation run to its end.
		for (int i = 0; i < 10; i++)
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertTrue(pull.isRefreshing());
		// The spinner's animation has run to its end; a device's View.draw then calls onAnimationEnd, where
		// SwipeRefreshLayout notifies its listener. Robolectric's animation runner does not: do what draw does.
		View spinner = pull.getChildAt(0) instanceof MIARecyclerView ? pull.getChildAt(1) : pull.getChildAt(0);
		Method onAnimationEnd = View.class.getDeclaredMethod("onAnimationEnd");
		onAnimationEnd.setAccessible(true);
		onAnimationEnd.invoke(spinner);
		run.settle(1500);

		// Two requests: the one from opening and the one from the pull.
		assertEquals(2, BackEnd.received(PRODUCTS).size());
		assertTrue(shows(products, "Desk lamp"));
		// the list stops the spinner once the new data is in
		assertFalse(pull.isRefreshing());
	}
}
