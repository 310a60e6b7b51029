package com.pellalix.utility;

/**
 * HttpTask 的结果回调，在主线程调用。
 */
public interface HttpListener {
    // msg 为 null 表示所有尝试都失败
    void onResponse(String msg);

    void onCancelled();
}
