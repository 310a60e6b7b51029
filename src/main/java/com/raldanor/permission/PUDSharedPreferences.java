/*
 * Keeps one shared wrapper around the private preferences file "QPRequestPermissionInfo" and
 * routes typed reads and writes through it. Reads go straight to the SharedPreferences object.
 * Every write uses the single Editor made in the constructor and calls commit() right away, so
 * each save, remove or clear is written synchronously before the call returns.
 */
package com.raldanor.permission;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 封装SharedPreferences.
 */

public class PUDSharedPreferences {

    private static PUDSharedPreferences mInstance = null;
    protected SharedPreferences.Editor mEditor;
    protected SharedPreferences mSettings;

    /**
     * Built on the first call. Only that call's context opens the preferences file; contexts
     * passed later are ignored.
     */
    public static PUDSharedPreferences getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PUDSharedPreferences.class) {
                if (mInstance == null) {
                    mInstance = new PUDSharedPreferences(context);
                }
            }
        }
        return mInstance;
    }

    private PUDSharedPreferences(Context context) {
        mSettings = context.getSharedPreferences("QPRequestPermissionInfo", Context.MODE_PRIVATE);
        // One Editor is kept and reused for every write, not a new one per call.
        mEditor = mSettings.edit();
    }

    public void clearkeys() {
        // Drops every key in this preferences file, not only the ones this class wrote.
        mEditor.clear();
        mEditor.commit();
    }

    public boolean contains(String key) {
        return mSettings.contains(key);
    }

    public boolean loadBooleanKey(String key, boolean default_) {
        return mSettings.getBoolean(key, default_);
    }

    public int loadIntKey(String key, int default_) {
        return mSettings.getInt(key, default_);
    }

    public String loadKey(String key) {
        // A missing key yields an empty string rather than null, so callers cannot tell "absent"
        // from "stored empty" without contains().
        String text = mSettings.getString(key, "");
        return text;
    }

    public long loadLongKey(String key, long default_) {
        return mSettings.getLong(key, default_);
    }

    public void removeKey(String key) {
        mEditor.remove(key);
        // Each mutator commits immediately, so the change is on disk when the method returns.
        mEditor.commit();
    }

    public void saveBooleanKey(String key, boolean state) {
        mEditor.putBoolean(key, state);
        mEditor.commit();
    }

    public void saveIntKey(String key, int state) {
        mEditor.putInt(key, state);
        mEditor.commit();
    }

    public void saveKey(String key, String state) {
        mEditor.putString(key, state);
        mEditor.commit();
    }

    public void saveLongKey(String key, long state) {
        mEditor.putLong(key, state);
        mEditor.commit();
    }
}
