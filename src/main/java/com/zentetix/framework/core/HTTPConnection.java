/*
 * Sends GET, POST and PUT requests over HttpURLConnection and returns each reply as a
 * ResponseObject. Every request is built by open(), which applies the shared header map and the
 * timeouts. Body-carrying requests then pass through send(), which writes a fixed-length body, and
 * all requests end in readResponse(), which buffers the whole reply in memory. An IOException at
 * any step becomes a not-connected result, so callers get a ResponseObject rather than an
 * exception. GET keeps its last connection in one field and every body-carrying request in
 * another; the close methods disconnect whichever is stored.
 */
package com.zentetix.framework.core;

import android.content.Context;

import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain HttpURLConnection requests. Each request reads the whole body (or the error body) before it
 * returns, so the ResponseObject stays readable after the connection is closed. A request that
 * cannot reach the server gives a ResponseObject with no stream and HTTP_NOT_CONNECTED.
 */
public class HTTPConnection {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * Applied by open() to every request that starts after it is set; a null map is allowed and
	 * sends no extra headers.
	 */
	private HashMap<String, String> headers = new HashMap<String, String>();
	/**
	 * Each call overwrites these fields, so the close methods reach only the latest connection;
	 * every POST and PUT shares postConnection.
	 */
	private HttpURLConnection getConnection;
	private HttpURLConnection postConnection;

	public void setHeaders(HashMap<String, String> headers) {
		// Keeps the caller's map itself, so the caller's later edits show in the requests that
		// follow.
		this.headers = headers;
	}

	public ResponseObject doGet(String url) {
		try {
			getConnection = open(url, "GET");
			return readResponse(getConnection);
		} catch (IOException e) {
			return notConnected(url, e);
		}
	}

	/**
	 * HTTPS goes through the same connection class; the platform trust store checks the server.
	 */
	public ResponseObject doHttpsGet(Context context, String url) {
		return doGet(url);
	}

	public ResponseObject doPost(String url, List<NameValuePair> nameValuePairs) {
		// A null list sends an empty body; for pairs a=1 and b="x y" the body is "a=1&b=x+y".
		String body = (nameValuePairs != null) ? URLEncodedUtils.format(nameValuePairs, UTF8) : "";
		return post(url, body.getBytes(UTF8), "application/x-www-form-urlencoded; charset=UTF-8");
	}

	public ResponseObject doPostHttps(String url, List<NameValuePair> nameValuePairs) {
		return doPost(url, nameValuePairs);
	}

	/**
	 * Sends the string as the whole request body: JSON text as application/json, anything else as
	 * plain text.
	 */
	public ResponseObject doSingleEntityStringPost(String url, String entity) {
		return sendString("POST", url, entity);
	}

	/**
	 * Sends the string as doSingleEntityStringPost does, as a PUT.
	 */
	public ResponseObject doSingleEntityStringPut(String url, String entity) {
		return sendString("PUT", url, entity);
	}

	private ResponseObject sendString(String method, String url, String entity) {
		String body = (entity != null) ? entity : "";
		String trimmed = body.trim();
		// Only the first non-blank character decides: "  {\"a\":1}" goes as JSON, "hello" as plain
		// text, and the body is sent untrimmed.
		String contentType = (trimmed.startsWith("{") || trimmed.startsWith("["))
				? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8";
		return send(method, url, body.getBytes(UTF8), contentType);
	}

	public ResponseObject doSingleEntityStringHttpsPost(String url, String entity) {
		return doSingleEntityStringPost(url, entity);
	}

	public ResponseObject postRaw(String url, byte[] raw) {
		// A null array is sent as a zero-length body.
		return post(url, (raw != null) ? raw : new byte[0], "application/octet-stream");
	}

	/**
	 * Uploads data as a multipart form with one part, "file", named filename.
	 */
	public ResponseObject postFile(String url, String filename, String data) throws Exception {
		// The builder picks a boundary, and only the entity's own Content-Type carries it, so the
		// header must come from this same entity.
		HttpEntity entity = MultipartEntityBuilder.create()
				.addBinaryBody("file", data.getBytes(UTF8), ContentType.APPLICATION_OCTET_STREAM, filename)
				.build();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		entity.writeTo(body);
		return post(url, body.toByteArray(), entity.getContentType().getValue());
	}

	public void closeGetConnection() {
		if (getConnection != null) {
			// Set to null so that a second close does nothing.
			getConnection.disconnect();
			getConnection = null;
		}
	}

	public void closePostConnection() {
		if (postConnection != null) {
			postConnection.disconnect();
			postConnection = null;
		}
	}

	private ResponseObject post(String url, byte[] body, String contentType) {
		return send("POST", url, body, contentType);
	}

	private ResponseObject send(String method, String url, byte[] body, String contentType) {
		try {
			postConnection = open(url, method);
			postConnection.setDoOutput(true);
			postConnection.setRequestProperty("Content-Type", contentType);
			// The length is fixed before writing, so the request carries a Content-Length; the
			// connection rejects a body that ends up longer or shorter with an IOException.
			postConnection.setFixedLengthStreamingMode(body.length);
			OutputStream os = postConnection.getOutputStream();
			os.write(body);
			os.flush();
			// The stream is closed before getResponseCode() in readResponse, which then reads the
			// reply.
			os.close();
			return readResponse(postConnection);
		} catch (IOException e) {
			return notConnected(url, e);
		}
	}

	private HttpURLConnection open(String url, String method) throws IOException {
		// A malformed URL throws MalformedURLException, an IOException, so it also ends as
		// not-connected.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		connection.setConnectTimeout(IAsyncTask.CONNECTION_TIMEOUT);
		// Both values are in milliseconds; a timeout throws an IOException, which callers turn
		// into HTTP_NOT_CONNECTED.
		connection.setReadTimeout(IAsyncTask.WAIT_RESPONSE_TIMEOUT);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				// send() sets Content-Type after open(), so its value replaces any Content-Type
				// header in the shared map.
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		return connection;
	}

	private ResponseObject readResponse(HttpURLConnection connection) throws IOException {
		int code = connection.getResponseCode();
		// For 400 and above the error stream holds the body (getInputStream would throw); it can
		// be null, and the body then stays null.
		InputStream in = (code >= 400) ? connection.getErrorStream() : connection.getInputStream();
		InputStream body = null;
		if (in != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			body = new ByteArrayInputStream(out.toByteArray());
		}
		Logger.onChannel(Channel.DEBUG, "# HTTPConnection " + connection.getRequestMethod() + " " + connection.getURL() + " -> " + code);
		// The body is fully copied, so the result stays readable after disconnect.
		return new ResponseObject(body, connection.getHeaderFields(), new HttpCode(code));
	}

	private ResponseObject notConnected(String url, IOException e) {
		Logger.onChannel(Channel.DEBUG, "# HTTPConnection failed for " + url + " : " + e);
		// The stream and headers are null; only the code tells the caller the server was not
		// reached.
		return new ResponseObject(null, null, new HttpCode(HttpCode.Code.HTTP_NOT_CONNECTED));
	}
}
