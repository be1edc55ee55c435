/*
 * Game-facing copy of one anti-addiction instruction. The constructor takes fields from a
 * SingleInstructionModel, renames msg to content and adds the traceId of the request.
 */
package com.tencent.ysdk.module.antiaddiction.model;

import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;

/**
 * 交给游戏的防沉迷指令；执行后游戏用 YSDKApi.reportAntiAddictExecute 上报
 */
public class AntiAddictRet {
    /**
     * Aliases of the model's constants, so the game can compare type without touching the impl
     * package.
     */
    public static final int TYPE_TIPS = SingleInstructionModel.TYPE_TIPS;
    public static final int TYPE_LOGOUT = SingleInstructionModel.TYPE_LOGOUT;
    public static final int TYPE_OPEN_URL = SingleInstructionModel.TYPE_OPEN_URL;

    /**
     * 1 温馨提示，2 强制下线，3 打开网页
     */
    public int type;
    public String title = "";
    public String content = "";
    /**
     * 1 表示模态：确认之前不可关闭
     */
    public int modal;
    public String ruleFamily = "";
    public String url = "";
    /**
     * 下发此指令的请求的 traceId，调试模拟时为空串
     */
    public String traceId = "";

    /**
     * With a null model, type stays 0, matching none of the three types, and the strings keep
     * their empty defaults; a null traceId also becomes an empty string.
     */
    public AntiAddictRet(SingleInstructionModel model, String traceId) {
        if (model != null) {
            type = model.type;
            title = model.title;
            content = model.msg;
            modal = model.modal;
            ruleFamily = model.ruleFamily;
            url = model.url;
        }
        this.traceId = traceId == null ? "" : traceId;
    }

    @Override
    public String toString() {
        return "AntiAddictRet{type=" + type + ", title=" + title + ", content=" + content + ", modal=" + modal
                + ", ruleFamily=" + ruleFamily + ", url=" + url + ", traceId=" + traceId + "}";
    }
}
