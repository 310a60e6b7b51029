/*
 * Mutable holder for a body and headers, where each header name maps to a list of values; toString
 * gives the body alone, so it is null if no body was set.
 */
package com.raldanor.net28.http;

import java.util.List;
import java.util.Map;

/**
 * 请求返回：Body与Header
 */
public class Response {

	private String body;

	private Map<String, List<String>> headers;

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Map<String, List<String>> getHeaders() {
		return headers;
	}

	public void setHeaders(Map<String, List<String>> headers) {
		this.headers = headers;
	}

	@Override
	public String toString() {
		return body;
	}
}
