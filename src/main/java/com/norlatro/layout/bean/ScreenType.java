/*
 * Two orientation values, one of which LoginManager.init stores in LayoutConfig.screenType.
 */
package com.norlatro.layout.bean;

public enum ScreenType {
    SCREEN_LAND,
    SCREEN_PORT
}
