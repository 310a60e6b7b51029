/*
 * Stand-in, not the real channel SDK: the listener that HYUPPlatform.exitSDK calls when the
 * player leaves the game.
 */
package com.hyup.sdk.platform;

public interface HYUPExitListener {
    void onGameExit();
}
