/*
 * Relative folder names: a log folder, and a pic folder nested in it using the platform separator.
 */
package com.raldanor;

import java.io.File;

/**
 * 公共常量：日志目录与图片缓存目录（图片缓存分类在日志目录下）
 */
public class Constants {

    public static final String LOG_FOLDER_PATH = "PuddingLog";

    public static final String LOG_PIC_PATH = LOG_FOLDER_PATH + File.separator + "pic";
}
