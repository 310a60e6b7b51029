package com.pellalix;

import android.content.Intent;

/**
 * Receives the activity results and permission results that MainActivity gets.
 */
public interface IActivityListener {
    void onActivityResult(int requestCode, int resultCode, Intent intent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
