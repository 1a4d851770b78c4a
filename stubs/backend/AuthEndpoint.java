/*
 * Stand-in for the accounts back end (the auth endpoints of core/IApis on api.appservice.example:
 * URL_LOGIN /auth/dologin.php and REG_API /auth/doregister.php). The real server cannot be had here.
 *
 * It keeps the accounts: the example's ones, the data file of /auth/accounts.php
 * ({"accounts": [{"username", "password", ...user fields}]}), and those registered while it runs. It answers in
 * the form that components/MIAAuthenticationComponent reads: a JSON object whose "code" is 200 on success,
 * with the user's fields (password left out) and a new session "token" under "user"; anything else is a
 * refusal with a "code" and a "message".
 *
 * POST dologin.php (username, password): 401 "Wrong username or password" unless they match an account.
 * POST doregister.php (username, password, other fields): 400 without username or password, 409 when the
 * username is taken; else the account is kept and the user logged in.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AuthEndpoint implements BackEnd.Endpoint {

	public static final String LOGIN = "/auth/dologin.php";
	public static final String REGISTER = "/auth/doregister.php";

	private static final String ACCOUNTS = "/auth/accounts.php";

	private final Map<String, JSONObject> registered = new HashMap<String, JSONObject>();
	private int lastToken;

	/** Routes both auth paths to one endpoint, so that accounts registered can log in. */
	public static void routeAll() {
		AuthEndpoint endpoint = new AuthEndpoint();
		BackEnd.route(LOGIN, endpoint);
		BackEnd.route(REGISTER, endpoint);
	}

	@Override
	public synchronized BackEnd.Response answer(BackEnd.Request request) {
		try {
			String username = request.param("username");
			String password = request.param("password");
			if (REGISTER.equals(request.path)) {
				if (username == null || username.isEmpty() || password == null || password.isEmpty())
					return refuse(400, "Username and password are required");
				if (account(username) != null)
					return refuse(409, "This username is taken");
				JSONObject account = new JSONObject();
				for (Map.Entry<String, String> param : request.params.entrySet())
					account.put(param.getKey(), param.getValue());
				registered.put(username, account);
				return loggedIn(account);
			}
			JSONObject account = username == null ? null : account(username);
			if (account == null || !account.optString("password").equals(password))
				return refuse(401, "Wrong username or password");
			return loggedIn(account);
		} catch (Exception e) {
			return refuse(500, String.valueOf(e));
		}
	}

	private JSONObject account(String username) throws Exception {
		if (registered.containsKey(username))
			return registered.get(username);
		BackEnd.Response file = BackEnd.answer(new BackEnd.Request("GET", "", ACCOUNTS, new HashMap<String, String>(),
				new HashMap<String, byte[]>(), new byte[0]));
		JSONArray accounts = file.status == 200 ? new JSONObject(file.body).optJSONArray("accounts") : null;
		for (int i = 0; accounts != null && i < accounts.length(); i++)
			if (username.equals(accounts.optJSONObject(i).optString("username")))
				return accounts.optJSONObject(i);
		return null;
	}

	private BackEnd.Response loggedIn(JSONObject account) throws Exception {
		JSONObject user = new JSONObject(account.toString());
		user.remove("password");
		user.put("token", "token-" + (++lastToken));
		JSONObject body = new JSONObject();
		body.put("code", 200);
		body.put("user", user);
		return new BackEnd.Response(200, body.toString());
	}

	private static BackEnd.Response refuse(int code, String message) {
		JSONObject body = new JSONObject();
		try {
			body.put("code", code);
			body.put("message", message);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return new BackEnd.Response(200, body.toString());
	}
}
