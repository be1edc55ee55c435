/*
 * Plain holder for one timing-judgement request. Each instance takes the module's context once, in
 * its constructor, so a later change to that context does not reach a request that was already
 * built.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.http.requestparam;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.module.antiaddiction.impl.AntiAddictModule;

/**
 * judgeTiming 请求参数。context 取模块保存的上一次响应的 context，后台据此串联各时长片段。
 */
public class JudgeTimingRequestParam {
    public String context;
    public int factType;
    public ePlatform platform = ePlatform.None;
    public String openId = "";
    /**
     * 本片段时长，秒
     */
    public int duration;
    public int visitorSwitch;

    public JudgeTimingRequestParam() {
        context = AntiAddictModule.getLastContext();
    }
}
