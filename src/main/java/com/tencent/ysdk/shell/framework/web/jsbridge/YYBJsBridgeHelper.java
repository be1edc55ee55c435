/*
 * Static helpers that gather device data as JSON for bridge replies: installed packages with their
 * versions, network details with device identifiers, and internal and external storage sizes. Each
 * helper catches its own exceptions and returns whatever it has built so far, so callers always
 * get a non-null array or object.
 */
package com.tencent.ysdk.shell.framework.web.jsbridge;

import android.content.Context;

import com.tencent.ysdk.shell.libware.apk.APKListUtils;
import com.tencent.ysdk.shell.libware.apk.LocalApkInfo;
import com.tencent.ysdk.shell.libware.device.APN;
import com.tencent.ysdk.shell.libware.device.APNUtil;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.device.NetInfo;
import com.tencent.ysdk.shell.libware.file.ExternalStorage;
import com.tencent.ysdk.shell.libware.file.FileUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class YYBJsBridgeHelper
{

    static JSONArray getApkListInfo(Context context) {
        JSONArray apkinfos = new JSONArray();
        List<LocalApkInfo> apkInfos = new APKListUtils(context).getLocalApkInfos(context);
        // A null or empty list gives an empty array; an entry whose put throws is skipped and the
        // loop goes on.
        if (apkInfos != null && apkInfos.size() > 0) {
            for (LocalApkInfo info : apkInfos) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("packageName", info.mPackageName);
                    obj.put("versionCode", info.mVersionCode);
                    obj.put("versionName", info.mVersionName);
                    apkinfos.put(obj);
                } catch (Exception e) {
                }
            }
        }
        return apkinfos;
    }

    static JSONObject getNetInfo(Context context) {
        JSONObject obj = new JSONObject();
        NetInfo netinfo = APNUtil.getNetInfo(context);
        if (netinfo.apn == APN.UN_DETECT) {
            // The refresh runs when the network type is still undetected, but the values below
            // still come from the netinfo read before it.
            APNUtil.refreshNetwork(context);
        }
        try {
            // The first exception ends filling, and the object is returned with only the keys put
            // before it.
            obj.put("apn", netinfo.apn);
            obj.put("isWap", netinfo.isWap ? 1 : 0);
            obj.put("groupNetType", APNUtil.getGroupNetType(context));
            obj.put("networkOperator", netinfo.networkOperator);
            obj.put("networkType", netinfo.networkType);
            obj.put("wifiBssid", netinfo.bssid);
            obj.put("qimei", DeviceUtils.getQImei());
            obj.put("qimei36", DeviceUtils.getQImei36());
        } catch (Exception e) {

        }
        return obj;

    }

    static JSONObject getStorageInfo() {
        JSONObject obj = new JSONObject();
        try {
            //内部剩余空间
            long availableInternalStorage = DeviceUtils.getAvailableInternalMemorySize();
            //内部总空间
            long totalInternalStorage = DeviceUtils.getTotalInternalMemorySize();
            //是否有外部存储
            boolean hasExternalStorage = FileUtil.isSDCardExistAndCanWrite()
                    && !DeviceUtils.isSdCardEmulated() || DeviceUtils.getTotalExternalMemorySize()
                            > totalInternalStorage;
            //是否有外部sd卡
            boolean hasExternalSDCard = ExternalStorage.getExternalSDCardPaths().size() > 0;
            // Because && binds tighter than ||, hasExternalStorage is (SD card writable and not
            // emulated) or (total external size larger than total internal size).
            obj.put("availableInternalStorage", availableInternalStorage);
            obj.put("totalInternalStorage", totalInternalStorage);
            // With neither source present, both external values are reported as 0.
            if (!hasExternalStorage && !hasExternalSDCard) {
                obj.put("availableExternalStorage", 0);
                obj.put("totalExternalStorage", 0);

            } else {
                // When both sources are present their sizes add up, for example an external total
                // of 10 GB and an SD card total of 32 GB report 42 GB.
                long availableExternalStorage = 0;
                long totalExternalStorage = 0;
                if (hasExternalStorage) {
                    availableExternalStorage += DeviceUtils.getAvailableExternalMemorySize();
                    totalExternalStorage += DeviceUtils.getTotalExternalMemorySize();

                }
                if (hasExternalSDCard) {
                    availableExternalStorage += ExternalStorage.getAvailableExternalSdCardSize();
                    totalExternalStorage += ExternalStorage.getTotalExternalSdCardSize();

                }
                obj.put("availableExternalStorage", availableExternalStorage);
                obj.put("totalExternalStorage", totalExternalStorage);
            }

        } catch (Exception e) {

        }

        // If a size call throws, the object holds only the keys put before it, which can be none.
        return obj;
    }

}
