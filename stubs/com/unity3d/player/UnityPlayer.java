/*
 * Stand-in for the Unity engine's player (the game is not rebuilt here): it holds the current
 * activity and plays the game's side of UnitySendMessage, printing each message and keeping the
 * last ones so a run or a test can read what the game received.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** The last messages the game received, as "object.method(message)", newest last. */
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        System.out.println("游戏收到: " + line);
        messages.add(line);
        if (messages.size() > 50) {
            messages.remove(0);
        }
    }
}
