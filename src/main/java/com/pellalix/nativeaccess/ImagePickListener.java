/*
 * One callback that gives two image paths, a large one and a small one.
 */
package com.pellalix.nativeaccess;

/**
 * 选图结果回调，取消或失败时两个路径都为 null。
 */
public interface ImagePickListener {
    void onPick(String bigPath, String smallPath);
}
