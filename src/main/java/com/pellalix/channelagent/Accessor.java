/*
 * Base class for channel agents that the game reaches through Singleton(). The constructor stores
 * each newly built agent in a static field, so the last one constructed answers every call.
 * Subclasses implement the abstract actions such as login, logout, charging and buying, and report
 * back through the callback methods. Those methods send a plain string or Gson JSON to the Unity
 * object named ChannelAgent with UnityPlayer.UnitySendMessage. The lifecycle hooks are empty by
 * default, and onKeyDown and onExitPressed return false unless overridden.
 */
package com.pellalix.channelagent;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

/**
 * 渠道代理的基类：游戏通过 Singleton() 调用当前代理，结果经引擎发回游戏。
 */
public abstract class Accessor {
    private static final String GAME_OBJECT = "ChannelAgent";
    /**
     * Null until an agent is constructed; Singleton() returns it as is.
     */
    private static Accessor instance;

    public Accessor() {
        instance = this;
    }

    public static Accessor Singleton() {
        return instance;
    }

    public abstract String AgentId();

    public abstract void ConnectPlatGM();

    public abstract void Init();

    public abstract void Login();

    public abstract void Logout();

    public abstract void Charge(String orderId, String price, int goodsId);

    public abstract void Mai(MaiRequest request);

    public abstract void OnUserInfoGet(UserInfo userInfo);

    public void FacebookActive(String ScenesName) {
    }

    public void OnBehaviourTrigger(String Trigger) {
    }

    public void onMessageCallBack(String msg) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "onMessageCallBack", msg);
    }

    public void LoginCallBack(LoginData loginData) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "LoginCallBack", new Gson().toJson(loginData));
    }

    public void LogoutCallBack(String msg) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "LogoutCallBack", msg);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onRestart() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void onBackPressed() {
    }

    public boolean onExitPressed() {
        return false;
    }
}
