/*
 * Result callback with an int code and an untyped payload; LoginService passes 1 or 0 with null.
 */
package com.norlatro.layout.callback.function;

/**
 * 操作结果回调
 */

public interface ActionCallBack {
    void onActionResult(int resultCode, Object obj);
}
