/*
 * Holds the parsed reply to the timing judgment: a trace id, a context string, a duration and a
 * list of instructions. parseJson logs the raw body through the anti-addiction debug logger, lets
 * the base class read the common fields, and fills the specific fields only when ret is 0. Each
 * field is read only if its key is present, so absent ones keep their defaults: null strings, zero
 * duration and a null list.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.http.response;

import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class JudgeTimingResponse extends HttpResponse {
    private static final String PARAM_TRACEID = "traceId";
    private static final String PARAM_CONTEXT = "context";
    private static final String PARAM_INSTRUCTIONS = "instructions";
    private static final String PARAM_DURATION = "duration";

    private String mTraceId;
    private String mContext;
    private int mDuration;
    private List<SingleInstructionModel> mInstructionList;

    public String getTraceId() {
        return mTraceId;
    }

    public String getContext() {
        return mContext;
    }

    /**
     * Returns null, not an empty list, when the reply had no instructions array or an empty one.
     */
    public List<SingleInstructionModel> getInstructionList() {
        return mInstructionList;
    }

    public int getDuration() {
        return mDuration;
    }

    @Override
    public void parseJson(SafeJSONObject json) {
        AntiAddictionApi.getInstance().printLogInDebug("返回数据: " + json.toString());

        // Called before ret is tested, so the check below sees whatever this base parse set.
        super.parseBaseJson(json);

        if (ret == 0) {
            //解析json
            try {
                if (json.has(PARAM_TRACEID)) {
                    mTraceId = json.optString(PARAM_TRACEID);
                }

                if (json.has(PARAM_CONTEXT)) {
                    mContext = json.optString(PARAM_CONTEXT);
                }

                // If the value or an element is not the expected JSON type, the catch keeps the
                // fields already set and any instructions added so far, and leaves duration
                // unread.
                if (json.has(PARAM_INSTRUCTIONS)) {
                    JSONArray jsonArray = json.getJSONArray(PARAM_INSTRUCTIONS);
                    if (jsonArray.length() > 0) {
                        mInstructionList = new ArrayList<>();
                        for (int index = 0; index < jsonArray.length(); index++) {
                            SingleInstructionModel instruction = new SingleInstructionModel(jsonArray.getJSONObject(index));
                            mInstructionList.add(instruction);
                        }
                    }
                }

                if (json.has(PARAM_DURATION)) {
                    mDuration = json.optInt(PARAM_DURATION);
                }
            } catch (JSONException e) {
                Logger.e("JudgeTimingResponse parse json error");
            }
        }
    }
}
