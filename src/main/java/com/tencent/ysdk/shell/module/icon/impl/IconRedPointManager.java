/*
 * Tracks red points for icon entries per user. The last seen publish timestamp of each icon is
 * stored in app shared preferences under the key openid + iconId. needShowRedPoint compares a new
 * timestamp against that stored value. stateUpdate records the timestamp and tells both the icon
 * and immersive icon APIs to refresh.
 */
package com.tencent.ysdk.shell.module.icon.impl;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.module.icon.IconInnerAPI;
import com.tencent.ysdk.shell.module.immersiveicon.ImmersiveIconInnerAPI;
import com.tencent.ysdk.shell.module.user.UserApi;

public class IconRedPointManager {

    public static String TAG = "ICON_RedPointMgr";

    /**
     * 查询redPoint状态
     *
     * @param iconId    ysdk后台icon ID。
     * @param timeStamp 发布时间戳。
     * @return boolean 判断结果 ture需要加红点 false不需要加红点
     */
    public static boolean needShowRedPoint(String iconId, String timeStamp) {
        Log.d(TAG, "Check need Show RedPoint:");
        UserLoginRet ret = UserApi.getInstance().getLoginRecord();
        String openID = ret.open_id;
        // An empty openid, icon id or timestamp means no red point.
        if (TextUtils.isEmpty(openID) || TextUtils.isEmpty(iconId) || TextUtils.isEmpty(timeStamp)) {
            Log.e(TAG, "param is Empty !");
            return false;
        }
        boolean needShowRedPoint = false;
        String mKey = openID + iconId;
        // A missing entry defaults to "0", so any positive timestamp shows the red point the first
        // time. For example, stored "100" with timestamp "150" gives true, while "100" gives
        // false. Both strings are parsed as long, so non-numeric text throws
        // NumberFormatException.
        String preTs = (String) AppSharePreferenceMgr.get(mKey, "0");
        if (Long.parseLong(timeStamp) > Long.parseLong(preTs)) {
            needShowRedPoint = true;
        }

        Log.d(TAG, "iconID:" + iconId + " ts:" + timeStamp + " needShow" + needShowRedPoint);
        return needShowRedPoint;
    }

    public static void stateUpdate(String iconId, String timeStamp) {
        Log.d(TAG, "state Update iconID:" + iconId + " ts:" + timeStamp);

        UserLoginRet ret = UserApi.getInstance().getLoginRecord();
        String openID = ret.open_id;
        if (TextUtils.isEmpty(openID) || TextUtils.isEmpty(iconId) || TextUtils.isEmpty(timeStamp)) {
            Log.e(TAG, "param is Empty !");
            return;
        }

        String mKey = openID + iconId;
        // The timestamp is stored only if it is newer than the saved one, so an older timestamp
        // never moves the stored value back.
        if (IconRedPointManager.needShowRedPoint(iconId, timeStamp)) {
            AppSharePreferenceMgr.put(mKey, timeStamp);
        }
        // Both notifications go out with false whether or not anything was stored.
        ImmersiveIconInnerAPI.notifyStateChange(iconId, false);
        IconInnerAPI.notifyStateChange(iconId, false);
    }
}
