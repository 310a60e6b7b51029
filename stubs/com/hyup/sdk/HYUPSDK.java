/*
 * Stand-in, not the real channel SDK: receives the host activity's lifecycle and result events
 * and keeps their names, in order, for a run or a test to read.
 */
package com.hyup.sdk;

import android.content.Intent;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

public class HYUPSDK {
    private static HYUPSDK instance;

    /** Each event received, by name. */
    public final List<String> calls = new ArrayList<>();

    public static synchronized HYUPSDK getInstance() {
        if (instance == null) {
            instance = new HYUPSDK();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        calls.add("onActivityResult");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        calls.add("onConfigurationChanged");
    }

    public void onDestroy() {
        calls.add("onDestroy");
    }

    public void onNewIntent(Intent intent) {
        calls.add("onNewIntent");
    }

    public void onPause() {
        calls.add("onPause");
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        calls.add("onRequestPermissionResult");
    }

    public void onRestart() {
        calls.add("onRestart");
    }

    public void onResume() {
        calls.add("onResume");
    }

    public void onStart() {
        calls.add("onStart");
    }

    public void onStop() {
        calls.add("onStop");
    }
}
