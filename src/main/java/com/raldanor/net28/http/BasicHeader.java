/*
 * NameValuePair subclass that adds no fields or behavior of its own.
 */
package com.raldanor.net28.http;

/**
 * 请求头：名称与值
 */
public class BasicHeader extends NameValuePair {

	public BasicHeader(String name, String value) {
		super(name, value);
	}
}
