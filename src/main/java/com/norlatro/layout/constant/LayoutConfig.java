package com.norlatro.layout.constant;

import com.norlatro.layout.bean.ScreenType;

/**
 * Global layout state. screenType stays null until LoginManager.init runs.
 */
public class LayoutConfig {
    /**
     * 屏幕方向，由 LoginManager.init 按当前方向设置
     */
    public static ScreenType screenType;
}
