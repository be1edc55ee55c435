package com.tencent.ysdk.shell.framework.web.browser.extention.fullscreenpic;

import android.content.Context;

import java.util.ArrayList;

/**
 * 全屏看图 MVP 约定: FullScreenPicView 实现 View, FullScreenPicPresenter 实现 Presenter.
 */
public interface FullScreenPicContract {

    interface View {
        Context getContext();

        void setPresenter(Presenter presenter);

        /** Shows urls starting at startPos; a bad list or position shows nothing. */
        void showPic(ArrayList<String> urls, int startPos);

        void setAdapter(FullScreenPicPresenter.FullPicAdapter adapter);

        void setCurrentView(int position);

        /** Removes the overlay. */
        void close();
    }

    interface Presenter {
        void start();

        void showPic(View view, ArrayList<String> urls, int startPos);

        void close();
    }
}
