/*
 * Stand-in, not the real channel SDK: the real-name result handed to onRealnameResult; nothing
 * reads it.
 */
package com.hyup.sdk.verify;

public class URealNameInfo {
}
