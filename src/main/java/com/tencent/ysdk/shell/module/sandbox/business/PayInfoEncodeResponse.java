/*
 * Reads a PayInfoEncode reply, keeping the payInfoVertifyMsg object found under data as JSON text
 * in mData and the top-level code in mCode.
 */
package com.tencent.ysdk.shell.module.sandbox.business;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import org.json.JSONException;

public class PayInfoEncodeResponse extends HttpResponse {
    private static final String TAG = "sandbox_pay";
    public int mCode;
    public String mData;
    public boolean isRequestSuccess() {
        return mCode != 0;
    }

    @Override
    public void parseJson(SafeJSONObject obj) {
        try {
            Logger.d(TAG,"parseJson: " + obj.toString());
            mData = obj.getJSONObject("data").getJSONObject("payInfoVertifyMsg").toString();
            // This is read after mData, so if the data lookup throws, mCode keeps its default of
            // 0.
            mCode = obj.getInt("code");
        } catch (JSONException e) {
            Logger.e(TAG,e);
        }
    }
}
