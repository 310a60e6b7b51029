/*
 * ReflectResource looks up resources by name through the ResSetting singleton, which each test
 * configures with init. With the debug flag set, it uses the activity's own Resources. Otherwise
 * it loads the resource package at the given path, and uses the last argument as the asset root. A
 * missing package gives 0 ids, and an application context is refused.
 */
package com.raldanor.resloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ReflectResourceTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Resets the settings to empty values with debug off, so that one test's configuration
        // does not reach the next.
        ResSetting.getInstance().init("", "", "", false, "", "");
    }

    /**
     * Names that the SDK UI layer's resources define.
     */
    private void assertFindsByName(ReflectResource res) {
        // The lookups cover a string, a layout, a widget inside that layout and a drawable, and an
        // unknown name gives 0.
        assertEquals("Game", res.getString("app_name"));
        View view = res.getLayoutView("mixsdk_dialog_loading");
        assertTrue(res.getWidgetView(view, "mixsdk_loading_tv_msg") instanceof TextView);
        assertNotNull(res.getDrawable("mixsdk_ic_close"));
        assertEquals(0, res.getColorId("no_such_color"));
    }

    @Test
    public void debugModeUsesTheAppsOwnResources() {
        // The fourth argument set to true selects debug mode.
        ResSetting.getInstance().init("", "com.pellalix", "", true, "", "");
        ReflectResource res = ReflectResource.getInstance(activity);
        assertSame(activity.getResources(), res.getResouces());
        assertFindsByName(res);
        // In debug mode, asset paths point at the app's own android_asset folder.
        assertEquals("file:///android_asset/a.png", res.getAssetsFilePath("a.png"));
    }

    @Test
    public void otherwiseLoadsTheResourceApkAtThePath() {
        // The resource package file produced by the build under target.
        String apk = new File("target/resources.ap_").getAbsolutePath();
        ResSetting.getInstance().init(apk, "com.pellalix", "", false, "", "/data/res/assets");
        ReflectResource res = ReflectResource.getInstance(activity);
        assertNotSame(activity.getResources(), res.getResouces());
        assertFindsByName(res);
        // The asset path is built from the last init argument.
        assertEquals("file:///data/res/assets/a.png", res.getAssetsFilePath("a.png"));
        // The proxy context reports the package name given as the second init argument.
        assertEquals("com.pellalix", ReflectResource.proxyContext.getPackageName());
    }

    @Test
    public void missingApkFindsNothing() {
        ResSetting.getInstance().init("/no/such.apk", "com.pellalix", "", false, "", "");
        // With no package at the path, name lookups return 0.
        assertEquals(0, ReflectResource.getInstance(activity).getLayoutId("mixsdk_dialog_loading"));
    }

    @Test
    public void applicationContextIsRefused() {
        // Only an activity is accepted; an application context throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ReflectResource.getInstance(activity.getApplicationContext()));
    }
}
