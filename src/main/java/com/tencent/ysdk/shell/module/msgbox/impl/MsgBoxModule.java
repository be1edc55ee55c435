/*
 * Registers under the name "msgBox". On init it builds the view, the presenter on that view, and
 * the data source feeding that presenter, unless the YSDK_MSG_BOX_SWITCH config switch is off.
 * When the switch is off, or before init has run, both show methods return without doing anything.
 * Objects go straight to the presenter, while JSON goes through the data source for parsing.
 */
package com.tencent.ysdk.shell.module.msgbox.impl;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.msgbox.MsgBoxInterface;

public class MsgBoxModule extends Module implements MsgBoxInterface {

    public static final String TAG = "YSDK MSGBOX";

    private MsgBoxDataSource mDataSource;
    private MsgBoxView mView;
    private MsgBoxPresenter mPresenter;

    public MsgBoxModule() {
        // This is the name MsgBoxApiImpl looks up through ModuleManager.
        name = "msgBox";
    }

    @Override
    public void init() {
        super.init();

        if (Config.isSwitchEnabled("YSDK_MSG_BOX_SWITCH", true)) {
            mView = new MsgBoxView();
            mPresenter = new MsgBoxPresenter(mView);
            mDataSource = new MsgBoxDataSource(mPresenter);
        } else {
            Logger.w(TAG, "MsgBox is closed");
        }
    }

    @Override
    public void showJsonMsg(String JsonData) {
        if (mDataSource == null) {
            return;
        }
        mDataSource.showJsonMsg(JsonData);
    }

    @Override
    public void showObjMsg(MsgItem data) {
        if (mPresenter == null) {
            return;
        }
        mPresenter.onNewData(data);
    }

}
