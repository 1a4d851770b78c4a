package com.zentetix.framework.utils;

import com.zentetix.framework.core.IAsyncTask;
import com.zentetix.framework.core.JSONParser;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking HTTP calls to the back end whose answer is a JSON object; run them off the main
 * thread.
 */
public class ConnectionUtils {

	/**
	 * GETs the url and returns the JSON answer as a map (numbers as Double), or null when the call
	 * fails, the status is an error or the answer is not a JSON object.
	 */
	public static HashMap get(String url) {
		return request(url, null);
	}

	/**
	 * POSTs the parameters url-encoded and returns the answer as get does.
	 */
	public static HashMap post(String url, Map<String, String> params) {
		StringBuilder body = new StringBuilder();
		try {
			// Parameters are joined in the map's iteration order.
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Keys and values are form-encoded, so "a b" is sent as "a+b", and a null value as
				// "key=".
				body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue() != null ? param.getValue() : "", "UTF-8"));
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return request(url, body.toString());
	}

	private static HashMap request(String url, String body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(IAsyncTask.CONNECTION_TIMEOUT);
			connection.setReadTimeout(IAsyncTask.WAIT_RESPONSE_TIMEOUT);
			// Any non-null body makes the call a POST, even the empty body from an empty map.
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}

			int code = connection.getResponseCode();
			// Any status of 400 or above gives null without reading the answer body.
			if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {
				Logger.onChannel(Channel.DEBUG, "# " + url + " answered " + code);
				return null;
			}
			String answer = Utils.inputStreamToString(connection.getInputStream());
			Logger.onChannel(Channel.DEBUG, "# " + url + " answered " + code + " : " + answer);
			// If the parsed answer is not a HashMap, the cast fails, is caught below and also
			// gives null.
			return (HashMap) JSONParser.getInstance().parse(answer, HashMap.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early returns.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
