/*
 * Entry activity that owns a channel agent and passes each lifecycle callback and event to it
 * after the framework's own handling. onCreate stores the activity as the static instance and as
 * UnityPlayer's current activity, then builds the agent, so Get and the agent are usable only
 * after onCreate. Activity results and permission results also go to each listener registered
 * through ListenActivityEvents, in registration order.
 */
package com.pellalix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.example.jj1.MainAgent;
import com.pellalix.channelagent.Accessor;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏入口：创建渠道代理，并把生命周期和事件转给它。
 */
public class MainActivity extends Activity {
    /**
     * Set in onCreate and returned by Get; it is null before the first onCreate.
     */
    private static MainActivity instance;
    /**
     * Public static string that starts empty; nothing in this class writes to it.
     */
    public static String mOAID = "";
    /**
     * Static list shared by all instances. Adding the same listener twice makes it run twice for
     * each event.
     */
    private static final List<IActivityListener> listeners = new ArrayList<>();
    private Accessor agent;

    public static MainActivity Get() {
        return instance;
    }

    public static void ListenActivityEvents(IActivityListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        UnityPlayer.currentActivity = this;
        // The agent is created only here, so every other callback in this class relies on onCreate
        // having run.
        agent = new MainAgent();
        agent.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        agent.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        agent.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        agent.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        agent.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        agent.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        agent.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        agent.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The agent sees the result before the registered listeners.
        agent.onActivityResult(requestCode, resultCode, data);
        for (IActivityListener listener : listeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        agent.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (IActivityListener listener : listeners) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the agent returns true, the key is consumed and the default handling is skipped;
        // otherwise Activity's default handling decides.
        return agent.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The agent is told first, and then the default back handling always runs.
        agent.onBackPressed();
        super.onBackPressed();
    }
}
