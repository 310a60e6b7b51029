/*
 * Stand-in, not the real channel SDK: a single-pay order handed to onSinglePayResult; nothing
 * reads it.
 */
package com.hyup.sdk;

public class HYUPOrder {
}
