package com.zentetix.framework.core;

/**
 * Outcome of an HTTP request: the status code returned by the server, or HTTP_NOT_CONNECTED when
 * no connection could be made. Codes outside the list map to HTTP_NULL.
 */
public class HttpCode {

	public enum Code {
		HTTP_OK(200), HTTP_CREATED(201), HTTP_NO_CONTENT(204), HTTP_MOVED_PERMANENTLY(301), HTTP_FOUND(302),
		HTTP_NOT_MODIFIED(304), HTTP_BAD_REQUEST(400), HTTP_UNAUTHORIZED(401), HTTP_FORBIDDEN(403),
		HTTP_NOT_FOUND(404), HTTP_METHOD_NOT_ALLOWED(405), HTTP_INTERNAL_ERROR(500), HTTP_NOT_IMPLEMENTED(501),
		/**
		 * new HttpCode(0) gives HTTP_NOT_CONNECTED, and new HttpCode(999) gives HTTP_NULL, the
		 * same as any unlisted code.
		 */
		HTTP_BAD_GATEWAY(502), HTTP_UNAVAILABLE(503), HTTP_NOT_CONNECTED(0), HTTP_NULL(999);

		public int code;

		Code(int code) {
			this.code = code;
		}
	}

	private final Code code;

	public HttpCode(int code) {
		this.code = integerToValue(code);
	}

	public HttpCode(Code code) {
		this.code = code;
	}

	public Code getCodeValue() {
		return code;
	}

	public int getCodeInteger() {
		return code.code;
	}

	private Code integerToValue(int codeInteger) {
		for (Code value : Code.values()) {
			if (value.code == codeInteger) {
				return value;
			}
		}
		return Code.HTTP_NULL;
	}

	@Override
	public String toString() {
		// E.g. "HTTP_OK(200)"; an unlisted 418 prints "HTTP_NULL(999)", because the original
		// number is not kept.
		return code + "(" + code.code + ")";
	}
}
