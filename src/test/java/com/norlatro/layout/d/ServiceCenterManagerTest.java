/*
 * Checks that ServiceCenterManager.openServiceCenter picks a screen from the serviceType of the
 * ServiceCenterBean it holds, and fills that screen from serviceTypeDesc. Each case builds the
 * bean from JSON through Gson and opens the centre on a Float$TransPluginActivity. It then idles
 * the main looper and looks up the fragment placed in android.R.id.content. The manager is a
 * singleton, so tearDown clears the bean to keep one test's data out of the next.
 */
package com.norlatro.layout.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.bean.servicecenter.ServiceCenterBean;
import com.norlatro.layout.f.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServiceCenterManagerTest {
    private Float$TransPluginActivity activity;

    @Before
    public void setUp() {
        LoginManager.getInstance().init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Float$TransPluginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        ServiceCenterManager.getInstance().setServiceCenterBean(null);
    }

    private Fragment open(String type, String desc) {
        ServiceCenterManager.getInstance().setServiceCenterBean(new Gson().fromJson(
                "{\"serviceType\":\"" + type + "\",\"serviceTypeDesc\":\"" + desc + "\"}", ServiceCenterBean.class));
        ServiceCenterManager.getInstance().openServiceCenter(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Gives null when nothing was placed in the content container, which is what an unknown
        // type is expected to produce.
        return activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private View find(Fragment fragment, String id) {
        // Views are resolved by resource name inside the fragment's own view, so the fragment must
        // have created its view by now.
        return fragment.getView().findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private String text(Fragment fragment, String id) {
        return ((TextView) find(fragment, id)).getText().toString();
    }

    @Test
    public void opensTheScreenOfEachServiceType() {
        // Type 1 shows a web screen with a fixed title and loads the description into its WebView
        // as the URL.
        Fragment web = open("1", "http://kf.example/chat");
        assertEquals("在线客服", text(web, "mixsdk_web_tv_title"));
        assertEquals("http://kf.example/chat", shadowOf((WebView) find(web, "mixsdk_web_wv")).getLastLoadedUrl());

        // Type 2 shows the description as an e-mail address.
        assertEquals("kf@mail.example", text(open("2", "kf@mail.example"), "mixsdk_email_tv_email"));

        // localhost: the image request never reaches the loopback SDK server that other tests read
        assertEquals("http://localhost/kf_qr.png", find(open("3", "http://localhost/kf_qr.png"), "mixsdk_qr_code_iv").getTag());

        // Type 0 shows the description as plain text, and its close view finishes the hosting
        // activity.
        Fragment center = open("0", "工作时间 9:00-18:00");
        assertEquals("工作时间 9:00-18:00", text(center, "mixsdk_service_center_tv_desc"));
        find(center, "mixsdk_service_center_tv_close").performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutDataOnlyToastsAndUnknownTypeOpensNothing() {
        // This relies on no bean being set, which tearDown guarantees, so opening only shows a
        // toast.
        ServiceCenterManager.getInstance().openServiceCenter(activity);
        assertEquals("(MixSDK)没有客服数据", ShadowToast.getTextOfLatestToast());

        // An unknown type such as 9 leaves the content container empty.
        assertNull(open("9", "x"));
    }
}
