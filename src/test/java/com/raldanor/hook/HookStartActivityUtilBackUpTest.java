/*
 * Tests ProxyUtils's mapping from plugin activity names to proxy activities declared in the
 * manifest, and the three framework hooks installed by HookStartActivityUtilBackUp, all reached
 * through ReflectionHelpers. After hook(), the IActivityManager singleton's mInstance is a dynamic
 * proxy, ActivityThread's mH has a Handler.Callback, and sPackageManager is a proxy with a base
 * field. The test drives each of these in turn with a startActivity call, a transaction message
 * and a getActivityInfo query. The swapped fields are saved before hook() and put back in
 * restore(), with sCurrentActivityThread cleared, so later tests see Robolectric's own objects
 * again.
 */
package com.raldanor.hook;

import static org.junit.Assert.*;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.servertransaction.ClientTransaction;
import android.app.servertransaction.LaunchActivityItem;
import android.app.servertransaction.NewIntentItem;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.content.pm.IPackageManager;
import android.os.Handler;
import android.os.Message;

import com.raldanor.hook.proxy.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.*;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HookStartActivityUtilBackUpTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This static Singleton's mInstance field is what hook() replaces.
     */
    private final Object singleton = ReflectionHelpers.getStaticField(ActivityManager.class, "IActivityManagerSingleton");
    private Object oldAms;
    private Object oldPms;

    @After
    public void restore() {
        // Only the hook test sets oldAms, so after the mapping test restore() changes nothing.
        if (oldAms != null) {
            ReflectionHelpers.setField(singleton, "mInstance", oldAms);
            ReflectionHelpers.setStaticField(ActivityThread.class, "sPackageManager", oldPms);
            ReflectionHelpers.setStaticField(ActivityThread.class, "sCurrentActivityThread", null);
        }
    }

    @Test
    public void proxyUtilsMapsSuffixesToDeclaredProxies() throws Exception {
        // Each suffix pairs by index with a proxy class. A name ending in '$', then the suffix,
        // then "PluginActivity" maps to that class, and a proxy's own name maps to itself.
        String[] kinds = {"Gen", "Trans", "Dialog", "Behind", "Port", "Land", "NoTitleBar"};
        Class<?>[] proxies = {GenProxyActivity.class, TransProxyActivity.class, DialogProxyActivity.class,
                BehindProxyActivity.class, PortProxyActivity.class, LandProxyActivity.class, NoTitleBarProxyActivity.class};
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(proxies[i], ProxyUtils.getPluginActivityClass("a.b.Main$" + kinds[i] + "PluginActivity"));
            assertEquals(proxies[i], ProxyUtils.getPluginActivityClass(proxies[i].getName()));
            // declared in the host's manifest
            context.getPackageManager().getActivityInfo(new ComponentName(context, proxies[i]), 0);
        }
        // A name without the suffix ending maps to null, and so does a suffix that does not follow
        // '$', as in "a.b.DialogPluginActivity".
        assertNull(ProxyUtils.getPluginActivityClass("a.b.MainActivity"));
        assertNull(ProxyUtils.getPluginActivityClass("a.b.DialogPluginActivity"));
        // The Land proxy is declared landscape in the manifest.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, context.getPackageManager()
                .getActivityInfo(new ComponentName(context, LandProxyActivity.class), 0).screenOrientation);
    }

    @Test
    public void hookRedirectsAndRestoresPluginLaunch() throws Throwable {
        oldAms = ReflectionHelpers.getField(singleton, "mInstance");
        oldPms = ReflectionHelpers.getStaticField(ActivityThread.class, "sPackageManager");
        // Robolectric leaves sCurrentActivityThread unset; a device's framework has it set
        ReflectionHelpers.setStaticField(ActivityThread.class, "sCurrentActivityThread", RuntimeEnvironment.getActivityThread());
        HookStartActivityUtilBackUp.hook(context);

        // 1. startActivity through the IActivityManager proxy carries a proxy intent
        Object ams = ReflectionHelpers.getField(singleton, "mInstance");
        Method start = null;
        // The loop picks out the IActivityManager method named startActivity, which is then
        // invoked through the proxy's handler.
        for (Method m : Class.forName("android.app.IActivityManager").getMethods()) {
            start = m.getName().equals("startActivity") ? m : start;
        }
        Intent plugin = new Intent().setComponent(new ComponentName("com.plugin", "com.plugin.Main$DialogPluginActivity"));
        // Every argument is null except index 2, where the plugin intent sits. The handler
        // replaces that array element in place.
        Object[] args = new Object[start.getParameterCount()];
        args[2] = plugin;
        try {
            Proxy.getInvocationHandler(ams).invoke(ams, start, args);
        } catch (Exception ignored) {
            // Robolectric's IActivityManager starts nothing
        }
        // args[2] now holds a substitute intent naming DialogProxyActivity, which was chosen by
        // the Dialog suffix.
        Intent proxyIntent = (Intent) args[2];
        assertEquals(DialogProxyActivity.class.getName(), proxyIntent.getComponent().getClassName());

        // 2. the mH callback puts the plugin intent back on the launch item
        Handler mH = ReflectionHelpers.getField(RuntimeEnvironment.getActivityThread(), "mH");
        Handler.Callback callback = ReflectionHelpers.getField(mH, "mCallback");
        // A LaunchActivityItem holding the proxy intent, wrapped in a ClientTransaction, forms the
        // message object given to the callback.
        LaunchActivityItem item = ReflectionHelpers.callConstructor(LaunchActivityItem.class);
        ReflectionHelpers.setField(item, "mIntent", proxyIntent);
        ClientTransaction transaction = ReflectionHelpers.callConstructor(ClientTransaction.class);
        ReflectionHelpers.setField(transaction, "mActivityCallbacks", new ArrayList<>(Collections.singletonList(item)));
        // The callback returns false, so mH still handles the message itself after the intent is
        // swapped back.
        assertFalse(callback.handleMessage(Message.obtain(mH, 159, transaction)));
        // The launch item's intent now names the original plugin component again.
        assertEquals(plugin.getComponent(), ((Intent) ReflectionHelpers.getField(item, "mIntent")).getComponent());
        // transactions that launch nothing (a resume, a new intent) are left to ActivityThread
        ReflectionHelpers.setField(transaction, "mActivityCallbacks", new ArrayList<>());
        assertFalse(callback.handleMessage(Message.obtain(mH, 159, transaction)));
        ReflectionHelpers.setField(transaction, "mActivityCallbacks",
                new ArrayList<>(Collections.singletonList(ReflectionHelpers.callConstructor(NewIntentItem.class))));
        assertFalse(callback.handleMessage(Message.obtain(mH, 159, transaction)));

        // 3. getActivityInfo for the plugin name asks about the proxy activity
        IPackageManager pms = ReflectionHelpers.getStaticField(ActivityThread.class, "sPackageManager");
        // Robolectric's own IPackageManager answers no getActivityInfo, so a spy stands behind the proxy
        ComponentName[] asked = new ComponentName[1];
        // The spy records the component it is asked about and returns null.
        InvocationHandler spy = (p, m, a) -> {
            asked[0] = (ComponentName) a[0];
            return null;
        };
        // Replacing the wrapper's base shows what the hook forwards to the package manager
        // underneath it.
        ReflectionHelpers.setField(Proxy.getInvocationHandler(pms), "base",
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{IPackageManager.class}, spy));
        pms.getActivityInfo(plugin.getComponent(), 0L, 0);
        // The query for the plugin component arrives as this package's DialogProxyActivity.
        assertEquals(new ComponentName(context, DialogProxyActivity.class), asked[0]);
    }
}
