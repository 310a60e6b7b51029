package com.raldanor.hook.proxy;

import android.app.Activity;

/**
 * 宿主中声明的占位Activity，插件中以$PortPluginActivity结尾的Activity借它启动
 */
public class PortProxyActivity extends Activity {
}
