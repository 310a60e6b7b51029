/*
 * Single-method callback that reports one operation's result as an int code and a message.
 */
package com.lanritra.basicprj.callback;

/**
 * 单次操作的结果回调，由聚合层实现并传入
 */
public interface ActionCallBack {
    void onActionResult(int code, String msg);
}
