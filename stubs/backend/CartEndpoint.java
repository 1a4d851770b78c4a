/*
 * Stand-in for the shop back end's cart endpoint (/v2/cart.php on api.appbuilder.example, the path that
 * mcommerce/MIAShopCartChannel gives to MIARemoteCart and MIAShopAPICall). The real server cannot be had here.
 *
 * It keeps one cart per user id and session id, as the app sends them ("userid", "session_id"), and answers
 * from it in the form that MIAShopAPICall reads: a JSON object whose "code" is "200" on success; any other
 * code, with an "error" text, is a refusal that changes nothing. Products come from the example's catalog,
 * the data file of /v2/products.php ({"products": [{"uniqueid", "title", "prices", "settings", "stock"}]}).
 *
 * GET: the cart's lines. POST "task": add (productid, qty; force_qty_increase adds to a line of the same
 * product instead of setting it), remove (itemid), update (itemid, qty), emptycart, checkout (the cart
 * becomes an order priced from the catalog and is emptied), link (token: accepted when given). A line is
 * {"uniqueid", "productid", "title", "qty", "prices"}; the answers carry "items", and add its "added_item".
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartEndpoint implements BackEnd.Endpoint {

	public static final String PATH = "/v2/cart.php";

	private static final String CATALOG = "/v2/products.php";

	private final Map<String, List<JSONObject>> carts = new HashMap<String, List<JSONObject>>();
	private int lastLine;
	private int lastOrder;

	@Override
	public synchronized BackEnd.Response answer(BackEnd.Request request) {
		try {
			String userID = request.param("userid");
			String sessionID = request.param("session_id");
			if (userID == null || userID.isEmpty() || sessionID == null || sessionID.isEmpty())
				return refuse("401", "No user or session");
			List<JSONObject> cart = cartOf(userID, sessionID);
			String task = request.param("task");
			if ("GET".equals(request.method) && task == null)
				return ok(cart, null);
			if ("add".equals(task))
				return add(cart, request);
			if ("remove".equals(task)) {
				JSONObject line = line(cart, request.param("itemid"));
				if (line == null)
					return refuse("404", "No such item in the cart");
				cart.remove(line);
				return ok(cart, null);
			}
			if ("update".equals(task)) {
				JSONObject line = line(cart, request.param("itemid"));
				if (line == null)
					return refuse("404", "No such item in the cart");
				int qty = number(request.param("qty"));
				if (qty <= 0)
					return refuse("400", "Invalid quantity");
				JSONObject product = product(line.optString("productid"));
				if (product == null || qty > product.optInt("stock"))
					return refuse("409", "Not enough stock");
				line.put("qty", qty);
				return ok(cart, null);
			}
			if ("emptycart".equals(task)) {
				cart.clear();
				return ok(cart, null);
			}
			if ("checkout".equals(task))
				return checkout(userID, cart);
			if ("link".equals(task)) {
				String token = request.param("token");
				if (token == null || token.isEmpty() || "null".equals(token))
					return refuse("401", "No user token");
				return ok(cart, null);
			}
			return refuse("400", "Unknown task");
		} catch (Exception e) {
			return refuse("500", String.valueOf(e));
		}
	}

	/**
	 * The running stand-in's answer to a request on the cart path with these parameters (name, value, ...), as
	 * if the app had sent it: for tests to put a cart in place or read one.
	 */
	public static JSONObject ask(String method, String... params) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i + 1 < params.length; i += 2)
			map.put(params[i], params[i + 1]);
		BackEnd.Response response = BackEnd.answer(new BackEnd.Request(method, "", PATH, map, new HashMap<String, byte[]>(), new byte[0]));
		return new JSONObject(response.body);
	}

	private List<JSONObject> cartOf(String userID, String sessionID) {
		String key = userID + "\n" + sessionID;
		List<JSONObject> cart = carts.get(key);
		if (cart == null) {
			cart = new ArrayList<JSONObject>();
			carts.put(key, cart);
		}
		return cart;
	}

	private BackEnd.Response add(List<JSONObject> cart, BackEnd.Request request) throws Exception {
		JSONObject product = product(request.param("productid"));
		if (product == null)
			return refuse("404", "Unknown product");
		if (!(Float.parseFloat(product.optJSONObject("settings").optString("is_buyable", "0")) > 0))
			return refuse("403", "Not for sale");
		int qty = Math.max(number(request.param("qty")), 1);
		String force = request.param("force_qty_increase");
		boolean increase = "1".equals(force) || "true".equalsIgnoreCase(force);
		JSONObject line = null;
		for (JSONObject each : cart)
			if (each.optString("productid").equals(product.optString("uniqueid")))
				line = each;
		int newQty = line != null && increase ? line.optInt("qty") + qty : qty;
		if (newQty > product.optInt("stock"))
			return refuse("409", "Not enough stock");
		if (line == null) {
			line = new JSONObject();
			line.put("uniqueid", "line-" + (++lastLine));
			line.put("productid", product.optString("uniqueid"));
			line.put("title", product.optString("title"));
			line.put("prices", product.optJSONObject("prices"));
			cart.add(line);
		}
		line.put("qty", newQty);
		return ok(cart, line);
	}

	private BackEnd.Response checkout(String userID, List<JSONObject> cart) throws Exception {
		if (cart.isEmpty())
			return refuse("400", "The cart is empty");
		JSONObject order = new JSONObject();
		JSONArray items = new JSONArray();
		Map<String, Double> totals = new HashMap<String, Double>();
		for (JSONObject line : cart) {
			JSONObject product = product(line.optString("productid"));
			if (product == null || line.optInt("qty") > product.optInt("stock"))
				return refuse("409", "Not enough stock");
			JSONObject prices = product.optJSONObject("prices");
			for (java.util.Iterator<String> currencies = prices.keys(); currencies.hasNext();) {
				String currency = currencies.next();
				Double total = totals.get(currency);
				totals.put(currency, (total == null ? 0 : total) + Double.parseDouble(prices.optString(currency)) * line.optInt("qty"));
			}
			items.put(new JSONObject(line.toString()));
		}
		order.put("order_id", "order-" + (++lastOrder));
		order.put("userid", userID);
		order.put("items", items);
		order.put("totals", new JSONObject(totals));
		cart.clear();
		JSONObject body = new JSONObject();
		body.put("code", "200");
		body.put("order", order);
		body.put("items", new JSONArray());
		return new BackEnd.Response(200, body.toString());
	}

	/** The catalog's product of that id, read from the example's data file; null when unknown. */
	private JSONObject product(String productID) throws Exception {
		BackEnd.Response catalog = BackEnd.answer(new BackEnd.Request("GET", "", CATALOG, new HashMap<String, String>(),
				new HashMap<String, byte[]>(), new byte[0]));
		if (catalog.status != 200 || productID == null)
			return null;
		JSONArray products = new JSONObject(catalog.body).optJSONArray("products");
		for (int i = 0; products != null && i < products.length(); i++)
			if (productID.equals(products.optJSONObject(i).optString("uniqueid")))
				return products.optJSONObject(i);
		return null;
	}

	private static JSONObject line(List<JSONObject> cart, String itemID) {
		for (JSONObject line : cart)
			if (line.optString("uniqueid").equals(itemID))
				return line;
		return null;
	}

	private static int number(String text) {
		try {
			return (int) Float.parseFloat(text);
		} catch (Exception e) {
			return 0;
		}
	}

	private static BackEnd.Response ok(List<JSONObject> cart, JSONObject added) throws Exception {
		JSONObject body = new JSONObject();
		body.put("code", "200");
		body.put("items", new JSONArray(cart));
		if (added != null)
			body.put("added_item", added);
		return new BackEnd.Response(200, body.toString());
	}

	private static BackEnd.Response refuse(String code, String error) {
		JSONObject body = new JSONObject();
		try {
			body.put("code", code);
			body.put("error", error);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return new BackEnd.Response(200, body.toString());
	}
}
