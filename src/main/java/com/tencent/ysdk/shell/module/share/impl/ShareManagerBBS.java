/*
 * Stores a file, title and description for a BBS share and exposes them, with the callback,
 * through getters. shareToBBS records the values, loads the given URL in the H5 view through
 * IconManager, and registers this object on it so the page can read them.
 */
package com.tencent.ysdk.shell.module.share.impl;

import com.tencent.ysdk.shell.module.icon.impl.IconManager;

import java.io.File;

public class ShareManagerBBS {

    private File mFile;
    private ShareModule.BBSShareCallBack shareCallBack;
    private String title;
    private String description;

    public ShareManagerBBS(ShareModule.BBSShareCallBack shareCallBack) {
        this.shareCallBack = shareCallBack;
    }

    public String getDescription() {
        return description;
    }

    public ShareModule.BBSShareCallBack getShareCallBack() {
        return shareCallBack;
    }

    public String getTitle() {
        return title;
    }

    public File getmFile() {
        return mFile;
    }

    public void shareToBBS(File bbsFiles, String shareTitle, String shareDesription,
            String h5HudUrl) {
        // The fields are set before registering, so the registered object already carries this
        // share's data.
        this.mFile = bbsFiles;
        this.title = shareTitle;
        this.description = shareDesription;
        IconManager.getInstance().loadUrlInH5(h5HudUrl).regOnShareSceneManager(this);
    }
}
