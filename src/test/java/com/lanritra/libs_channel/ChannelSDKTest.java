/*
 * Robolectric tests that drive ChannelSDK through its csdk methods and check what reaches the
 * channel doubles and the host. setUp clears the shared HYUPPlatform and HYUPSDK singletons,
 * builds an activity, and calls csdkInit with a CallBackAll that turns each callback into a string
 * in events and keeps login beans in logins. Each test then compares the recorded event sequence,
 * the orders and role reports the platform captured, or the lifecycle calls the SDK recorded.
 */
package com.lanritra.libs_channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.hyup.sdk.HYUPSDK;
import com.hyup.sdk.PayParams;
import com.hyup.sdk.UserExtraData;
import com.hyup.sdk.platform.HYUPPlatform;
import com.lanritra.basicprj.bean.CsdkLoginBean;
import com.lanritra.basicprj.bean.PayOrderInfoBean;
import com.lanritra.basicprj.bean.RoleInfoBean;
import com.lanritra.basicprj.bean.response.DeepCreateResponse;
import com.lanritra.basicprj.callback.CallBackAll;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Plays the aggregator that loads ChannelSDK: csdkInit with a CallBackAll, then each call it makes. */
@RunWith(RobolectricTestRunner.class)
public class ChannelSDKTest {
    /**
     * Callbacks in arrival order as text; for example, payFail with code 0 and its message becomes
     * one entry, and tests compare whole lists.
     */
    private final List<String> events = new ArrayList<>();
    private final List<CsdkLoginBean> logins = new ArrayList<>();
    /**
     * Singleton shared by all tests, which is why setUp clears its state.
     */
    private final HYUPPlatform platform = HYUPPlatform.getInstance();
    private Activity activity;
    private ChannelSDK sdk;

    private final CallBackAll host = new CallBackAll() {
        @Override
        public void loginSuccess(CsdkLoginBean loginBean) {
            logins.add(loginBean);
            events.add("loginSuccess");
        }

        @Override
        public void paySuccess(String msg) {
            events.add("paySuccess " + msg);
        }

        @Override
        public void payFail(int code, String msg) {
            events.add("payFail " + code + " " + msg);
        }

        @Override
        public void authSuccess() {
            events.add("authSuccess");
        }

        @Override
        public void authFail(int code, String msg) {
            events.add("authFail " + code + " " + msg);
        }

        @Override
        public void logoutSuccess() {
            events.add("logoutSuccess");
        }
    };

    @Before
    public void setUp() {
        // Without these resets, index-based checks such as orders.get(0) would see orders and
        // reports left over from earlier tests.
        platform.orders.clear();
        platform.submitted.clear();
        platform.setPaid(false);
        HYUPSDK.getInstance().calls.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new ChannelSDK();
        // csdkInit reports authSuccess at once, so every events list starts with that entry.
        sdk.csdkInit(activity, host);
    }

    @Test
    public void initGivesAuthSuccess() {
        assertEquals(Arrays.asList("authSuccess"), events);
    }

    @Test
    public void loginSwitchAndLogout() {
        sdk.csdkLogin(activity, null);
        CsdkLoginBean first = logins.get(0);
        assertTrue(first.getOpenId().matches("\\d+"));
        assertEquals(first.getOpenId(), first.getUserId());
        assertFalse(first.getToken().isEmpty());

        // 切换账号：渠道登出，聚合层再次登录，再次收到 loginSuccess
        sdk.csdkSwitchAccount(activity, null);
        sdk.csdkLogin(activity, null);
        // A new token shows that the second login really ran.
        assertNotEquals(first.getToken(), logins.get(1).getToken());
        assertEquals(logins.get(1).getOpenId(), logins.get(1).getUserId());

        sdk.csdkLogout(activity, null);
        // Switching accounts shows up as logoutSuccess before the second loginSuccess.
        assertEquals(Arrays.asList("authSuccess", "loginSuccess", "logoutSuccess", "loginSuccess",
                "logoutSuccess"), events);
    }

    @Test
    public void paySendsFenWithNotifyUrl() {
        sdk.csdkPay(activity, order(6.0, "12"), orderId("ORD1"), null);
        PayParams sent = platform.orders.get(0);
        // 6.0 yuan is sent as 600 fen.
        assertEquals(600, sent.getPrice());
        assertEquals("ORD1", sent.getOrderID());
        assertEquals("https://pay.example.com/csdk/notify", sent.getPayNotifyUrl());
        // Index 1 because authSuccess sits at 0; with paid false, the platform reports a failure
        // with code 0.
        assertEquals("payFail 0 支付失败", events.get(1));

        // The paid flag makes the next order succeed, adding the success entry at index 2.
        platform.setPaid(true);
        sdk.csdkPay(activity, order(6.0, "12"), orderId("ORD2"), null);
        assertEquals("paySuccess 支付成功", events.get(2));
    }

    @Test
    public void payRules() {
        // 元转分四舍五入：19.99 * 100 在 double 里是 1998.999…
        sdk.csdkPay(activity, order(19.99, "1"), orderId("ORD3"), null);
        // A plain cast would truncate to 1998, so 1999 proves rounding.
        assertEquals(1999, platform.orders.get(0).getPrice());

        // 等级不是数字：按 0 级照常下单
        sdk.csdkPay(activity, order(6.0, "满级"), orderId("ORD4"), null);
        // The order appears at index 1, so the non-numeric level did not block it.
        assertEquals("ORD4", platform.orders.get(1).getOrderID());
    }

    @Test
    public void roleTypesAndCreateTime() {
        sdk.csdkUpRoleMsg(activity, role(1, ""), null);
        sdk.csdkUpRoleMsg(activity, role(2, "1700000000"), null);
        sdk.csdkUpRoleMsg(activity, role(3, "1700000000"), null);
        sdk.csdkUpRoleMsg(activity, role(4, "1700000000"), null);
        // Types 1 to 4 pass through unchanged and 9 is reported as 2, giving the list checked
        // below.
        sdk.csdkUpRoleMsg(activity, role(9, "1700000000"), null);
        List<Integer> types = new ArrayList<>();
        for (UserExtraData data : platform.submitted) {
            types.add(data.getDataType());
        }
        assertEquals(Arrays.asList(1, 2, 3, 4, 2), types);
        // An empty create time is sent as 0, while a numeric one is passed on as its number.
        assertEquals(0L, platform.submitted.get(0).getRoleCreateTime());
        assertEquals(1700000000L, platform.submitted.get(1).getRoleCreateTime());

        // 创角时间不是数字：异常被捕获，不上报
        sdk.csdkUpRoleMsg(activity, role(1, "昨天"), null);
        // Still 5 entries: the sixth call sent nothing.
        assertEquals(5, platform.submitted.size());
    }

    @Test
    public void exitGivesContinue() {
        List<String> results = new ArrayList<>();
        // The callback runs once, before csdkExit returns, with code 5 and CONTINUE.
        sdk.csdkExit(activity, (code, msg) -> results.add(code + " " + msg));
        assertEquals(Arrays.asList("5 CONTINUE"), results);
    }

    @Test
    public void lifecycleReachesChannelSdk() {
        sdk.csdkOnStart(activity);
        sdk.csdkOnRestart(activity);
        sdk.csdkOnResume(activity);
        sdk.csdkOnNewIntent(activity, new Intent());
        sdk.csdkOnActivityResult(activity, 1, Activity.RESULT_OK, null);
        sdk.csdkOnRequestPermissionsResult(activity, 2, new String[0], new int[0]);
        sdk.csdkOnConfigurationChanged(activity, new Configuration());
        sdk.csdkOnPause(activity);
        sdk.csdkOnStop(activity);
        sdk.csdkOnDestroy(activity);
        // The SDK double records each forwarded hook in the order it was called.
        assertEquals(Arrays.asList("onStart", "onRestart", "onResume", "onNewIntent", "onActivityResult",
                "onRequestPermissionResult", "onConfigurationChanged", "onPause", "onStop", "onDestroy"),
                HYUPSDK.getInstance().calls);
    }

    /**
     * Only amount and level vary; the other fields are fixed sample values.
     */
    private static PayOrderInfoBean order(double amount, String level) {
        PayOrderInfoBean order = new PayOrderInfoBean();
        order.setAmount(amount);
        order.setProductId("p1");
        order.setProductName("元宝");
        order.setProductDesc("60元宝");
        order.setPlayerCode("r1");
        order.setPlayerLevel(level);
        order.setPlayerName("玩家");
        order.setServerNum("s1");
        order.setServerName("一区");
        return order;
    }

    /**
     * csdkPay takes the order id wrapped in a DeepCreateResponse.
     */
    private static DeepCreateResponse orderId(String id) {
        DeepCreateResponse response = new DeepCreateResponse();
        response.setOrderid(id);
        return response;
    }

    /**
     * Only type and create time vary between role reports.
     */
    private static RoleInfoBean role(int type, String createTime) {
        RoleInfoBean role = new RoleInfoBean();
        role.setRole_type(type);
        role.setRoleCreateTime(createTime);
        role.setRole_id("r1");
        role.setRole_name("玩家");
        role.setRole_level(10);
        role.setServer_id("s1");
        role.setServer_name("一区");
        return role;
    }
}
