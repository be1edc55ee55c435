/*
 * Checks how ShareModule.checkWXCallBack turns a WX share answer Intent into a callback. module
 * builds a module with an empty ShareRet and a callback that appends "method retCode;" to answers.
 * answer builds an Intent with the transaction and error code extras. One test walks the error
 * codes through to retCode and callback method; the other checks that answers for other
 * transactions, or with no extras, are refused and trigger no callback.
 */
package com.tencent.ysdk.shell.module.share.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.ShareRet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How a WeChat answer's error code becomes the game's ShareRet and callback. */
@RunWith(RobolectricTestRunner.class)
public class ShareWXResultTest {

    private final StringBuilder answers = new StringBuilder();

    private ShareModule module() {
        ShareModule module = new ShareModule();
        module.lastStartedShareRet = new ShareRet();
        module.mShareCallBackWrapper = new ShareCallBack() {
            public void onSuccess(ShareRet ret) { answers.append("onSuccess ").append(ret.retCode).append(';'); }
            public void onError(ShareRet ret) { answers.append("onError ").append(ret.retCode).append(';'); }
            public void onCancel(ShareRet ret) { answers.append("onCancel ").append(ret.retCode).append(';'); }
        };
        return module;
    }

    private static Intent answer(String transaction, int errCode) {
        return new Intent().putExtra("wx_transaction", transaction).putExtra("wx_share_err_code", errCode);
    }

    @Test
    public void errorCodesMapToShareRetCodes() {
        ShareModule module = module();
        // 0 goes to onSuccess 0, -1 to onError 1001, -2 to onCancel 1002, -3 to -5 to onError 1003
        // to 1005, and another code such as 7 to onError 1006; each of them is claimed.
        for (int errCode : new int[] {0, -1, -2, -3, -4, -5, 7}) {
            assertTrue(module.checkWXCallBack(answer("WXShare1", errCode)));
        }
        assertEquals("onSuccess 0;onError 1001;onCancel 1002;onError 1003;onError 1004;onError 1005;onError 1006;",
                answers.toString());
    }

    @Test
    public void answersToOtherRequestsAreLeftToTheirOwners() {
        ShareModule module = module();
        // A transaction starting with WXLogin is not a share answer, so checkWXCallBack returns
        // false.
        assertFalse(module.checkWXCallBack(answer("WXLogin1", 0)));
        assertFalse(module.checkWXCallBack(new Intent()));
        assertEquals("", answers.toString());
    }
}
