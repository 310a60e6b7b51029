package com.norlatro.layout.bean.response;

/**
 * 悬浮窗信息
 */

public class FloatInfoResponse {
}
