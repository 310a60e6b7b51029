/*
 * Checked exception that holds only a message, with no cause attached.
 */
package com.raldanor.net28;

/**
 * 网络请求多次重试仍失败时抛出
 */
public class PuddingException extends Exception {

	public PuddingException(String message) {
		super(message);
	}
}
