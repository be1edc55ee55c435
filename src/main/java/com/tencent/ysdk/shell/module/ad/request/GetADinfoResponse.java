/*
 * Turns the ad-info reply into the public adInfo field. parseJson runs the base parsing first,
 * which sets ret. Only when ret is 0 is the "data" object read into an ADInfo. Otherwise the raw
 * JSON is logged and adInfo stays null.
 */
package com.tencent.ysdk.shell.module.ad.request;

import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import org.json.JSONObject;

public class GetADinfoResponse extends HttpResponse {

    private static final String PARAM_DATA = "data";
    private static final String PARAM_DATA_PIC_URL = "pic_url";
    private static final String PARAM_DATA_ACTION = "action";
    private static final String PARAM_DATA_START_TIME = "start_time";
    private static final String PARAM_DATA_END_TIME = "end_time";

    public ADInfo adInfo;

    private void parseGetMenuResponseJson(SafeJSONObject json) {
        try {
            if (json.has(PARAM_DATA)) {
                // Created before "data" is checked, so a present but empty or non-object "data"
                // leaves a blank ADInfo instead of null.
                adInfo = new ADInfo();
                JSONObject dataJson = json.optJSONObject(PARAM_DATA);
                // A "data" value that is missing or not an object becomes "", which takes the
                // warning branch below.
                String data = dataJson == null ? "" : dataJson.toString();
                if (TextUtils.isEmpty(data) || "null".equals(data)) {
                    Logger.w("YSDK_RSP", json.toString());
                    return;
                }
                SafeJSONObject dataSafeJson = new SafeJSONObject(data);
                // Each key is optional, and an absent key leaves that field at its default.
                if (dataSafeJson.has(PARAM_DATA_PIC_URL)) {
                    adInfo.setPicUrl(dataSafeJson.getString(PARAM_DATA_PIC_URL));
                }
                if (dataSafeJson.has(PARAM_DATA_ACTION)) {
                    adInfo.setAction(dataSafeJson.getString(PARAM_DATA_ACTION));
                }
                if (dataSafeJson.has(PARAM_DATA_START_TIME)) {
                    adInfo.setStartTime(dataSafeJson.getLong(PARAM_DATA_START_TIME));
                }
                if (dataSafeJson.has(PARAM_DATA_END_TIME)) {
                    adInfo.setEndTime(dataSafeJson.getLong(PARAM_DATA_END_TIME));
                }
            } else {
                Logger.w("YSDK_RSP", json.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void parseJson(SafeJSONObject json) {
        // Must come first, because ret is read on the next line.
        super.parseBaseJson(json);

        if (ret == 0) {
            parseGetMenuResponseJson(json);
        } else {
            Logger.w("YSDK_RSP", json.toString());
        }
    }
}
