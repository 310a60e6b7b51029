package com.raldanor.permission;

/**
 * 权限申请结果回调
 */
public interface PUDOnRequestPermissionsResultCallback {

    /**
     * 全部权限申请成功
     */
    void onSuccess();

    /**
     * 权限申请失败
     */
    void onFail();
}
