package com.tencent.ysdk.shell.module.share.request;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

/**
 * 分享图片上传的回包：{"ret":0, "imgUrl":"<图片地址>"}。ret 为 0 但没有 imgUrl 时按失败处理。
 */
public class GetSharePicResponse extends HttpResponse {

    private static final String PARAM_IMG_URL = "imgUrl";

    public String imgUrl = "";

    @Override
    public void parseJson(SafeJSONObject json) {
        super.parseBaseJson(json);
        if (ret != 0) {
            return;
        }
        imgUrl = json.optString(PARAM_IMG_URL, "");
        if (imgUrl.length() == 0) {
            ret = -1;
            msg = "no imgUrl in response";
        }
    }

    @Override
    public String toString() {
        return "GetSharePicResponse{ret=" + ret + ", flag=" + flag + ", msg=" + msg
                + ", imgUrl=" + imgUrl + "}";
    }
}
