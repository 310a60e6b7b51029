/*
 * Host activity whose content is the fragment shown last. Each call swaps the fragment in the
 * content view and records the swap on the back stack, so Back undoes the latest swap.
 */
package com.norlatro.layout.activity;

import android.app.Activity;
import android.app.Fragment;

/**
 * 透明的承载页，客服等界面以 Fragment 的形式显示在其中
 */

public class Float$TransPluginActivity extends Activity {

    /**
     * 显示下一个界面，返回键回到上一个
     */
    public void goChildFragmentForward(Fragment fragment) {
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commit();
    }
}
