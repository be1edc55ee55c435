/*
 * Static helpers that persist per-user icon values through ObjectStorageHelper, keying each one as
 * a fixed prefix followed by openId, so each account keeps its own close count, tip mode and
 * position. Each reader returns a default when nothing is stored or the stored value is not an
 * Integer.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import com.tencent.ysdk.shell.module.msgbox.impl.ObjectStorageHelper;

public class IconViewStorageHelper {

    private static final String TAG = "IconViewStorageHelper";
    private static final String ICON_TAG = "YSDK_ICON_VIEW";
    private static final String TAG_ICON_CLOSE_COUNT = "YSDK_ICON_CLOSE_COUNT";
    private static final String TAG_ICON_NO_MORE_TIPS = "YSDK_ICON_CLOSE_NO_MORE_TIPS";
    /**
     * Example: openId "abc" gives the keys YSDK_ICON_VIEW_Xabc and YSDK_ICON_VIEW_Yabc.
     */
    private static final String LOCATION_X_TAG = ICON_TAG + "_X";
    private static final String LOCATION_Y_TAG = ICON_TAG + "_Y";

    private IconViewStorageHelper() {
    }

    public static int getIconCloseCount(String openId) {
        Object count = ObjectStorageHelper.read(TAG_ICON_CLOSE_COUNT + openId);
        if (!(count instanceof Integer)) {
            // An absent count reads as 0.
            return 0;
        }
        return (int) count;
    }

    public static void saveIconCloseCount(String openId, int count) {
        ObjectStorageHelper.save(TAG_ICON_CLOSE_COUNT + openId, count);
    }

    public static int getIconCloseTipMode(String openId) {
        Object mode = ObjectStorageHelper.read(TAG_ICON_NO_MORE_TIPS + openId);
        if (!(mode instanceof Integer)) {
            // -1 means no mode has been saved.
            return -1;
        }
        return (int) mode;
    }

    public static void saveIconTipsMode(String openId, int mode) {
        ObjectStorageHelper.save(TAG_ICON_NO_MORE_TIPS + openId, mode);
    }

    private static int readLocationFromStorage(String key) {
        Object location = ObjectStorageHelper.read(key);
        if (!(location instanceof Integer)) {
            // -1 means no coordinate is stored.
            return -1;
        }
        return (int) location;
    }

    private static void saveLocationInStorage(String key, int location) {
        ObjectStorageHelper.save(key, location);
    }

    /**
     * The two coordinates go under separate keys and are read back one at a time.
     */
    public static void updateIconViewLocation(String openId, int x, int y) {
        saveLocationInStorage(LOCATION_X_TAG + openId, x);
        saveLocationInStorage(LOCATION_Y_TAG + openId, y);
    }

    public static int getLocationXFromStorage(String openId) {
        return readLocationFromStorage(LOCATION_X_TAG + openId);
    }

    public static int getLocationYFromStorage(String openId) {
        return readLocationFromStorage(LOCATION_Y_TAG + openId);
    }

}
