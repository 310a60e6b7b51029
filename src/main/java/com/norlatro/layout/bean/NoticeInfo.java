package com.norlatro.layout.bean;

/**
 * 公告信息
 */

public class NoticeInfo {
}
