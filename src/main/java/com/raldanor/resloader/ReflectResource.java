/*
 * A singleton looks up plugin resources by name through one shared ProxyContextImpl. getInstance
 * rebuilds the singleton and its proxy whenever the given context differs from the proxy's base
 * context. Name-based getters turn a name and a resource type into an id with getIdentifier
 * against the proxy's package name, then read the value from the proxy's Resources. Layout getters
 * inflate with the inflater the proxy returns. Animations are built by walking the anim XML with a
 * pull parser and constructing each animation type directly. Paths for assets and native libraries
 * come from ResSetting.
 */
package com.raldanor.resloader;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ReflectResource {
    private static ReflectResource mInstance = null;
    /**
     * Only the private constructor sets this, and every instance method reads it, so replacing the
     * singleton redirects all later lookups, including those made through earlier references.
     */
    public static ProxyContextImpl proxyContext = null;

    public static ReflectResource getInstance(Context context) {
        return getInstance(context, true);
    }

    public static ReflectResource getInstance(Context context, boolean checkContext) {
        // The check rejects a context whose class simple name is "Application" or that equals its
        // own application context. Passing false skips the check.
        if (checkContext && (context.getClass().getSimpleName().equals("Application") || context.equals(context.getApplicationContext()))) {
            throw new IllegalArgumentException("ReflectResource of Context can't be ApplicationContext!!!");
        }

        try {
            // A new proxy is built when there is no instance, no proxy, or the proxy wraps a
            // different context. For example, a call from a second activity replaces the proxy,
            // while a repeat call with the same activity reuses it. The debug flag is read from
            // ResSetting each time a proxy is built.
            if (mInstance == null || proxyContext == null || proxyContext != null && !context.equals(proxyContext.getBaseContext())) {
                synchronized (ReflectResource.class) {
                    ProxyContextImpl proxyContext = new ProxyContextImpl(context, ResSetting.getInstance().isDebug());
                    mInstance = new ReflectResource(proxyContext);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG", "err:" + e.getMessage());
            // After a failure, one more build is tried with the same arguments, and any exception
            // from it reaches the caller.
            synchronized (ReflectResource.class) {
                ProxyContextImpl proxyContext = new ProxyContextImpl(context, ResSetting.getInstance().isDebug());
                mInstance = new ReflectResource(proxyContext);
            }
        }

        return mInstance;
    }

    private ReflectResource(ProxyContextImpl context) {
        proxyContext = context;
    }

    /**
     * The result is null when parsing throws an XML or IO error. An unknown tag instead throws a
     * RuntimeException, which reaches the caller after the finally block closes the parser.
     */
    public Animation getAnim(Context context, String name) {
        Animation anim = null;
        XmlPullParser parser = null;
        try {
            parser = getAnimXml(name);
            AttributeSet as = Xml.asAttributeSet(parser);
            anim = createAnimationFromXml(context, parser, null, as);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The cast holds because getAnimXml returns the parser from Resources.getAnimation,
            // which is an XmlResourceParser.
            if (parser != null) {
                ((XmlResourceParser) parser).close();
            }
        }

        return anim;
    }

    public int getAnimId(String name) {
        // getIdentifier returns 0 when nothing matches. The name-based value getters pass that 0
        // on, so Resources throws NotFoundException.
        return proxyContext.getResources().getIdentifier(name, "anim", proxyContext.getPackageName());
    }

    public XmlPullParser getAnimXml(String name) {
        return proxyContext.getResources().getAnimation(getAnimId(name));
    }

    public AssetManager getAsset() {
        return proxyContext.getAssets();
    }

    public String getAssetsFilePath(String fileName) {
        String assetsFilePath;
        if (proxyContext.isDebug()) {
            assetsFilePath = "file:///android_asset/";
        } else {
            assetsFilePath = "file://" + getAssetsFolderPath() + "/";
        }
        assetsFilePath += fileName;
        return assetsFilePath;
    }

    public String getAssetsFolderPath() {
        return ResSetting.getInstance().getAssetsPath();
    }

    public int getColor(int resId) {
        return proxyContext.getResources().getColor(resId);
    }

    public int getColor(String name) {
        return proxyContext.getResources().getColor(getColorId(name));
    }

    public int getColorId(String name) {
        return proxyContext.getResources().getIdentifier(name, "color", proxyContext.getPackageName());
    }

    public float getDimens(String name) {
        return proxyContext.getResources().getDimension(getDimensId(name));
    }

    public int getDimensId(String name) {
        return proxyContext.getResources().getIdentifier(name, "dimen", proxyContext.getPackageName());
    }

    public Drawable getDrawable(int resId) {
        return proxyContext.getResources().getDrawable(resId);
    }

    public Drawable getDrawable(String name) {
        return proxyContext.getResources().getDrawable(getDrawableId(name));
    }

    public int getDrawableId(String name) {
        return proxyContext.getResources().getIdentifier(name, "drawable", proxyContext.getPackageName());
    }

    public int getLayoutId(String name) {
        return proxyContext.getResources().getIdentifier(name, "layout", proxyContext.getPackageName());
    }

    public View getLayoutView(int id, ViewGroup parent) {
        // The inflater is taken from the proxy, so outside debug mode inflation runs in the
        // proxy's context. The layout parser is read from the proxy's Resources.
        LayoutInflater layoutInflater = (LayoutInflater) proxyContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return layoutInflater.inflate(proxyContext.getResources().getLayout(id), parent);
    }

    public View getLayoutView(String name) {
        LayoutInflater layoutInflater = (LayoutInflater) proxyContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The null cast selects the inflate(parser, root) overload. With no root, the view is
        // returned unattached and its top-level layout params are not applied.
        return layoutInflater.inflate(proxyContext.getResources().getLayout(getLayoutId(name)), (ViewGroup) null);
    }

    public View getLayoutView(String name, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) proxyContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return layoutInflater.inflate(proxyContext.getResources().getLayout(getLayoutId(name)), parent);
    }

    public View getLayoutView(String name, ViewGroup parent, boolean attachToRoot) {
        LayoutInflater layoutInflater = (LayoutInflater) proxyContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // When attachToRoot is true and parent is not null, inflate returns parent rather than the
        // inflated view.
        return layoutInflater.inflate(proxyContext.getResources().getLayout(getLayoutId(name)), parent, attachToRoot);
    }

    public String getLibFolderPath() {
        return ResSetting.getInstance().getLibPath();
    }

    public int getRawId(String name) {
        return proxyContext.getResources().getIdentifier(name, "raw", proxyContext.getPackageName());
    }

    public Resources getResouces() {
        return proxyContext.getResources();
    }

    public String getString(int resId) {
        return proxyContext.getResources().getString(resId);
    }

    public String getString(String name) {
        return proxyContext.getResources().getString(getStringId(name));
    }

    public int getStringId(String name) {
        return proxyContext.getResources().getIdentifier(name, "string", proxyContext.getPackageName());
    }

    public int getStyleId(String name) {
        return proxyContext.getResources().getIdentifier(name, "style", proxyContext.getPackageName());
    }

    public View getWidgetView(View parent, String name) {
        // The id is resolved by name in the proxy's package. findViewById returns null when no
        // view under parent has it.
        return parent.findViewById(getWidgetViewID(name));
    }

    public int getWidgetViewID(String name) {
        return proxyContext.getResources().getIdentifier(name, "id", proxyContext.getPackageName());
    }

    public void loadSo(String name) {
        // System.load needs a full path. For example, folder "/data/libs" and name "a.so" give
        // "/data/libs/a.so".
        System.load(getLibFolderPath() + File.separator + name);
    }

    public InputStream openRawResource(String name) {
        // The caller owns the returned stream and must close it.
        return proxyContext.getResources().openRawResource(getRawId(name));
    }

    /**
     * Events are read until the END_TAG closing the element at the starting depth, or until the
     * end of the document. A "set" tag becomes an AnimationSet, and a recursive call fills it with
     * the children. Other known tags each become a single animation, added to parent when one is
     * given. The value returned is the last animation built at this level. Each constructor runs
     * right after its START_TAG is read, because the shared AttributeSet reflects the parser's
     * current tag.
     */
    private Animation createAnimationFromXml(Context c, XmlPullParser parser, AnimationSet parent, AttributeSet attrs) throws XmlPullParserException, IOException {
        Animation anim = null;
        int depth = parser.getDepth();
        int type;

        // For <set><alpha/><scale/></set>, the recursive call starts on set at depth 1. It builds
        // alpha and scale at depth 2 and stops at set's END_TAG, because depth 1 is not greater
        // than 1.
        while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            if (name.equals("set")) {
                anim = new AnimationSet(c, attrs);
                createAnimationFromXml(c, parser, (AnimationSet) anim, attrs);
            } else if (name.equals("alpha")) {
                anim = new AlphaAnimation(c, attrs);
            } else if (name.equals("scale")) {
                anim = new ScaleAnimation(c, attrs);
            } else if (name.equals("rotate")) {
                anim = new RotateAnimation(c, attrs);
            } else if (name.equals("translate")) {
                anim = new TranslateAnimation(c, attrs);
            } else {
                throw new RuntimeException("Unknown animation name: " + parser.getName());
            }

            if (parent != null) {
                parent.addAnimation(anim);
            }
        }

        return anim;
    }
}
