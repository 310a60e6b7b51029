/*
 * Reads single values from a properties file in the app's assets, loading the whole file again on
 * every call.
 */
package com.lanritra.basicprj.utils;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class FileUtil {
    private static final String TAG = "CSDK_FileUtil";
    // assets 下的聚合配置文件，每行一个 key=value
    private static final String CONFIG_FILE = "csdk_config.properties";

    /**
     * 从 assets 的配置文件读取 key 的值，读不到返回空串
     */
    public static String getStrConfigFassets(Context context, String key) {
        Properties properties = new Properties();
        // Try-with-resources closes the asset stream even when loading throws.
        try (InputStream is = context.getAssets().open(CONFIG_FILE)) {
            // Reading through a UTF-8 Reader keeps non-ASCII values intact, which
            // Properties.load(InputStream) would decode as Latin-1.
            properties.load(new InputStreamReader(is, StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e(TAG, "读取配置文件失败：" + CONFIG_FILE, e);
        }
        // If the file is missing or unreadable, the properties stay empty and every key returns
        // the empty default. A key present with no value also gives "".
        return properties.getProperty(key, "");
    }
}
