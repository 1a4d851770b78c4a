/*
 * Tests the shop example's cart from end to end. A test may first seed the back end cart directly
 * through CartEndpoint.ask, then start the app on the product screen and tap views by their text.
 * It then checks that three views of the cart agree: the lines CartEndpoint keeps, the navbar
 * badge on the product screen, and the cart screen's rows and total. Seeding has to come before
 * start(), because the badge shows the cart as loaded at start-up. setUp selects the shop back end
 * before any seeding, and tearDown ends the process after each test.
 */
package com.zentetix.framework.mcommerce;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zentetix.framework.AppRun;
import com.zentetix.framework.R;
import com.zentetix.framework.mcommerce.controller.MIACartActivity;
import com.zentetix.framework.utils.InstallationUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.BackEnd;
import backend.CartEndpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The shop example (stubs/example/shop) from the app's start: a product screen with add-to-cart buttons, the
 * navbar's cart button with its badge, the cart screen (miacartcontroller), and the cart endpoint of the back
 * end stand-in (backend.CartEndpoint), which keeps the cart and answers from it.
 */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

	/**
	 * start() sets run and productScreen; openCart, tap and badge use them, so each test calls
	 * start() before any of those.
	 */
	private AppRun run;
	private Activity productScreen;

	@Before
	public void setUp() throws Exception {
		// Runs before the test body, so seed() already reaches the shop back end.
		AppRun.backEnd("shop");
	}

	@After
	public void tearDown() throws Exception {
		AppRun.endProcess();
	}

	@Test
	public void addingFromTheProductScreenPutsItInTheBackEndCartAndTheBadge() throws Exception {
		start();
		assertEquals("0", badge(productScreen));

		tap(productScreen, "Add to cart");

		JSONArray lines = backEndCart();
		assertEquals(1, lines.length());
		assertEquals("p-100", lines.getJSONObject(0).getString("productid"));
		assertEquals(1, lines.getJSONObject(0).getInt("qty"));
		// The badge counts cart lines, not pieces: a second add of the same product raises qty to
		// 2 but leaves the badge at "1".
		assertEquals("1", badge(productScreen));

		// The same product again: one more piece on the same line.
		tap(productScreen, "Add to cart");
		assertEquals(2, backEndCart().getJSONObject(0).getInt("qty"));
		assertEquals("1", badge(productScreen));
	}

	@Test
	public void aProductNotSoldInTheStoreCurrencyIsNotSent() throws Exception {
		start();

		// Matcha has only a EUR price; the store currency here is USD (the back end would sell it).
		tap(productScreen, "Add Matcha");

		// sent returns null when no request with task "add" reached the cart endpoint, so this
		// shows the app refused the product itself.
		assertEquals(null, sent("add"));
		assertEquals(0, backEndCart().length());
		assertEquals("0", badge(productScreen));
	}

	@Test
	public void theCartScreenListsTheItemsWithQuantitiesAndPrices() throws Exception {
		seed("p-200", 2);
		start();
		// The seed gives one line (p-200, qty 2), so the badge shows "1" even though the line
		// holds two pieces.
		assertEquals("cart loaded from the back end at the start", "1", badge(productScreen));

		tap(productScreen, "Add to cart");
		Activity cart = openCart();

		assertEquals(2, rows(cart).getChildCount());
		// The price column is qty times unit price. Green Tea 1 × 4.50 gives 4.50 $, Black Tea 2 ×
		// 3.00 gives 6.00 $, and the total is 4.50 + 6.00 = 10.50 $.
		assertRow(cart, "Green Tea", "1", "4.50 $");
		assertRow(cart, "Black Tea", "2", "6.00 $");
		assertTrue(AppRun.texts(cart.getWindow().getDecorView()).contains("Total: 10.50 $"));
	}

	@Test
	public void removingAndChangingAQuantityUpdateTheBackEndAndTheScreen() throws Exception {
		seed("p-100", 1);
		seed("p-200", 2);
		start();
		assertEquals("2", badge(productScreen));
		Activity cart = openCart();

		// The "+" is looked up inside the Green Tea row only, since every row has its own buttons
		// with the same texts.
		tap(row(cart, "Green Tea"), "+");
		assertEquals(2, backEndLine("p-100").getInt("qty"));
		// 2 × 4.50 = 9.00 $.
		assertRow(cart, "Green Tea", "2", "9.00 $");

		tap(row(cart, "Black Tea"), "-");
		assertEquals(1, backEndLine("p-200").getInt("qty"));
		assertRow(cart, "Black Tea", "1", "3.00 $");

		tap(row(cart, "Black Tea"), "Remove");
		assertEquals(1, backEndCart().length());
		assertEquals(null, backEndLine("p-200"));
		assertEquals(1, rows(cart).getChildCount());
		// Only Green Tea is left, at 2 × 4.50 = 9.00 $.
		assertTrue(AppRun.texts(cart.getWindow().getDecorView()).contains("Total: 9.00 $"));
		// The product screen is still alive under the cart screen, and its badge is read from its
		// own view tree.
		assertEquals("the product screen's badge follows", "1", badge(productScreen));
	}

	@Test
	public void anErrorAnswerLeavesTheCartAsItWas() throws Exception {
		seed("p-100", 5);
		start();
		Activity cart = openCart();

		// The stock is 5: the back end answers code 409 with an error.
		tap(row(cart, "Green Tea"), "+");

		// The app asked for 6, but the back end keeps 5. The row and total stay at 5 × 4.50 =
		// 22.50 $, and the cart_error text is shown.
		assertEquals("6", sent("update").param("qty"));
		assertEquals(5, backEndLine("p-100").getInt("qty"));
		assertRow(cart, "Green Tea", "5", "22.50 $");
		List<String> texts = AppRun.texts(cart.getWindow().getDecorView());
		assertTrue(texts.contains("Total: 22.50 $"));
		assertTrue(texts.toString(), texts.contains(cart.getString(R.string.cart_error)));
		assertEquals("1", badge(productScreen));
	}

	@Test
	public void checkoutGoesToTheBackEnd() throws Exception {
		seed("p-100", 2);
		start();
		Activity cart = openCart();

		tap(cart, cart.getString(R.string.cart_checkout));

		assertNotNull(sent("checkout"));
		// Checkout empties the cart kept on the back end; the screen then shows the done and empty
		// texts, and the badge goes back to "0".
		assertEquals(0, backEndCart().length());
		List<String> texts = AppRun.texts(cart.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains(cart.getString(R.string.cart_checkout_done)));
		assertTrue(texts.contains(cart.getString(R.string.cart_empty)));
		assertEquals("0", badge(productScreen));
	}

	// ---------------------------------------------------------------- helpers

	private void start() {
		run = new AppRun();
		productScreen = run.launch(1500);
		// This fails fast if the first settled screen is not the product screen with its add
		// button.
		assertNotNull(AppRun.findText(productScreen.getWindow().getDecorView(), "Add to cart"));
	}

	private Activity openCart() {
		// The navbar's cart button is found with AppRun.findText using the text "cart".
		View cartButton = AppRun.findText(productScreen.getWindow().getDecorView(), "cart");
		cartButton.performClick();
		Activity cart = run.settle(1500);
		assertTrue(cart instanceof MIACartActivity);
		return cart;
	}

	private void tap(Activity activity, String text) {
		tap(activity.getWindow().getDecorView(), text);
	}

	private void tap(View root, String text) {
		View view = AppRun.findText(root, text);
		assertNotNull(text, view);
		view.performClick();
		// Each tap waits 1000 ms so that the request to the cart endpoint and the screen update
		// have finished before the test's next check.
		run.settle(1000);
	}

	private static String badge(Activity activity) {
		// The badge is found by its view tag, not by id.
		return ((TextView) activity.getWindow().getDecorView().findViewWithTag("cartCounterText")).getText().toString();
	}

	private static ListView rows(Activity cart) {
		return (ListView) cart.findViewById(R.id.cart_list);
	}

	/**
	 * Only the rows the ListView has laid out count as children, and the method returns null when
	 * none of them shows the title.
	 */
	private static ViewGroup row(Activity cart, String title) {
		ListView list = rows(cart);
		for (int i = 0; i < list.getChildCount(); i++)
			if (AppRun.findText(list.getChildAt(i), title) != null)
				return (ViewGroup) list.getChildAt(i);
		return null;
	}

	private static void assertRow(Activity cart, String title, String qty, String price) {
		ViewGroup row = row(cart, title);
		assertNotNull(title, row);
		assertEquals(qty, ((TextView) row.findViewById(R.id.cart_item_qty)).getText().toString());
		assertEquals(price, ((TextView) row.findViewById(R.id.cart_item_price)).getText().toString());
	}

	private static String user() {
		// The user id resource and the installation id together pick the cart, so seed and the
		// back-end reads use the same cart as the app.
		return RuntimeEnvironment.getApplication().getString(R.string.user_id);
	}

	private static String session() {
		return InstallationUtils.getInstallationId(RuntimeEnvironment.getApplication());
	}

	/** Puts a product in this user's cart on the back end before the app starts. */
	private static void seed(String productID, int qty) throws Exception {
		JSONObject answer = CartEndpoint.ask("POST", "userid", user(), "session_id", session(), "task", "add",
				"productid", productID, "qty", String.valueOf(qty));
		// The endpoint's code is compared as the string "200".
		assertEquals("200", answer.getString("code"));
		// Clears the recorded requests, so the seeding request is not among those that sent() and
		// BackEnd.received later return.
		BackEnd.clearReceived();
	}

	private static JSONArray backEndCart() throws Exception {
		return CartEndpoint.ask("GET", "userid", user(), "session_id", session()).getJSONArray("items");
	}

	private static JSONObject backEndLine(String productID) throws Exception {
		JSONArray lines = backEndCart();
		for (int i = 0; i < lines.length(); i++)
			if (productID.equals(lines.getJSONObject(i).getString("productid")))
				return lines.getJSONObject(i);
		// Returns null when the product has no line, as after Remove.
		return null;
	}

	/** The app's last request to the cart endpoint with that task, or null. */
	private static BackEnd.Request sent(String task) {
		// Later matches overwrite earlier ones, so the result is the last request with that task.
		BackEnd.Request last = null;
		for (BackEnd.Request request : BackEnd.received(CartEndpoint.PATH))
			if (task.equals(request.param("task")))
				last = request;
		return last;
	}
}
