/*
 * Stand-in for the app's back end (the hosts api.vendor.example, appman.vendor.example, api.appservice.example,
 * api.appbuilder.example and api.photo-service.example that the code names). The real servers cannot be had here.
 *
 * It answers every host alike on this machine: a request for path P is answered from the first data folder that
 * holds P.json (e.g. /v2/getsettings.php -> v2/getsettings.php.json). A file whose top level is {"__rules": [...]}
 * answers with the first rule whose "when" matches the request's parameters ("*" = present, "" = absent):
 * {"when": {"page": "2"}, "status": 200, "body": ...}; a string body is sent as it is, anything else as JSON.
 * Endpoints with state (cart, accounts, offline cache zip) are routed to an Endpoint in code. Every request is kept
 * (received()) so that what the app posts can be read back.
 *
 * The hosts reach it through the JVM settings that the build passes (see README): jdk.net.hosts.file maps
 * the placeholder hosts to this machine, and a trust store holds the certificate of the HTTPS port.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackEnd {

	/** One request as the app sent it. */
	public static class Request {
		public final String method;
		public final String host;
		public final String path;
		public final Map<String, String> params;
		public final Map<String, byte[]> files;
		public final byte[] body;

		Request(String method, String host, String path, Map<String, String> params, Map<String, byte[]> files, byte[] body) {
			this.method = method;
			this.host = host;
			this.path = path;
			this.params = params;
			this.files = files;
			this.body = body;
		}

		public String param(String name) {
			return params.get(name);
		}

		public String bodyText() {
			return new String(body, StandardCharsets.UTF_8);
		}

		@Override
		public String toString() {
			return method + " " + host + path + " " + params + (files.isEmpty() ? "" : " files=" + files.keySet());
		}
	}

	/** An answer: status and body text. */
	public static class Response {
		public final int status;
		public final String body;
		/** Bytes sent as they are instead of the body text (a zip), when set. */
		public byte[] bytes;

		public Response(int status, String body) {
			this.status = status;
			this.body = body;
		}
	}

	/** Code that answers a path with state of its own. */
	public interface Endpoint {
		Response answer(Request request);
	}

	private static final List<Request> RECEIVED = new CopyOnWriteArrayList<Request>();
	private static final Map<String, Endpoint> ROUTES = new ConcurrentHashMap<String, Endpoint>();
	private static List<File> dataDirs = new ArrayList<File>();
	private static HttpServer http;
	private static HttpsServer https;

	/**
	 * Starts the server on the address backend.address (127.0.1.N for test fork N, where that fork's hosts file points the code's hosts)
	 * and the ports backend.http.port (80) and backend.https.port (443), serving from the given data folders, the first one that has a file winning.
	 */
	public static synchronized void start(File... dirs) throws Exception {
		stop();
		dataDirs = new ArrayList<File>();
		Collections.addAll(dataDirs, dirs);
		RECEIVED.clear();
		builtIns();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("backend.address", "127.0.0.1")),
				Integer.getInteger("backend.http.port", 80)), 50);
		http.createContext("/", BackEnd::handle);
		http.start();
		String keystore = System.getProperty("backend.keystore");
		if (keystore != null && new File(keystore).exists()) {
			https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("backend.address", "127.0.0.1")),
					Integer.getInteger("backend.https.port", 443)), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
			https.createContext("/", BackEnd::handle);
			https.start();
		}
	}

	/** The endpoints with state of their own, routed on every start (each a line). */
	private static void builtIns() {
		route(CartEndpoint.PATH, new CartEndpoint());
		route(ZipEndpoint.PATH, new ZipEndpoint());
		AuthEndpoint.routeAll();
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
		if (https != null) {
			https.stop(0);
			https = null;
		}
	}

	public static void route(String path, Endpoint endpoint) {
		ROUTES.put(path, endpoint);
	}

	public static void clearRoutes() {
		ROUTES.clear();
	}

	public static List<Request> received() {
		return new ArrayList<Request>(RECEIVED);
	}

	/** The requests received on a path, in order. */
	public static List<Request> received(String path) {
		List<Request> list = new ArrayList<Request>();
		for (Request request : RECEIVED)
			if (request.path.equals(path))
				list.add(request);
		return list;
	}

	public static void clearReceived() {
		RECEIVED.clear();
	}

	private static SSLContext sslContext(String keystore) throws Exception {
		char[] password = System.getProperty("backend.keystore.password", "changeit").toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			store.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private static void handle(HttpExchange exchange) {
		try {
			byte[] body = readAll(exchange.getRequestBody());
			Map<String, String> params = new LinkedHashMap<String, String>();
			Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
			parseQuery(exchange.getRequestURI().getRawQuery(), params);
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded"))
				parseQuery(new String(body, StandardCharsets.UTF_8), params);
			else if (type != null && type.startsWith("multipart/form-data"))
				parseMultipart(body, type, params, files);
			String host = exchange.getRequestHeaders().getFirst("Host");
			Request request = new Request(exchange.getRequestMethod(), host == null ? "" : host.replaceAll(":\\d+$", ""),
					exchange.getRequestURI().getPath(), params, files, body);
			RECEIVED.add(request);
			Response response = answer(request);
			byte[] out = response.bytes != null ? response.bytes : response.body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type",
					response.body.startsWith("{") || response.body.startsWith("[") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
			// no connection outlives its answer: the server is started anew for each test, and a request sent on a kept one would be lost
			exchange.getResponseHeaders().set("Connection", "close");
			exchange.sendResponseHeaders(response.status, out.length == 0 ? -1 : out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	static Response answer(Request request) throws Exception {
		Endpoint endpoint = ROUTES.get(request.path);
		if (endpoint != null)
			return endpoint.answer(request);
		String name = request.path.replaceFirst("^/+", "") + ".json";
		for (File dir : dataDirs) {
			File file = new File(dir, name);
			if (file.isFile())
				return fromFile(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), request);
		}
		// images (the CDN path): a .png file at the path itself is sent as its bytes
		for (File dir : dataDirs) {
			File file = new File(dir, request.path.replaceFirst("^/+", ""));
			if (file.isFile() && file.getName().endsWith(".png")) {
				Response image = new Response(200, "");
				image.bytes = Files.readAllBytes(file.toPath());
				return image;
			}
		}
		return new Response(404, "");
	}

	private static Response fromFile(String text, Request request) throws Exception {
		String trimmed = text.trim();
		if (!trimmed.startsWith("{") || !trimmed.contains("\"__rules\""))
			return new Response(200, trimmed);
		JSONArray rules = new JSONObject(trimmed).optJSONArray("__rules");
		for (int i = 0; rules != null && i < rules.length(); i++) {
			JSONObject rule = rules.optJSONObject(i);
			if (matches(rule.optJSONObject("when"), request.params)) {
				Object body = rule.opt("body");
				return new Response(rule.optInt("status", 200), body == null ? "" : body.toString());
			}
		}
		return new Response(404, "");
	}

	private static boolean matches(JSONObject when, Map<String, String> params) throws Exception {
		if (when == null)
			return true;
		for (java.util.Iterator<String> keys = when.keys(); keys.hasNext();) {
			String key = keys.next();
			String wanted = when.optString(key);
			String value = params.get(key);
			if ("*".equals(wanted) ? value == null : "".equals(wanted) ? value != null && !value.isEmpty() : !wanted.equals(value))
				return false;
		}
		return true;
	}

	private static void parseQuery(String query, Map<String, String> params) throws Exception {
		if (query == null || query.isEmpty())
			return;
		for (String pair : query.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			params.put(key, value);
		}
	}

	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

	private static void parseMultipart(byte[] body, String type, Map<String, String> params, Map<String, byte[]> files) {
		String boundary = "--" + type.replaceFirst(".*boundary=", "").replace("\"", "").split(";")[0].trim();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0)
				continue;
			String headers = part.substring(0, split);
			String content = part.substring(split + 4);
			if (content.endsWith("\r\n"))
				content = content.substring(0, content.length() - 2);
			Matcher name = NAME.matcher(headers);
			if (!name.find())
				continue;
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename="))
				files.put(name.group(1), bytes);
			else
				params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
