package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.content.Context;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.device.notch.INotch;
import com.tencent.ysdk.shell.libware.device.notch.NotchFactory;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch.AbstractIconViewInterceptor;

/**
 * Builds the icon's touch strategy with its notch interceptors: first the system cutout API, then
 * the ROM's own notch API. The first one that finds a notch corrects the location.
 */
public class IconViewTouchStrategyFactory {

    private IconViewTouchStrategyFactory() {
    }

    public static IconViewTouchStrategy getCommonTouchStrategy(YSDKSystem system,
                                                               IconViewTouchStrategy.IconViewTouchCallback callback) {
        Context context = system.getActivity();
        if (context == null) {
            context = system.getPluginContext();
        }
        IconViewTouchStrategy strategy = new IconViewCommonTouchStrategy(context, callback);
        strategy.addInterceptor(new AbstractIconViewInterceptor(system) {
            @Override
            protected INotch getINotch() {
                return NotchFactory.getAndroidPNotch();
            }
        });
        strategy.addInterceptor(new AbstractIconViewInterceptor(system) {
            @Override
            protected INotch getINotch() {
                return NotchFactory.getDeviceNotch();
            }
        });
        return strategy;
    }
}
