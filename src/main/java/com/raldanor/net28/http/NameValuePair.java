/*
 * Name and value set once in the constructor and only read afterwards; nothing stops either of
 * them being null.
 */
package com.raldanor.net28.http;

/**
 * 请求参数：名称与值
 */
public class NameValuePair {

	private String name;

	private String value;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
