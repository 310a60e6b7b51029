/*
 * Exercises XuanYouManager and xyUtil against SdkServer, which is started in setUp and records
 * each request as a string beginning with its path and a space. count() filters those records. The
 * tests grant READ_PHONE_STATE, run init, and then check login, pay, user-info reports and the
 * timer, waiting on the main looper where the SDK delivers its HTTP answers. s_isInit is reset
 * before each test so that init runs again. SdkServer.requests is read statically, so the pay test
 * compares against a count taken before its own calls.
 */
package com.pellalix.xyUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.pellalix.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class XuanYouManagerTest {
    /**
     * This is the only permission init asks for.
     */
    private static final String[] PHONE = { Manifest.permission.READ_PHONE_STATE };
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        SdkServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        XuanYouManager.s_isInit = false;
    }

    /** Runs the main looper, where the SDK hands on its HTTP answers, until done holds. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // This waits up to 300 times at 50 ms each, about 15 s.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static long count(String path, String part) {
        // A request matches when it starts with the path and a space and contains part anywhere,
        // so an empty part counts every request to that path.
        return SdkServer.requests.stream().filter(r -> r.startsWith(path + " ") && r.contains(part)).count();
    }

    private void initGranted() throws Exception {
        // The permission is granted on the application's shadow, so init finds it already held and
        // finishes at once.
        shadowOf(activity.getApplication()).grantPermissions(PHONE);
        XuanYouManager.init(activity, false, "dev-1");
        assertTrue(XuanYouManager.s_isInit);
    }

    @Test
    public void initAsksPermissionAndFinishesOnGrantToMainActivity() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        File marker = new File(main.getFilesDir(), "firstStart.txt");
        // Without the permission, init requests it and stays uninitialised, yet the app id, key
        // and channel can already be read.
        XuanYouManager.init(main, false, "dev-1");
        assertFalse(XuanYouManager.s_isInit);
        assertEquals(PHONE[0], shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("1001", XuanYouManager.getAppId());
        assertEquals("k789cbd99b8f359a", XuanYouManager.getAppKey());
        assertEquals("30", XuanYouManager.getChannelID());

        // An interrupted dialog gives empty arrays: a refusal as well.
        main.onRequestPermissionsResult(0, new String[0], new int[0]);
        // Each refusal, whether empty or explicit, leaves s_isInit false and shows a toast
        // starting with the same text.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("拒绝授权"));
        main.onRequestPermissionsResult(0, PHONE, new int[] { PackageManager.PERMISSION_DENIED });
        assertFalse(XuanYouManager.s_isInit);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("拒绝授权"));

        shadowOf(main.getApplication()).grantPermissions(PHONE);
        // A grant under request code 0 completes init, and the checks that follow cover each part
        // of it. It writes firstStart.txt in the files directory, sets s_isfirstStart to 1, loads
        // the deploy values and requests /sdk/conf.php with the app id.
        main.onRequestPermissionsResult(0, PHONE, new int[] { PackageManager.PERMISSION_GRANTED });
        assertTrue(XuanYouManager.s_isInit);
        assertTrue(marker.exists());
        assertEquals(1, xyUtil.s_isfirstStart);
        assertEquals("3.2.2", YSDK_GetDeploy.getInstance().getValue("sdk_version"));
        waitFor(() -> count("/sdk/conf.php", "app_id=1001") > 0);

        // The next start finds the marker, so it is no first start.
        xyUtil.s_isfirstStart = 0;
        XuanYouManager.s_isInit = false;
        XuanYouManager.init(main, false, "dev-1");
        // The firstStart.txt written by the first init keeps s_isfirstStart at 0.
        assertEquals(0, xyUtil.s_isfirstStart);
    }

    @Test
    public void aStalledAnswerTimesOutAsAFailure() throws Exception {
        // Accepts the connection but never answers.
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            List<Integer> codes = new ArrayList<>();
            // The connection is accepted but never answered, and the callback gets code -1 within
            // waitFor's 15 s.
            xyUtil.httpGet(0, "http://127.0.0.1:" + stalled.getLocalPort() + "/", (type, code, data) -> codes.add(code));
            waitFor(() -> codes.size() == 1);
            assertEquals(-1, (int) codes.get(0));
        }
    }

    @Test
    public void urlSignSortsKeysAndSignsValuesWithAppKey() throws Exception {
        XuanYouManager.s_appKey = "key";
        // Pairs are sorted by key, a before b. The signed text is the values in that order with
        // nothing between them ("2 1" and then ""), followed by the app key, giving "2 1key". In
        // the URL the space becomes '+', the empty value keeps "b=", and %032x keeps the MD5's
        // leading zeros in 32 lowercase hex digits.
        byte[] md5 = MessageDigest.getInstance("MD5").digest("2 1key".getBytes("UTF-8"));
        assertEquals("a=2+1&b=&sign=" + String.format("%032x", new BigInteger(1, md5)),
                xyUtil.getUrlSign(new String[] { "b", "", "a", "2 1" }));
    }

    @Test
    public void loginReachesCallbackOnlyAfterInit() throws Exception {
        List<XuanYouLoginCallback.Data> got = new ArrayList<>();
        XuanYouLoginCallback callback = (code, msg, data) -> got.add(data);
        // A nanoTime-based op_userID keeps the first login a new registration even when the server
        // holds users from earlier runs.
        JSONObject token = new JSONObject().put("op_userID", "op" + System.nanoTime()).put("op_userName", "tester")
                .put("op_token", "t1").put("op_userSsoid", "s1");

        // Before init, login shows this toast and gives the callback nothing.
        XuanYouManager.login(activity, token, callback);
        assertEquals("初始化失败，请重启游戏", ShadowToast.getTextOfLatestToast());

        initGranted();
        XuanYouManager.login(activity, token, callback);
        waitFor(() -> got.size() == 1);
        XuanYouManager.login(activity, token, callback);
        waitFor(() -> got.size() == 2);
        assertTrue(got.get(0).isRegister);
        assertFalse(got.get(1).isRegister);
        assertEquals(got.get(0).userId, got.get(1).userId);
        // The second login finds the same user without registering, but gets a new session. The
        // SDK also stores that user id as the current one.
        assertNotEquals(got.get(0).sessionId, got.get(1).sessionId);
        assertEquals(got.get(1).userId, YYUserData.s_curUserId);
    }

    @Test
    public void payChecksInputAndReturnsOrder() throws Exception {
        initGranted();
        List<XuanYouPayCallback.Data> got = new ArrayList<>();
        XuanYouPayCallback callback = (code, data) -> got.add(data);
        long before = count("/pay/open.php", "");

        // 0.009 is under one cent and is rejected with this toast. An empty product name or an
        // empty order id is rejected too, so only two of the five calls reach /pay/open.php.
        XuanYouManager.pay(activity, 0.009, "gems", "A1", "", callback);
        assertEquals("支付金额不能小于1分钱", ShadowToast.getTextOfLatestToast());
        XuanYouManager.pay(activity, 6, "", "A1", "", callback);
        XuanYouManager.pay(activity, 6, "gems", "", "", callback);
        XuanYouManager.pay(activity, 19.99, "gems", "A2", "", callback);
        XuanYouManager.pay(activity, 12.349, "gems", "A3", "", callback);
        waitFor(() -> got.size() == 2);
        assertEquals(before + 2, count("/pay/open.php", ""));
        assertEquals(1, count("/pay/open.php", "money=19.99,"));
        // 12.349 is sent as 12.34, so the amount is cut to two decimals, not rounded up.
        assertEquals(1, count("/pay/open.php", "money=12.34,"));
        // Each returned order carries an XY-prefixed id, an http notify URL and the current user
        // id.
        assertTrue(got.get(0).order_id.startsWith("XY"));
        assertTrue(got.get(0).notify_Url.startsWith("http://"));
        assertEquals(YYUserData.s_curUserId, got.get(0).user_id);
    }

    @Test
    public void setUserInfoAndTimerReport() throws Exception {
        initGranted();
        // setUserInfo sends one /log/event.php report that carries both the role name and the user
        // id.
        XuanYouManager.setUserInfo("u9", "s1", "r1", "hero", "12");
        waitFor(() -> count("/log/event.php", "role_name=hero") == 1);
        assertEquals(1, count("/log/event.php", "user_id=u9"));

        // A report that fails goes again with the next one.
        String port = System.getProperty("http.proxyPort");
        // The lost report is sent while http.proxyPort is 1, which makes it fail. The port is
        // restored before the next report, and that one brings the failed report along with it.
        System.setProperty("http.proxyPort", "1");
        XuanYouManager.setUserInfo("u9", "s1", "r1", "lost", "13");
        // The sleep and idle give the failing request time to end before the proxy port is
        // restored.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        System.setProperty("http.proxyPort", port);
        XuanYouManager.setUserInfo("u9", "s1", "r1", "found", "14");
        waitFor(() -> count("/log/event.php", "role_name=lost") == 1 && count("/log/event.php", "role_name=found") == 1);

        // The timer reports when EVENT_INTERVAL has passed, on its next 10 s tick.
        Field time = xyUtil.class.getDeclaredField("m_timerTime");
        time.setAccessible(true);
        // m_timerTime is set to 590 s, so that a single onTimer call, adding its tick, brings the
        // timer to its reporting point.
        time.setLong(xyUtil.getInstance(), 590 * 1000);
        long reports = count("/log/event.php", "");
        xyUtil.getInstance().onTimer();
        waitFor(() -> count("/log/event.php", "") > reports);
        // That tick adds exactly one report.
        assertEquals(reports + 1, count("/log/event.php", ""));
    }
}
