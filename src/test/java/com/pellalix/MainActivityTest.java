/*
 * Runs MainActivity under Robolectric and checks how the agent behind Accessor.Singleton() turns
 * game calls into outgoing messages and SDK calls. UnityPlayer.messages records the strings sent
 * back to the game. OUniApi's static calls, orders and roles lists record what reached the SDK,
 * and tests read those lists from the end or by index. loginWithRole logs in and then supplies
 * role data, which the order and role-submission strings repeat. The back key and exit paths are
 * checked through the dialog they open and the activity's finishing state.
 */
package com.pellalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.example.jj1.MainAgent;
import com.oding.gamesdk.api.OUniApi;
import com.pellalix.channelagent.Accessor;
import com.pellalix.channelagent.MaiRequest;
import com.pellalix.channelagent.UserInfo;
import com.pellalix.nativeaccess.DeviceTool;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // setup() runs create, start and resume, so the agent already exists when each test
        // begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private static String lastMessage() {
        // Reads the newest message; at least one must have been sent.
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    private static String lastOrder() {
        return OUniApi.orders.get(OUniApi.orders.size() - 1);
    }

    /**
     * Logs in first, then supplies role data (id 1001, the given level, server 3) that later
     * orders and role submissions carry.
     */
    private static void loginWithRole(String level) {
        Accessor.Singleton().Login();
        Accessor.Singleton().OnUserInfoGet(new UserInfo(1001, "张三", level, 3, "三区"));
    }

    @Test
    public void startCreatesAgentReadsConfigAndForwardsEveryCall() {
        assertSame(activity, MainActivity.Get());
        assertTrue(Accessor.Singleton() instanceof MainAgent);
        // MainAgent's static pid and channelKey are already set once start-up is done.
        assertEquals("10001", MainAgent.pid);
        assertEquals("xzgame", MainAgent.channelKey);
        assertTrue(OUniApi.isAuth());

        final List<String> heard = new ArrayList<>();
        // The registered listener receives both result callbacks, while OUniApi.calls records them
        // along with every lifecycle step, in order.
        MainActivity.ListenActivityEvents(new IActivityListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                heard.add("result " + requestCode);
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                heard.add("permissions " + requestCode);
            }
        });
        activity.onActivityResult(7, 0, null);
        activity.onRequestPermissionsResult(8, new String[0], new int[0]);
        // Drives newIntent, pause, stop, restart, resume, pause, stop and destroy. A restart is
        // followed by onStart before onResume, which is why onStart appears twice in the expected
        // calls.
        controller.newIntent(new Intent()).pause().stop().restart().resume().pause().stop().destroy();

        assertEquals(Arrays.asList("result 7", "permissions 8"), heard);
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onActivityResult", "onRequestPermissionsResult",
                "onNewIntent", "onPause", "onStop", "onRestart", "onStart", "onResume", "onPause", "onStop",
                "onDestroy"), OUniApi.calls);
    }

    @Test
    public void initSendsInsetText() {
        // A left inset of 24 is reported by Init under the insetTop name, as insetTop_24.
        DeviceTool.set_insetLeft(24);
        Accessor.Singleton().Init();
        assertEquals("ChannelAgent.onMessageCallBack(insetTop_24)", lastMessage());
    }

    @Test
    public void loginSendsTokenAndAccountId() {
        Accessor.Singleton().Login();
        String user = OUniApi.getUserName();
        // The login callback JSON opens with the token and closes with AccountId equal to the SDK
        // user name.
        assertTrue(lastMessage().startsWith("ChannelAgent.LoginCallBack({\"Token\":\""));
        assertTrue(lastMessage().endsWith("\"AccountId\":\"" + user + "\"})"));
    }

    @Test
    public void logoutToastsWhenNotLoggedInAndSendsZeroWhenLoggedIn() {
        // Counting messages first shows that Logout while logged out only toasts and sends
        // nothing.
        int before = UnityPlayer.messages.size();
        Accessor.Singleton().Logout();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(before, UnityPlayer.messages.size());

        Accessor.Singleton().Login();
        Accessor.Singleton().Logout();
        // Once logged in, Logout sends code 0 and leaves the SDK logged out.
        assertEquals("ChannelAgent.LogoutCallBack(0)", lastMessage());
        assertFalse(OUniApi.isLogin());
    }

    @Test
    public void maiPaysWithProductNameFromOrderSuffixAndShowsUnpaid() {
        loginWithRole("12");
        // By the expected order string, the arguments are order id, product id, description and
        // amount. The amount "6" becomes 6.0, and the order id is repeated as extra.
        Accessor.Singleton().Mai(new MaiRequest("a_85", "p6", "60灵玉", "6"));
        // The product name comes from the part after the underscore, so "a_85" gives the name
        // listed for 85. The description goes into productDesc instead.
        assertEquals("userName=" + OUniApi.getUserName() + ", amount=6.0, orderId=a_85, productId=p6, "
                + "productName=灵玉充值, productDesc=60灵玉, roleId=1001, roleName=张三, gameServerId=3, "
                + "gameServerName=三区, extra=a_85", lastOrder());
        // Without OUniApi.paid set, the payment reports failure and the agent toasts it.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        // With paid set, the same flow toasts success.
        OUniApi.paid = true;
        Accessor.Singleton().Mai(new MaiRequest("a_0", "p6", "元宝", "6"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void productNameRulesAndBadAmount() {
        loginWithRole("12");
        // A suffix with a dash still maps ("b_19-2"), "c_105-3" maps to null, and an id with no
        // underscore ("85") is matched whole.
        Accessor.Singleton().Mai(new MaiRequest("b_19-2", "p", "d", "1"));
        assertTrue(lastOrder().contains("productName=灵玉基金"));
        Accessor.Singleton().Mai(new MaiRequest("c_105-3", "p", "d", "1"));
        assertTrue(lastOrder().contains("productName=null"));
        Accessor.Singleton().Mai(new MaiRequest("85", "p", "d", "1"));
        assertTrue(lastOrder().contains("productName=灵玉充值"));

        int orders = OUniApi.orders.size();
        try {
            // A non-numeric amount throws NumberFormatException before any order is placed.
            Accessor.Singleton().Mai(new MaiRequest("d_85", "p", "d", "6元"));
            fail();
        } catch (NumberFormatException expected) {
            assertEquals(orders, OUniApi.orders.size());
        }
    }

    @Test
    public void behaviourTriggersSubmitRoleWithTypes() {
        loginWithRole("12");
        String user = OUniApi.getUserName();
        // Four triggers give three submissions: CreateRole is type 1, LevelUp 3 and RoleLogin 2,
        // while Other submits nothing.
        for (String trigger : new String[]{"CreateRole", "LevelUp", "RoleLogin", "Other"}) {
            Accessor.Singleton().OnBehaviourTrigger(trigger);
        }
        String role = ", roleId=1001, roleName=张三, roleLevel=12, serviceId=3, serviceName=三区";
        assertEquals(Arrays.asList(user + ": submitType=1" + role, user + ": submitType=3" + role,
                user + ": submitType=2" + role), OUniApi.roles);

        // A level that is not a plain integer makes the next submission throw
        // NumberFormatException, and no role is recorded.
        Accessor.Singleton().OnUserInfoGet(new UserInfo(1001, "张三", "12级", 3, "三区"));
        try {
            Accessor.Singleton().OnBehaviourTrigger("LevelUp");
            fail();
        } catch (NumberFormatException expected) {
            assertEquals(3, OUniApi.roles.size());
        }
    }

    @Test
    public void backKeyAfterAuthOpensSdkExit() {
        // Keys other than back are not consumed and open no dialog.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("确定退出游戏吗？", shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());

        // 确定 runs onExit: the activity finishes before the process would end (System.exit is held back here).
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission check means only the exit is stopped.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Turning the exit into an exception lets the test check that finish already ran.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            fail("onExit should end the process");
        } catch (SecurityException expected) {
            assertTrue(activity.isFinishing());
        } finally {
            // Cleared in finally so later tests run without the manager.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void onExitPressedAndBackPressedArePassedOn() {
        // onExitPressed returns false and is passed on, and onBackPressed is passed on too and
        // finishes the activity. Indexes 3 and 4 come right after onCreate, onStart and onResume.
        assertFalse(Accessor.Singleton().onExitPressed());
        activity.onBackPressed();
        assertEquals(Arrays.asList("onBackPressed", "onBackPressed"), OUniApi.calls.subList(3, 5));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void baseUrlByChannelKeyAndLogFileAppends() throws Exception {
        MainAgent agent = (MainAgent) Accessor.Singleton();
        // The base URL is chosen by channelKey: the configured key, "TMSDK" and any other key each
        // give a different host.
        assertEquals("http://api.host-one.example/", agent.getBaseUrl());
        MainAgent.channelKey = "TMSDK";
        assertEquals("http://api.host-three.example/", agent.getBaseUrl());
        MainAgent.channelKey = "other";
        assertEquals("http://api.host-six.example", agent.getBaseUrl());

        // The log write needs external storage mounted. By the read-back, it adds ".txt" to the
        // name, ends each line with a newline, appends rather than overwrites, and writes UTF-8.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        agent.writeCharToLogFile("logs/game", "第一行");
        agent.writeCharToLogFile("logs/game", "second");
        File file = new File(Environment.getExternalStorageDirectory(), "logs/game.txt");
        assertEquals("第一行\nsecond\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }
}
