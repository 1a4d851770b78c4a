package com.zentetix.framework.core;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Result of one HTTP request: the body as a stream (null when nothing was received), the response
 * headers and the HTTP code. getInputStream returns the same stream on every call, so a caller can
 * read it in a loop.
 */
public class ResponseObject {

	/**
	 * This is one shared stream: bytes one caller reads are gone for the next, and nothing here
	 * reads or closes it.
	 */
	private InputStream inputStream;
	private Map<String, List<String>> headers;
	private HttpCode httpCode;

	public ResponseObject(InputStream inputStream, Map<String, List<String>> headers, HttpCode httpCode) {
		this.inputStream = inputStream;
		this.headers = headers;
		this.httpCode = httpCode;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public Map<String, List<String>> getHeaders() {
		return headers;
	}

	public HttpCode getHttpCode() {
		return httpCode;
	}
}
