/*
 * Outside debug mode, this wrapper sends resource, asset, class-loading, package-name, theme and
 * layout-inflater lookups to an external APK whose path comes from ResSetting. The constructor
 * builds a DexClassLoader and a new AssetManager pointed at that APK. It then wraps the
 * AssetManager in Resources that use the host's display metrics and configuration. Each override
 * checks the debug flag first. It falls back to the base context when the flag is set or when its
 * replacement object is null. The flag is fixed during construction, either by the caller or by a
 * failed asset load.
 */
package com.raldanor.resloader;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.Resources.Theme;
import android.os.Build;
import android.os.Build.VERSION;
import android.view.LayoutInflater;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ProxyContextImpl extends ContextWrapper {
    private Resources mResources;
    private AssetManager mAssetManager;
    public DexClassLoader classLoader;
    private Theme mTheme;

    /**
     * Only the constructor writes this: first from the caller's value, then back to true if the
     * asset path cannot be added.
     */
    private boolean debug = true;

    public ProxyContextImpl(Context context, boolean isDebug) {
        super(context);

        this.debug = isDebug;
        // In debug mode none of the plugin fields are created, so every override below checks this
        // flag before using them.
        if (debug) {
            return;
        }

        String resPath = ResSetting.getInstance().getResPath();

        if (VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {    //14
            File f = new File(resPath);
            try {
                // A failure to mark the file read-only is swallowed, so loading still goes ahead.
                f.setReadOnly();
            } catch (Exception e) {
                e.getMessage();
            }
        }

        // Optimized dex output goes to the app's files directory, and the parent is the host class
        // loader, so host classes stay visible to code loaded from the APK.
        classLoader = new DexClassLoader(resPath, context.getApplicationContext().getFilesDir().getAbsolutePath(), null, context.getClassLoader());

        try {
            mAssetManager = AssetManager.class.newInstance();
            // addAssetPath is reached by reflection because it is not public API.
            Method addAssetPath = mAssetManager.getClass().getMethod("addAssetPath", String.class);
            addAssetPath.invoke(mAssetManager, resPath);
        } catch (Exception e) {
            e.printStackTrace();
            // Without the resource APK, this works as in debug mode, on the app's own resources.
            debug = true;
            return;
        }

        Resources superRes = context.getApplicationContext().getResources();
        // Sharing the host's metrics and configuration lets the new Resources pick the same
        // density- and locale-qualified values as the host.
        mResources = new Resources(mAssetManager, superRes.getDisplayMetrics(), superRes.getConfiguration());
    }

    @Override
    public AssetManager getAssets() {
        if (debug) {
            return super.getAssets();
        }

        return mAssetManager == null ? super.getAssets() : mAssetManager;
    }

    @Override
    public ClassLoader getClassLoader() {
        if (debug) {
            return super.getClassLoader();
        }

        return classLoader == null ? super.getClassLoader() : classLoader;
    }

    @Override
    public String getPackageName() {
        if (debug) {
            return super.getPackageName();
        }

        // Name-based getIdentifier lookups made by callers with this package name search the
        // plugin APK's package.
        return ResSetting.getInstance().getResPackageName();
    }

    @Override
    public Resources getResources() {
        if (debug) {
            return super.getResources();
        }

        return mResources == null ? super.getResources() : mResources;
    }

    @Override
    public Object getSystemService(String name) {
        if (debug) {
            return super.getSystemService(name);
        }

        try {
            // Only the layout inflater is replaced. It is bound to this wrapper, so inflated views
            // resolve resources and classes through these overrides. Any reflection failure is
            // printed, and the lookup falls through to the base service.
            if (name.equals(Context.LAYOUT_INFLATER_SERVICE)) {
                if (VERSION.SDK_INT >= Build.VERSION_CODES.Q) {    //10
                    return LayoutInflater.from(getBaseContext()).cloneInContext(this);
                } else if (VERSION.SDK_INT >= Build.VERSION_CODES.M) {    //6.0
                    // On levels from M up to below Q, the internal PhoneLayoutInflater is
                    // constructed directly for this context. Earlier levels ask the internal
                    // PolicyManager to make one.
                    Constructor constructor =
                            Class.forName("com.android.internal.policy.PhoneLayoutInflater")
                                    .getConstructor(Context.class);
                    Object object = constructor.newInstance(this);
                    return (LayoutInflater) object;
                } else {
                    Class phoneClass = Class.forName("com.android.internal.policy.PolicyManager");
                    Method method = phoneClass.getMethod("makeNewLayoutInflater", Context.class);
                    LayoutInflater inflater = (LayoutInflater) method.invoke(null, this);
                    return inflater;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.getSystemService(name);
    }

    @Override
    public Theme getTheme() {
        if (debug) {
            return super.getTheme();
        }

        if (mTheme != null) {
            return mTheme;
        }
        // The theme is created once from the plugin Resources and seeded from the base context's
        // theme with setTo, so later calls return the same instance.
        mTheme = getResources().newTheme();
        Theme baseTheme = getBaseContext().getTheme();
        if (baseTheme != null) {
            mTheme.setTo(baseTheme);
        }
        return mTheme == null ? super.getTheme() : mTheme;

    }

    public boolean isDebug() {
        return debug;
    }
}
