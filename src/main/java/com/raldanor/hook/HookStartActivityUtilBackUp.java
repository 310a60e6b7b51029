package com.raldanor.hook;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * Redirects launches of plugin activities to proxy activities that the host declares. It swaps
 * framework objects by reflection, then restores the original intent when the launch message
 * reaches the main thread.
 */
public class HookStartActivityUtilBackUp {

    private static String TAG = "HookStartActivityUtil";

    private static Context mContext;

    private static final String ORI_INTENT_TAG = "origin_intent";

    /**
     * Order matters. The activity-manager proxy rewrites outgoing intents, the mH callback
     * restores them at launch, and the package-manager proxy answers activity-info lookups. Each
     * step catches its own exceptions, so a failed step leaves the others in place. context is
     * kept statically to build proxy components.
     */
    public static void hook(Context context) {
        mContext = context;

        hookAMS(context);
        hookActivityThread_mH_AfterIncluding28();
        hookPMAfter28(context);
    }

    /**
     * Replaces the object held by ActivityManager's IActivityManagerSingleton, so every later call
     * through it in this process goes to ProxyInvocation.
     */
    private static void hookAMS(Context context) {
        try {
            Class<?> activityManagerClz = Class.forName("android.app.ActivityManager");
            Method getServiceMethod = activityManagerClz.getDeclaredMethod("getService");
            Field singletonField = activityManagerClz.getDeclaredField("IActivityManagerSingleton");

            // getService makes the singleton produce its instance, which becomes the delegate of
            // the proxy.
            Object amsInstance = getServiceMethod.invoke(null);

            Class<?> iamClz = Class.forName("android.app.IActivityManager");

            String packageName = Utils.getPMName(context);
            String clz = Utils.getHostClzName(context, packageName);

            Object proxyAmsInstance = Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[]{iamClz}, new ProxyInvocation(amsInstance, packageName, clz));

            singletonField.setAccessible(true);
            Object singletonObj = singletonField.get(null);

            Class<?> singletonClz = Class.forName("android.util.Singleton");

            Field mInstanceField = singletonClz.getDeclaredField("mInstance");
            mInstanceField.setAccessible(true);
            // Singleton.get returns mInstance once it is set, so writing it replaces the cached
            // object for the whole process.
            mInstanceField.set(singletonObj, proxyAmsInstance);


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Installs a Handler.Callback on ActivityThread's mH. Handler.dispatchMessage calls mCallback
     * first and runs the handler's own handleMessage only when the callback returns false.
     */
    private static void hookActivityThread_mH_AfterIncluding28() {
        try {
            Log.e(TAG, "=============1");
            Class<?> activityThreadClz = Class.forName("android.app.ActivityThread");
            Log.e(TAG, "=============2");
            Field threadField = activityThreadClz.getDeclaredField("sCurrentActivityThread");
            Log.e(TAG, "=============3");
            threadField.setAccessible(true);
            Log.e(TAG, "=============4");
            Object threadObj = threadField.get(null);
            Log.e(TAG, "=============5");

            Field mHField = activityThreadClz.getDeclaredField("mH");
            Log.e(TAG, "=============6");
            mHField.setAccessible(true);
            Log.e(TAG, "=============7");
            Handler mHObj = (Handler) mHField.get(threadObj);

            Log.e(TAG, "=============8");
            Field callbackField = Handler.class.getDeclaredField("mCallback");
            Log.e(TAG, "=============9");
            callbackField.setAccessible(true);
            Log.e(TAG, "=============10");

            Handler.Callback proxyCallback = new ProxyHandlerCallback();

            Log.e(TAG, "=============11");
            // Overwrites any callback already present on mH.
            callbackField.set(mHObj, proxyCallback);

            Log.e(TAG, "=============12");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs before mH handles each message. Returning false lets normal handling continue with
     * whatever intent was swapped in; returning true stops ActivityThread from handling the
     * message.
     */
    private static class ProxyHandlerCallback implements Handler.Callback {

        // ActivityThread.H 中 EXECUTE_TRANSACTION 消息的 what 值
        private int EXECUTE_TRANSACTION = 159;

        @Override
        public boolean handleMessage(Message msg) {
            Log.e(TAG, "+++++++++++++1");
            if (msg.what == EXECUTE_TRANSACTION) {

                Log.e(TAG, "+++++++++++++2");
                try {
                    Class<?> clientClz = Class.forName("android.app.servertransaction.ClientTransaction");
                    Class<?> launchClz = Class.forName("android.app.servertransaction.LaunchActivityItem");
                    Log.e(TAG, "+++++++++++++3");
                    Field mActivityCallbacksField = clientClz.getDeclaredField("mActivityCallbacks");
                    mActivityCallbacksField.setAccessible(true);
                    Log.e(TAG, "+++++++++++++4");
                    if (!clientClz.isInstance(msg.obj)) {
                        return false;
                    }

                    // Only the first entry of mActivityCallbacks is looked at, and a launch is
                    // recognised when it is a LaunchActivityItem.
                    List activityCallbacks = (List) mActivityCallbacksField.get(msg.obj);
                    Log.e(TAG, "+++++++++++++5");
                    if (activityCallbacks.size() == 0) {
                        Log.e(TAG, "+++++++++++++6");
                        return false;
                    }
                    Object obj = activityCallbacks.get(0);
                    Log.e(TAG, "+++++++++++++7");
                    if (!launchClz.isInstance(obj)) {
                        return false;
                    }

                    Log.e(TAG, "+++++++++++++8");
                    Field mIntentField = launchClz.getDeclaredField("mIntent");
                    Log.e(TAG, "+++++++++++++9");
                    mIntentField.setAccessible(true);
                    Log.e(TAG, "+++++++++++++10");
                    // This intent names a proxy activity when ProxyInvocation rewrote it; the
                    // plugin intent then rides as an extra under ORI_INTENT_TAG.
                    Intent intent = (Intent) mIntentField.get(obj);

                    Log.e(TAG, "+++++++++++++11");
                    Intent oriIntent = (Intent) intent.getExtras().get(ORI_INTENT_TAG);
                    
                    Log.e(TAG, "+++++++++++++12");
                    // Launches that were never redirected carry no such extra and keep their own
                    // intent.
                    if (oriIntent != null) {
                        mIntentField.set(obj, oriIntent);
                    }

                    Log.e(TAG, "+++++++++++++13");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            return false;
        }
    }

    /**
     * Wraps the real IActivityManager. For startActivity it puts an intent naming a host proxy
     * activity in place of the plugin intent, so the system resolves a declared component.
     */
    private static class ProxyInvocation implements InvocationHandler {
        Object amsObj;

        String packageName;

        String clz;

        public ProxyInvocation(Object amsObj, String packageName, String clz) {
            this.amsObj = amsObj;
            this.packageName = packageName;
            this.clz = clz;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

            Log.e(TAG, method.getName());
            if (method.getName().equals("startActivity")) {

                // Index 2 is where this code expects the Intent among startActivity's arguments;
                // calls of any other shape pass through unchanged.
                if (args[2] instanceof Intent) {
                    Intent realIntent = (Intent) args[2];
                    if (realIntent.getComponent() != null) {
                        Log.e(TAG, realIntent.getComponent().getClassName());

                        // Only names matching a ProxyUtils suffix are redirected. For example,
                        // "a.b.Main$DialogPluginActivity" maps to DialogProxyActivity; other names
                        // give null and stay as they are.
                        Class<?> proxyClz = ProxyUtils.getPluginActivityClass(realIntent.getComponent().getClassName());
                        if (proxyClz != null) {
                            Intent proxyIntent = new Intent(mContext, proxyClz);

                            args[2] = proxyIntent;//用这个代理intent 偷换本意

                            // The original intent travels along so ProxyHandlerCallback can put it
                            // back at launch time.
                            proxyIntent.putExtra(ORI_INTENT_TAG, realIntent);
                        }
                    }
                }

            }
            // Every call, rewritten or not, goes to the real object with the possibly modified
            // args array; its own exception reaches the caller unwrapped.
            try {
                return method.invoke(amsObj, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }

        }
    }


    /**
     * Puts the plugin component back on the record's intent when the ORI_INTENT_TAG extra is
     * present, and returns quietly when it is absent. message.obj must have an "intent" field.
     */
    private static void handleLaunchActivity(Context context, Message message) {

        try {
            Object obj = message.obj; //ActivityClientRecord
            Class<?> activityClientRecordClz = obj.getClass();
            Field intentField = activityClientRecordClz.getDeclaredField("intent");
            intentField.setAccessible(true);
            Intent rawIntent = (Intent) intentField.get(obj);
            Intent oriIntent = rawIntent.getParcelableExtra(ORI_INTENT_TAG);
            if (oriIntent == null) {
                return;
            }

            rawIntent.setComponent(oriIntent.getComponent());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces ActivityThread.sPackageManager with a proxy, so getActivityInfo lookups for plugin
     * class names are answered for the matching proxy activity.
     */
    private static void hookPMAfter28(Context context) {

        try {
            String packageName = Utils.getPMName(context);
            String clz = Utils.getHostClzName(context, packageName);
            Class<?> activityThreadClz = Class.forName("android.app.ActivityThread");
            Field sCurrentActivityThreadField = activityThreadClz.getDeclaredField("sCurrentActivityThread");
            sCurrentActivityThreadField.setAccessible(true);
            Object activityThread = sCurrentActivityThreadField.get(null);


            // The current IPackageManager becomes the delegate of the proxy.
            Method getPmMethod = activityThread.getClass().getDeclaredMethod("getPackageManager");
            Object originPms = getPmMethod.invoke(activityThread);//拿到pms原本的obj

            PMSInvocationHandler invocationHandler = new PMSInvocationHandler(originPms, packageName, clz);

            Class<?> iPackageManagerClz = Class.forName("android.content.pm.IPackageManager");
            Object proxyPms = Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[]{iPackageManagerClz}, invocationHandler);

            Field sPackageManagerField = activityThread.getClass().getDeclaredField("sPackageManager");
            sPackageManagerField.setAccessible(true);

            // sPackageManager is static, so Field.set ignores the instance argument.
            sPackageManagerField.set(activityThread, proxyPms);//替换为代理PMS

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Forwards every IPackageManager call to base. Only methods whose names start with
     * getActivityInfo have their ComponentName argument rewritten.
     */
    static class PMSInvocationHandler implements InvocationHandler {
        private Object base;

        private String packageName;

        private String hostClzName;

        public PMSInvocationHandler(Object base, String packageName, String hostClzName) {
            this.packageName = packageName;
            this.base = base;
            this.hostClzName = hostClzName;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {


            if (method.getName().startsWith("getActivityInfo")) {
                if (args[0] instanceof ComponentName) {
                    Class<?> pluginClass = ProxyUtils.getPluginActivityClass(((ComponentName) args[0]).getClassName());
                    if (pluginClass != null) {
                        // Uses the same suffix mapping as ProxyInvocation, so the info returned
                        // matches the proxy activity actually launched.
                        args[0] = new ComponentName(mContext, pluginClass);
                    }

                }
            }


            try {
                return method.invoke(base, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }


}
