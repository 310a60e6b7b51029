/*
 * Stand-in, not the real channel SDK: one product of a product query handed to
 * onProductQueryResult; nothing reads it.
 */
package com.hyup.sdk;

public class ProductQueryResult {
}
