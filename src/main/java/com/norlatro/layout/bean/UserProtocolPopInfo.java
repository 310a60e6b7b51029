package com.norlatro.layout.bean;

/**
 * 用户协议弹窗信息
 */

public class UserProtocolPopInfo {
}
