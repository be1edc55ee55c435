/*
 * Picks the INotch implementation for the running device and keeps one instance per implementation
 * class in a static map keyed by that class's name. getDeviceNotch asks RomUtils about each vendor
 * ROM in a fixed order. It returns the cached or newly built implementation for the first match,
 * and falls back to DefaultNotch. getAndroidPNotch is a separate entry point that getDeviceNotch
 * never reaches. Each instance is reused for the life of the class, so any NotchInfo an instance
 * caches internally is shared by all callers.
 */
package com.tencent.ysdk.shell.libware.device.notch;

import com.tencent.ysdk.shell.libware.device.RomUtils;
import com.tencent.ysdk.shell.libware.device.notch.brands.AndroidPNotch;
import com.tencent.ysdk.shell.libware.device.notch.brands.DefaultNotch;
import com.tencent.ysdk.shell.libware.device.notch.brands.HuaweiNotch;
import com.tencent.ysdk.shell.libware.device.notch.brands.MeizuNotch;
import com.tencent.ysdk.shell.libware.device.notch.brands.OppoNotch;
import com.tencent.ysdk.shell.libware.device.notch.brands.VivoNotch;
import com.tencent.ysdk.shell.libware.device.notch.brands.XiaomiNotch;

import java.util.HashMap;
import java.util.Map;

public class NotchFactory
{
    /**
     * Filled lazily: each key is written once, on the first request for that implementation, and
     * the same object is returned afterwards.
     */
    private static Map<String, INotch> sINotchMap = new HashMap<>();

    /**
     * Class names serve as the map keys, so each key corresponds to exactly one implementation
     * class.
     */
    private static final String HW_NOTCH = HuaweiNotch.class.getName();
    private static final String MZ_NOTCH = MeizuNotch.class.getName();
    private static final String OP_NOTCH = OppoNotch.class.getName();
    private static final String VO_NOTCH = VivoNotch.class.getName();
    private static final String XM_NOTCH = XiaomiNotch.class.getName();
    private static final String DEFAULT_NOTCH = DefaultNotch.class.getName();
    private static final String ANDROID_P_NOTCH = AndroidPNotch.class.getName();

    /**
     * Private constructor, so the class is used only through its static accessors.
     */
    private NotchFactory()
    {

    }

    /**
     * Returns the reader built on the platform cutout API; callers must ask for it directly
     * because the device detection below never selects it.
     */
    public static INotch getAndroidPNotch()
    {
        if(sINotchMap.containsKey(ANDROID_P_NOTCH))
        {
            return sINotchMap.get(ANDROID_P_NOTCH);
        }

        AndroidPNotch notch = new AndroidPNotch();
        sINotchMap.put(ANDROID_P_NOTCH, notch);
        return notch;
    }

    /**
     * Order matters: if more than one RomUtils check could be true, the earliest branch wins. For
     * example, a device reporting both the first and the fifth vendor gets the first vendor's
     * implementation.
     */
    public static INotch getDeviceNotch()
    {
        if(RomUtils.isHuawei())
        {
            return getHWNotch();
        }
        else if(RomUtils.isMeizu())
        {
            return getMeizuNotch();
        }
        else if(RomUtils.isOppo())
        {
            return getOppoNotch();
        }
        else if(RomUtils.isVivo())
        {
            return getVivoNotch();
        }
        else if(RomUtils.isXiaomi())
        {
            return getXiaomiNotch();
        }
        else
        {
            // Fallback for any ROM not matched above, cached the same way as the vendor
            // implementations.
            if(sINotchMap.containsKey(DEFAULT_NOTCH))
            {
                return sINotchMap.get(DEFAULT_NOTCH);
            }

            INotch notch = new DefaultNotch();
            sINotchMap.put(DEFAULT_NOTCH, notch);
            return notch;
        }
    }

    /**
     * Each vendor getter below follows the same check-then-create pattern as getAndroidPNotch,
     * each with its own key.
     */
    private static INotch getHWNotch()
    {
        if(sINotchMap.containsKey(HW_NOTCH))
        {
            return sINotchMap.get(HW_NOTCH);
        }

        HuaweiNotch notch = new HuaweiNotch();
        sINotchMap.put(HW_NOTCH, notch);
        return notch;
    }

    private static INotch getMeizuNotch()
    {
        if(sINotchMap.containsKey(MZ_NOTCH))
        {
            return sINotchMap.get(MZ_NOTCH);
        }

        MeizuNotch notch = new MeizuNotch();
        sINotchMap.put(MZ_NOTCH, notch);
        return notch;
    }

    private static INotch getOppoNotch()
    {
        if(sINotchMap.containsKey(OP_NOTCH))
        {
            return sINotchMap.get(OP_NOTCH);
        }

        OppoNotch notch = new OppoNotch();
        sINotchMap.put(OP_NOTCH, notch);
        return notch;
    }

    private static INotch getVivoNotch()
    {
        if(sINotchMap.containsKey(VO_NOTCH))
        {
            return sINotchMap.get(VO_NOTCH);
        }

        VivoNotch notch = new VivoNotch();
        sINotchMap.put(VO_NOTCH, notch);
        return notch;
    }

    private static INotch getXiaomiNotch()
    {
        if(sINotchMap.containsKey(XM_NOTCH))
        {
            return sINotchMap.get(XM_NOTCH);
        }

        XiaomiNotch notch = new XiaomiNotch();
        sINotchMap.put(XM_NOTCH, notch);
        return notch;
    }
}
