/*
 * A process-wide holder keeps the plugin APK path, its package name, an Md5 string, the debug
 * flag, the native library folder and the assets folder. getInstance creates the single object
 * lazily, and init fills all six values in one synchronized call. ProxyContextImpl and
 * ReflectResource read these values when a proxy is built or a lookup runs. init must therefore
 * run before the first ReflectResource.getInstance for the proxy to see the configured path and
 * flag. Until then every string is empty and debug is false.
 */
package com.raldanor.resloader;

import android.text.TextUtils;

public class ResSetting {
    private static ResSetting mInstance;
    /**
     * The string fields start empty rather than null. isPluginPackageName relies on this to return
     * false before init.
     */
    private String mResPath = "";
    private String mResPackageName = "";
    private String mResMd5 = "";
    private String mLibPath = "";
    private String mAssetsPath = "";
    private boolean isDebug;

    private ResSetting() {
    }

    /**
     * The object is created on the first call, and every later call returns that same object.
     */
    public static ResSetting getInstance() {
        if (mInstance == null) {
            mInstance = new ResSetting();
        }

        return mInstance;
    }

    public String getAssetsPath() {
        return mAssetsPath;
    }

    public String getLibPath() {
        return mLibPath;
    }

    public String getResMd5() {
        return mResMd5;
    }

    public String getResPackageName() {
        return mResPackageName;
    }

    public String getResPath() {
        return mResPath;
    }

    /**
     * init writes through mInstance. Since the constructor is private and getInstance is the only
     * way to get an object, that is the same object as this. Synchronizing keeps two concurrent
     * init calls from interleaving their writes.
     */
    public synchronized void init(String resPath, String resPackageName, String resMD5, boolean isDebug, String libPath, String assetsPath) {
        if (mInstance == null) {
            throw new IllegalArgumentException("ResSetting.initLog -- mInstance can't be null !!!");
        }

        mInstance.setResPath(resPath);
        mInstance.setResPackageName(resPackageName);
        mInstance.setResMd5(resMD5);
        mInstance.setDebug(isDebug);
        mInstance.setLibPath(libPath);
        mInstance.setAssetsPath(assetsPath);
    }

    public boolean isDebug() {
        return isDebug;
    }

    /**
     * The result is false for a null or empty name. It is true for an exact match with any of the
     * names below, or for any name containing the one substring checked further down.
     */
    public boolean isPluginPackageName() {
        if (TextUtils.isEmpty(mResPackageName)) {
            return false;
        }
        if ("com.hxv2.res".equals(mResPackageName)) {
            return true;
        }
        if ("com.xzsdk425.res".equals(mResPackageName)) {
            return true;
        }
        if ("com.yl19196.res".equals(mResPackageName)) {
            return true;
        }
        if ("com.deep19196.res".equals(mResPackageName)) {
            return true;
        }
        if ("com.hx.res".equals(mResPackageName)) {
            return true;
        }
        if ("com.hxgameos.res".equals(mResPackageName)) {
            return true;
        }
        if ("com.ylgameos.res".equals(mResPackageName)) {
            return true;
        }
        if ("com.yltianmu.res".equals(mResPackageName)) {
            return true;
        }
        if ("com.yx116.res".equals(mResPackageName)) {
            return true;
        }
        if ("com.sy182game.res".equals(mResPackageName)) {
            return true;
        }
        if ("com.game191.res".equals(mResPackageName)) {
            return true;
        }

        if ("com.sdklbwan.res".equals(mResPackageName)) {
            return true;
        }

        if ("com.lanritra.basicprj.res".equals(mResPackageName)) {
            return true;
        }

        // Unlike the other checks, this one matches a substring. A name with this text plus any
        // prefix or suffix is accepted, for example the same text followed by ".extra".
        if (mResPackageName.contains("com.ylwl.res.common")) {
            return true;
        }

        if ("com.qprebat.res".equals(mResPackageName)) {
            return true;
        }

        if ("com.kulong.res".equals(mResPackageName)) {
            return true;
        }

        if ("com.ylwl.market".equals(mResPackageName)) {
            return true;
        }

        // Any other non-empty name, including one that differs only in case, is rejected.
        return false;
    }

    public void setAssetsPath(String assetsPath) {
        mAssetsPath = assetsPath;
    }

    public void setDebug(boolean value) {
        isDebug = value;
    }

    public void setLibPath(String libPath) {
        this.mLibPath = libPath;
    }

    public void setResMd5(String resMd5) {
        this.mResMd5 = resMd5;
    }

    public void setResPackageName(String resPackageName) {
        mResPackageName = resPackageName;
    }

    public void setResPath(String resPath) {
        mResPath = resPath;
    }
}
